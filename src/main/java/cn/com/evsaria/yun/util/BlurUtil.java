/*
 * Screenshots the activity's window, crops off the area above its visible frame, blurs the crop on
 * a worker thread and hands the result back through a Handler. The drawing cache is read on the
 * calling thread, and Blur.fastblur is called with 25 on the worker.
 */
package cn.com.evsaria.yun.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

public class BlurUtil {

	private Activity activity;
	private BlurListener blurListener;
	public interface BlurListener{
		public void onComplete(Bitmap bitmap);
		public void onFailure();
	}
	
	public BlurUtil(Activity activity){
		this.activity = activity;
	}
	
    @SuppressLint("HandlerLeak") 
    private Handler handler = new Handler(){
         @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             Bitmap bitmap = (Bitmap) msg.obj;
             if(blurListener != null){
                 blurListener.onComplete(bitmap);
             }
         }
    };
	
	/**
	 * 对当前屏幕进行截屏并且模糊化处理
	 * @param blurListener
	 */
	public void blurScreenShots(BlurListener blurListener){
		// Kept in a field, so each result goes to the listener set by the latest call.
		this.blurListener = blurListener;
		final View view = activity.getWindow().getDecorView();
		view.buildDrawingCache();
		Rect rect = new Rect();
		view.getWindowVisibleDisplayFrame(rect);
		// rect.top, where the visible frame starts, is taken as the status bar height.
		final int statusBarHeights = rect.top;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		view.setDrawingCacheEnabled(true);
		Bitmap cache = view.getDrawingCache();
		if (cache != null) {
		    // 窗口可能比屏幕窄（分屏、多窗口），截取宽度不超过截屏宽度
		    final Bitmap bitmap = Bitmap.createBitmap(cache, 0, statusBarHeights, Math.min(width, cache.getWidth()), cache.getHeight() - statusBarHeights);
		    startBlurThread(bitmap);
		}else{
		    // With no cache, failure is reported at once on this thread and no worker starts.
		    blurListener.onFailure();
		}
		view.destroyDrawingCache();
	}
	
	private void startBlurThread(final Bitmap bitmap){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap blurImg = getBlurImg(activity,bitmap);
                Message msg = handler.obtainMessage();
                msg.obj = blurImg;
                msg.sendToTarget();
            }
        }).start();
	}
	
	 private static Bitmap getBlurImg(Context context,Bitmap bitmap) {
         return bitmap == null? null : Blur.fastblur(context, bitmap, 25);
    }
	
	
}
