/*
 * Builds the personal center panel as a support Fragment. It inflates its layout, binds each entry
 * to a shared click listener that opens an activity or removes the fragment, and fills in the
 * network status and verification state. BlurUtil's callback sets the panel background, falling
 * back to a flat color when it fails. The first layout pass of btnStatus triggers a one-time entry
 * animation. A short-lived background thread then posts a message to `handler`, which runs a
 * rotate-in animation on btnStatus.
 */
package cn.com.evsaria.yun.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.util.AnimationUtil;
import cn.com.evsaria.yun.util.BlurUtil;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;
import cn.obvomex.expand.sys.YYNetworkType;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public class PersonCenterFragment extends Fragment{
	protected View parentView;
	/**
	 * Root panel: it receives the background from blurImg and is registered with the click
	 * listener only so that touches on it are consumed.
	 */
	protected FrameLayout layoutPersonal;
	protected RelativeLayout layoutAccount;
	protected TextView tvUserName;
	protected TextView tvNetStatus;
	/**
	 * The frames are the click targets; the LinearLayouts declared below are the views that
	 * executeAnim moves.
	 */
	protected FrameLayout frameBill;
	protected FrameLayout frameMessage;
	protected FrameLayout frameLetter;
	protected ImageButton btnStatus;
	protected FrameLayout frameSetting;
	protected FrameLayout frameMyAppo;
	protected FrameLayout frameCollect;
	// 图层显示容器
	protected LinearLayout layoutBill;
	protected LinearLayout layoutMessage;
	protected LinearLayout layoutLetter;
	protected LinearLayout layoutSetting;
	protected LinearLayout layoutMyAppo;
	protected LinearLayout layoutCollect;
	private LinearLayout layoutAuth;
	/**
	 * Owned by this fragment from the blur callback until onDestroy recycles it; stays null if
	 * blurring failed or never finished.
	 */
	private Bitmap blurBitmap = null;
	/**
	 * Never reset, so the entry animation runs at most once per fragment instance, even if the
	 * view is recreated.
	 */
	private boolean isAnim = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the FragmentManager attaches the returned view itself.
		// initView must run before blurImg so layoutPersonal is assigned when a blur callback
		// arrives.
		parentView = inflater.inflate(R.layout.fragment_personal_center, container, false);
		initView();
		blurImg();
		return parentView;
	}
	
	private void blurImg(){
		BlurUtil blur = new BlurUtil(getActivity());
		blur.blurScreenShots(new BlurUtil.BlurListener() {
			
			@Override
			public void onFailure() {
				// Fallback is white with alpha 0xF2 out of 0xFF, nearly opaque, so content behind
				// still shows faintly.
				Log.d("BLUR_IMG", "getDrawingCache() is null");
				// INFO 因为在获取元素drawing cache获取null导致无法显示
				layoutPersonal.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
			}
			
			@Override
			public void onComplete(Bitmap bitmap) {
				blurBitmap = bitmap;
				// The callback can arrive after the fragment is detached; getActivity() then
				// returns null and the background is left unchanged.
				if(blurBitmap != null && getActivity() != null){
					Drawable drawable = new BitmapDrawable(getActivity().getResources(), blurBitmap);
					layoutPersonal.setBackgroundDrawable(drawable);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// The isRecycled check keeps a second destroy pass from recycling twice; nulling the field
		// lets it be collected.
		if(blurBitmap != null && !blurBitmap.isRecycled()){
			blurBitmap.recycle();
			blurBitmap = null;
		}
		super.onDestroy();
	}

	
	protected void initView() {
		layoutPersonal = (FrameLayout) parentView.findViewById(R.id.layout_personal);
		layoutAccount = (RelativeLayout) parentView.findViewById(R.id.layout_account);
		tvUserName = (TextView) parentView.findViewById(R.id.tv_username);
		tvNetStatus = (TextView) parentView.findViewById(R.id.tv_netstatus);
		frameBill = (FrameLayout) parentView.findViewById(R.id.frame_bill);
		frameMessage = (FrameLayout) parentView.findViewById(R.id.frame_message);
		frameLetter = (FrameLayout) parentView.findViewById(R.id.frame_letter);
		btnStatus = (ImageButton) parentView.findViewById(R.id.btn_status);
		// onLayoutChange fires on every layout of the button, including the first one, when the
		// sibling views already have sizes; isAnim limits the animation to that first call.
		btnStatus.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if(!isAnim){
					executeAnim();
					isAnim = true;
				}
			}
		});
		frameSetting = (FrameLayout) parentView.findViewById(R.id.frame_setting);
		frameMyAppo = (FrameLayout) parentView.findViewById(R.id.frame_myappo);
		frameCollect = (FrameLayout) parentView.findViewById(R.id.frame_collection);
		layoutBill = (LinearLayout) parentView.findViewById(R.id.ll_bill);
		layoutMessage = (LinearLayout) parentView.findViewById(R.id.ll_message);
		layoutLetter = (LinearLayout) parentView.findViewById(R.id.ll_letter);
		layoutSetting = (LinearLayout) parentView.findViewById(R.id.ll_setting);
		layoutMyAppo = (LinearLayout) parentView.findViewById(R.id.ll_myappo);
		layoutCollect = (LinearLayout) parentView.findViewById(R.id.ll_collection);
		layoutAuth = (LinearLayout) parentView.findViewById(R.id.layout_auth);
		layoutPersonal.setOnClickListener(listener);
		layoutAccount.setOnClickListener(listener);
		frameBill.setOnClickListener(listener);
		frameLetter.setOnClickListener(listener);
		frameMessage.setOnClickListener(listener);
		frameSetting.setOnClickListener(listener);
		frameMyAppo.setOnClickListener(listener);
		frameCollect.setOnClickListener(listener);
		btnStatus.setOnClickListener(listener);
		layoutAuth.setOnClickListener(listener);
		// Both are read once at view creation, so a later network change or completed verification
		// does not show until the view is rebuilt.
		setNetworkType();
		isCertificate();
	}
	private void isCertificate(){
		// Verified users see their name with a suffix and no auth entry; otherwise the name is
		// hidden and the auth entry offered. Exactly one of the two is visible.
		if(SharedKit.isLZVerifyFlag(getActivity())){
			tvUserName.setText(SharedKit.getUserName(getActivity()) + "(已实名认证)");
			tvUserName.setVisibility(View.VISIBLE);
			layoutAuth.setVisibility(View.GONE);
		}else{
			tvUserName.setVisibility(View.GONE);
			layoutAuth.setVisibility(View.VISIBLE);
		}
	}
	private void setNetworkType(){
		StringBuffer sb = new StringBuffer();
		YYNetworkType net = new YYNetworkType(getActivity());
		// Only the WiFi and mobile constants get specific text; for mobile, getNetworkTypeStr() is
		// prefixed to the word for network.
		int nType = net.getNetworkType();
		switch(nType){
		case YYNetworkType.TYPE_WIFI:
			sb.append("已连接WiFi："+net.getWifiName());
			break;
		case YYNetworkType.TYPE_MOBILE:
			sb.append(net.getNetworkTypeStr()+"网络");
			break;
		// Any other type is shown as unknown.
		default:
			sb.append("未知网络");
		}
		tvNetStatus.setText(sb.toString());
	}
	/**
	 * One listener shared by all clickable views, dispatched on view id; layout_personal falls to
	 * default and does nothing.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.btn_status:
				// Closes the panel by removing this fragment rather than finishing the host
				// activity.
				finish();
				break;
			case R.id.layout_account:
				intent=new Intent(getActivity(),AccountDetailActivity.class);
				// Started through the activity, so the result with request code ACCOUNT_CODE
				// reaches the activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, MetaDataConstant.ACCOUNT_CODE);
				break;
			case R.id.layout_auth:
				// Same as the account entry: request code AUTH_CODE is delivered to the activity.
				getActivity().startActivityForResult(new Intent(getActivity(), AuthActivity.class), MetaDataConstant.AUTH_CODE);
				break;
			case R.id.frame_bill:
				startActivity(new Intent(getActivity(), LZMyBillActivity.class));
				break;
			case R.id.frame_message:
				startActivity(new Intent(getActivity(),LZMessageActivity.class));
				break;
			case R.id.frame_collection:
				startActivity(new Intent(getActivity(),MyCollectActivity.class));
				break;
			case R.id.frame_letter:
				startActivity(new Intent(getActivity(),LZMyLetterActivity.class));
				break;
			case R.id.frame_myappo:
				startActivity(new Intent(getActivity(),LZAppoListNewActivity.class));
				break;
			case R.id.frame_setting:
				startActivity(new Intent(getActivity(),SettingActivity.class));					
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A Handler built with no Looper binds to the thread that constructs the fragment, so
	 * handleMessage runs there and may touch btnStatus.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only what == 1, as sent by startPlayYoYo, triggers the 500 ms RotateIn on btnStatus.
			// All listener callbacks are empty.
			if(msg.what == 1){
				YoYo.with(Techniques.RotateIn)
						.duration(500)
						.interpolate(new AccelerateDecelerateInterpolator())
						.withListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								
							}
						})
						.playOn(btnStatus);
			}
		}
	};
	public void finish(){
		// Requires the fragment to be attached; it is reached from a click, so getActivity() is
		// non-null there.
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.hide(this);
		// Hide and remove go in one transaction; commit() applies it asynchronously on the main
		// thread.
		transaction.remove(this);
		transaction.commit();
	}
	
	private void executeAnim(){
		// Arguments follow AnimationUtil's signature. The six calls differ only in the fourth
		// float (7.0f for letter and appointments), the boolean (true only for the bill panel) and
		// the three trailing long values.
		AnimationUtil.animTranslateWithRebound(layoutBill, 0.0f, 0.0f, 1000.0f, 8.0f, 25, true, 150l, 100l, 170l);
		AnimationUtil.animTranslateWithRebound(layoutMessage, 0.0f, 0.0f, 1000.0f, 8.0f, 25, false, 100l, 100l, 120l);
		AnimationUtil.animTranslateWithRebound(layoutCollect, 0.0f, 0.0f, 1000.0f, 8.0f, 25, false, 120l, 100l, 150l);
		AnimationUtil.animTranslateWithRebound(layoutLetter, 0.0f, 0.0f, 1000.0f, 7.0f, 25, false, 150l, 100l, 170l);
		AnimationUtil.animTranslateWithRebound(layoutMyAppo, 0.0f, 0.0f, 1000.0f, 7.0f, 25, false, 100l, 100l, 120l);
		AnimationUtil.animTranslateWithRebound(layoutSetting, 0.0f, 0.0f, 1000.0f, 8.0f, 25, false, 120l, 100l, 150l);
		// Started right after queuing the translations, without waiting for them to end.
		startPlayYoYo();
	}
	
	private void startPlayYoYo(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(5l);
					// obtainMessage sets `handler` as the target, which sendToTarget requires. The
					// 5 ms sleep only offsets the rotation slightly behind the panel animations.
					android.os.Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
}
