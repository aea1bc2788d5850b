/*
 * Sends a registration request through HttpClientContext and passes its text response or its
 * throwable to one optional listener. The listener is read when the callback fires, so it must be
 * set before the response arrives. Without a listener, both outcomes are dropped.
 */
package cn.com.evsaria.yun.alsario;

import cn.com.evsaria.yun.net.HttpClientContext;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class RegisterKit {

	private OnRegisterStatusListener listener = null;

	public void setOnRegisterStatusListener(OnRegisterStatusListener listener) {
		this.listener = listener;
	}

	public interface OnRegisterStatusListener {
		public void onSuccess(String response);

		public void onFailure(Throwable throwable);
	}

	public void register(String phoneNumber, String password, String code) {
		HttpClientContext.getInstance().registerAccount(phoneNumber, password, code, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (listener != null) {
					listener.onSuccess(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (listener != null) {
					listener.onFailure(throwable);
				}
			}
		});
	}
}
