/*
 * Sends one request through the caller's Consumer, which passes a text handler to an
 * HttpClientContext method. It then blocks in TestBackend.await until the handler records a body
 * or a failure, asserts that there was no failure, and parses the body with Gson into the
 * requested type.
 */
package cn.com.evsaria.yun.personal;

import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.function.Consumer;

import org.apache.http.Header;

import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.net.TestBackend;

/** Test helper: makes one HttpClientContext call and waits for its reply, mapped by Gson. */
final class Replies {

	private Replies() {
	}

	static <T> T call(Class<T> type, Consumer<AsyncHttpResponseHandler> request) throws Exception {
		// One-element arrays let the anonymous handler store results that this method reads after
		// the wait returns.
		final String[] body = new String[1];
		final Throwable[] failure = new Throwable[1];
		request.accept(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String text) {
				body[0] = text;
			}

			@Override
			public void onFailure(int status, Header[] headers, String text, Throwable t) {
				failure[0] = t;
			}
		});
		TestBackend.await(() -> body[0] != null || failure[0] != null);
		assertNull("network failure", failure[0]);
		return new Gson().fromJson(body[0], type);
	}

	static HttpClientContext http() {
		return HttpClientContext.getInstance();
	}
}
