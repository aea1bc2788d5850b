/*
 * Drives push registration from three broadcast actions that the app itself sends. The stop action
 * stops the push service, but only when a binding is already recorded. The start action works only
 * while push is enabled in SharedKit: if a binding exists it re-sends the bind action, otherwise
 * it starts the push service. The bind action reports the device ID, model, SDK level, account and
 * app version name to the server, then records the bind state from the reply.
 */
package cn.com.evsaria.yun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.PushUtil;
import cn.com.evsaria.yun.util.SharedKit;
import cn.obvomex.expand.sys.YYManifestInfo;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 自定义消息接收器
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
	public static final String PUSH_START_FILTER="cn.com.evsaria.yun.startpush";
	public static final String PUSH_STOP_FILTER="cn.com.evsaria.yun.stoppush";
	public static final String PUSH_BIND_FILTER="cn.com.evsaria.yun.bindpush";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null&&intent.getAction().equals(PUSH_STOP_FILTER)&&PushUtil.hasBind(context)){
			PushUtil.stopPushSever(context);
		}
		else if(intent!=null&&intent.getAction().equals(PUSH_START_FILTER)&&SharedKit.isPush(context)){
			if(PushUtil.hasBind(context)){
				// Already bound, so the start action becomes a bind action, which the third branch
				// below handles by reporting device details again.
				context.sendBroadcast(new Intent(PUSH_BIND_FILTER));
			}else{
				PushUtil.startPushSever(context);
			}
		}
		else if(intent!=null&&intent.getAction().equals(PUSH_BIND_FILTER)&&SharedKit.isPush(context)){
			// A final copy is needed so the anonymous response handler can reach the context after
			// onReceive returns.
			final Context context2=context;
			try{
			YYManifestInfo info=new YYManifestInfo(context2);
			HttpClientContext
			.getInstance()
			.bindYunServe(SharedKit.getPushDevId(context), Build.MODEL, "android"+Build.VERSION.SDK_INT,
					SharedKit.getAccount(context2), info.getVersionName(),
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try{
								JsonParse jsonObj=new JsonParse(responseString);
								Boolean success=(Boolean)jsonObj.getAttr("success");
								// A missing or non-true "success" value records the device as
								// unbound, because Boolean.TRUE.equals(null) is false.
								PushUtil.setBind(context2, Boolean.TRUE.equals(success));
							}catch(Exception e){
								e.printStackTrace();
							}

						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Network failure leaves the stored bind state unchanged and only
							// tells the user.
							Toast.makeText( context2, "网络异常，请检查您的网络设置",
									Toast.LENGTH_SHORT).show();
						}
					});
			}catch(Exception e){
				
			}
		}
	}

}
