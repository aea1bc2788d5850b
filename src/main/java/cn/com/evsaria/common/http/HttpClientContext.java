/*
 * Sends HTTP requests through one static AsyncHttpClient that every post, get and download call
 * goes through. Results reach the caller only through the handler passed to each call. The charset
 * field affects post only.
 */
package cn.com.evsaria.common.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * http请求封装
 *
 */
public class HttpClientContext {
	/*单例*/
	private static HttpClientContext instance;
	/**
	 * Static, so every request made through the singleton shares this one client and its settings.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private String charset = "UTF-8";

	public static HttpClientContext getInstance(){
		if(null == instance)
			instance = new HttpClientContext();
		return instance;
	}
	public void setCharset(String charset){
		this.charset = charset;
	}

	/**
	 * Http Post请求
	 * @param targetUrl	请求URL
	 * @param params	参数列表
	 * @param responseHandler	回调接口
	 */
	public void post(String targetUrl,RequestParams params,AsyncHttpResponseHandler responseHandler){
		// Writes the current charset onto the caller's own params object; get and downFile send no
		// params, so the charset does not reach them.
		params.setContentEncoding(charset);
		client.post(targetUrl, params, responseHandler);
	}
	
	/**
	 * Http Get  请求
	 * @param targetUrl	带参数的URL
	 * @param responseHandler	回调接口
	 */
	public void get(String targetUrl,AsyncHttpResponseHandler responseHandler){
		client.get(targetUrl,responseHandler);
	}

	/**
	 * Posts to the URL with no parameters, and the file handler passed in receives the response
	 * body.
	 */
	public void downFile(String targetUrl,final FileAsyncHttpResponseHandler responseHalder){
		client.post(targetUrl, responseHalder);
	}
}
