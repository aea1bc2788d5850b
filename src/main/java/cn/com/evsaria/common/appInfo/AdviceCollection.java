/*
 * Uploads one AppAdvice by wrapping it in a single-element list for InfoServer. InfoServer posts
 * it to the server URL plus the advice path, under the form key PARAM_NAME. The result callback is
 * turned into a Message for the caller's Handler.
 */
package cn.com.evsaria.common.appInfo;

import android.os.Handler;
import android.os.Message;

import cn.com.evsaria.common.appInfo.pattern.ProxyObject;
import cn.com.evsaria.common.entity.AppAdvice;
import cn.com.evsaria.common.util.FilePath;

import java.util.Collections;

/**
 * 意见反馈上传：结果经handler消息返回，arg1 1成功/0失败，arg2 HTTP状态码，obj 信息
 */
public class AdviceCollection {
	public static final String PARAM_NAME = "advice";

	public void collect(String serverUrl, AppAdvice advice, final Handler handler) {
		new InfoServer<AppAdvice>(serverUrl + FilePath.SAVE_APP_ADVICE_URL, PARAM_NAME,
				Collections.singletonList(advice), new ProxyObject<AppAdvice>() {
					@Override
					public void resultForCollect(boolean isSuccess, int statusCode, String message, AppAdvice item) {
						// obtainMessage binds the message to this handler, so sendMessage delivers
						// it on the handler's own thread.
						Message msg = handler.obtainMessage();
						msg.arg1 = isSuccess ? 1 : 0;
						msg.arg2 = statusCode;
						msg.obj = message;
						handler.sendMessage(msg);
					}
				}).sendInfoToServer();
	}
}
