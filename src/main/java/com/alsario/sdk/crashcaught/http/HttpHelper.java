/*
 * Sends GET and POST requests through the Apache HttpClient API and returns the raw HttpResponse,
 * or null when the request could not be executed. Callers go through request, which dispatches on
 * the HttpMethod to doGet or doPost. Both pick a client by URL scheme, HttpsClientFactory for
 * https and a new DefaultHttpClient otherwise, copy headers in with addHeaders, and print and
 * swallow exceptions instead of throwing them. createJsonEntity and createStringEntity build UTF-8
 * string bodies for POST.
 */
package com.alsario.sdk.crashcaught.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class HttpHelper {
	
	
	
	/**
	 * 创建字符串类型请求体
	 */
	public static HttpEntity createStringEntity(String input){
		// Stays null if the UTF-8 encoding is rejected, so callers can receive a null entity.
		HttpEntity body = null;
		try {
			body = new StringEntity(input,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return body;
	}
	
	/**
	 * 创建Json类型请求体
	 */
	public static HttpEntity createJsonEntity(JSONObject json){
		// A null JSON object gives a null body instead of calling toString on null.
		if(json == null)
			return null;
		else
			return createStringEntity(json.toString());
	}
	
	
	private static HttpResponse doGet(String url,Map<String,String> headers){
		HttpResponse response = null;
		HttpClient httpClient = null;
		// 创建request对象
		HttpUriRequest request = new HttpGet(url);
		// 填写请求头
		addHeaders(request, headers);

		if (url.startsWith("https://")){
			httpClient = HttpsClientFactory.createClient();
		}
		else{
			httpClient = new DefaultHttpClient();
			// The 20000 ms connection timeout is set only on the plain-HTTP GET client; the HTTPS
			// client keeps whatever its factory configured.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		}

		try {
			// Any exception, checked or unchecked, is caught here, leaving response null.
			response = httpClient.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
			
			
	
	/**
	 * 执行POST请求
	 */
	private static HttpResponse doPost(String url,Map<String,String> headers,HttpEntity body){
		HttpResponse response = null;
		HttpClient httpClient = null;
		
        // 创建httpclient对象
	    if (url.startsWith("https://")){
	    	httpClient = HttpsClientFactory.createClient();
	    	// HTTPS POSTs do not follow redirects, so a 3xx answer comes back to the caller as is;
	    	// plain-HTTP POSTs keep DefaultHttpClient's own redirect handling.
	    	httpClient.getParams().setParameter("http.protocol.handle-redirects", false);
		}else {						
			httpClient = new DefaultHttpClient();			
		}       	                 
         
       //创建request对象
         HttpPost httpPost = new HttpPost(url);
         
        // 填写请求头
 		addHeaders(httpPost, headers);
 		
 		//填写post的内容
 		httpPost.setEntity(body);
         
		 
 		try {
			// Unlike doGet, only these two exception types are caught; a runtime exception from
			// execute propagates to the caller.
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * http请求
	 * @param url			请求地址
	 * @param body			请求体，GET方式可为null
	 * @param headers		请求头
	 * @param method		请求方式
	 * @return				返回请求结果，可能为NULL
	 */
	public static HttpResponse request(String url,HttpEntity body,Map<String,String> headers,HttpMethod method){
		HttpResponse response = null;
		
		// DELETE and PUT have no case, so they return null without sending anything; a null method
		// throws NullPointerException from the switch.
		switch (method) {
		case POST:
			response = doPost(url, headers, body);
			break;
		case GET:
			response = doGet(url, headers);
			break;
		}
		
		return response;
	}
	
	/**
	 * 添加HTTP请求头
	 */
	private static void addHeaders(HttpUriRequest request,Map<String,String> headers) {
			
		// A null or empty map adds nothing; addHeader appends, so a header already on the request
		// with the same name is kept alongside.
		if(headers != null && headers.size() > 0){
			
			for (Map.Entry<String, String> entry : headers.entrySet()) {				
				request.addHeader(entry.getKey(), entry.getValue());		
			}
			
		}
	}
	
	
}
