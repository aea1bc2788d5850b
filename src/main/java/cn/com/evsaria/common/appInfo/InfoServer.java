/*
 * Posts each element of a list as JSON, under one form parameter, to a single URL, and reports
 * every reply through a ProxyObject callback. The constructor copies the list into a bounded
 * queue. sendInfoToServer drains that queue on the main thread, issuing one asynchronous request
 * per element.
 */
package cn.com.evsaria.common.appInfo;

import android.os.Handler;
import android.os.Looper;

import cn.com.evsaria.common.appInfo.pattern.ProxyObject;
import cn.com.evsaria.common.http.HttpClientSingleTon;
import cn.com.evsaria.common.util.JsonUtil;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.http.Header;

public class InfoServer<T> {

	private ProxyObject<T> proxyObject;
	/**
	 * The capacity is 100, so a list of more than 100 elements makes add throw
	 * IllegalStateException in the constructor.
	 */
	private BlockingQueue<T> paramQueue = new ArrayBlockingQueue<T>(100);
	private String url;
	private String paramName;

	public InfoServer(String url, String paramName, List<T> list, ProxyObject<T> proxyObject) {
		for (T t : list) {
			paramQueue.add(t);
		}
		this.url = url;
		this.paramName = paramName;
		this.proxyObject = proxyObject;
	}

	public void sendInfoToServer() {
		startSendThread();
	}

	private void startSendThread() {
		// loopj delivers replies through the looper of the thread that makes the request (a thread
		// without one is refused), so the requests are made on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Each request is issued without waiting for the replies to earlier ones.
				while (paramQueue.size() > 0) {
					sendInfo(paramQueue.poll());
				}
			}
		});
	}
	
	private void sendInfo(final T t) {
		RequestParams params = null;
		try {
			params = new RequestParams();
			JsonUtil<T> jsonUtil = new JsonUtil<T>();
			String jsonString = jsonUtil.generateJson(t);
			params.add(paramName, jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If JSON generation failed, the error was only printed, and the request is still posted
		// without that parameter.
		HttpClientSingleTon.getInstance().post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				proxyObject.resultForCollect(true, statusCode, "", t);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				proxyObject.resultForCollect(false, statusCode, throwable.getLocalizedMessage(), t);
			}
		});
	}
}
