/*
 * Fetches permission data from the URL given at construction and reports the result as a success
 * flag plus text through one listener. getUserPer posts the app package as systemCode through the
 * shared asynchronous client. getPer instead runs a plain GET in httpGetPer on a new thread.
 * setListenerUserPer must be called before either, because every outcome goes straight to the
 * listener field.
 */
package cn.com.evsaria.common.permission;

import android.content.Context;

import cn.com.evsaria.common.http.HttpClientContext;
import cn.com.evsaria.common.util.AppInfoKit;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserPer {

	private String url;
	private Context context;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public GetUserPer(String url, Context context){
		this.url=url;
		this.context=context;
	}
	
	public void getUserPer() {

		RequestParams params = new RequestParams();
		params.add("systemCode", AppInfoKit.getAppPackage(context));
		// Both JSON object and JSON array replies count as success and are passed on as text; a
		// failure whose body is not JSON arrives through the String overload.
		HttpClientContext.getInstance().post(url, params,new JsonHttpResponseHandler("utf-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				listener.userPerString(true, response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				// When the error body is null, string concatenation inserts the text null.
				listener.userPerString(false, "状态码为："+statusCode+"、错误信息"+errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				listener.userPerString(true, response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONArray errorResponse) {
				listener.userPerString(false, "状态码为："+statusCode+"、错误信息"+errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				listener.userPerString(false, "状态码为："+statusCode+"、错误信息"+responseString);
			}
		});
	}

	public void getPer(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpGetPer();
			}
		}).start();
	}

	/**
	 * Blocks the calling thread while it uses a new DefaultHttpClient, and calls the listener on
	 * that same thread; through getPer that is the worker thread.
	 */
	public void httpGetPer(){
		HttpGet get=new HttpGet(url);
		try {
			DefaultHttpClient client=new DefaultHttpClient();
			HttpResponse httpResponse=client.execute(get);
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String str= EntityUtils.toString(httpResponse.getEntity());
				listener.userPerString(true,str);
			}else{
				// Any status other than 200 reports only the code as text, so a 404 gives the
				// message 404; protocol and I/O errors report the exception message.
				listener.userPerString(false,httpResponse.getStatusLine().getStatusCode()+"");
			}
		} catch (ClientProtocolException e) {
			listener.userPerString(false,e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			listener.userPerString(false,e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 回调接口
	 */
	private ListenerUserPer listener;

	public void setListenerUserPer(ListenerUserPer listener) {
		this.listener = listener;
	}

	public interface ListenerUserPer {
		public void userPerString(boolean isTrue, String msg);
	}
}
