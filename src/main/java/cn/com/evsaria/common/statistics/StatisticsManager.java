/*
 * Reports install, session and module-use statistics to a server whose base address is fixed at
 * construction. Each public method copies entity fields into form parameters and posts them
 * through the shared HttpClientContext to a fixed path appended to that base. It then turns the
 * reply into a boolean plus the raw body for an optional listener. The add and update calls for a
 * record type share the appPackage, versionCode and systemUUID keys. Nothing here enforces the
 * order of these calls.
 */
package cn.com.evsaria.common.statistics;

import cn.com.evsaria.common.http.HttpClientContext;
import cn.com.evsaria.common.statistics.entity.InstallInfo;
import cn.com.evsaria.common.statistics.entity.ModuleRecord;
import cn.com.evsaria.common.statistics.entity.UserRecord;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户模板统计类
 */
public class StatisticsManager {

	/**
	 * Each path joined to this starts with a slash, so a base that ends in a slash gives a double
	 * slash before AppCenter.
	 */
	private String url;//服务器地址
	
	public StatisticsManager(String url){
		this.url = url;
	}
	
	/**
	 * 添加安装信息
	 * @param info  //安装信息
	 * @param listener //回调处理
	 */
	public void addInstallInfo(InstallInfo info,final OnStatisticsListener listener){

		// The device ID is sent as systemUUID and the city name as createSite, and createTime is
		// converted to text with String.valueOf.
		RequestParams params = new RequestParams();
		params.add("appPackage", info.getPkgName());
		params.add("versionCode", info.getVersionCode());
		params.add("systemVersion", info.getSystemVersion());
		params.add("phoneModel", info.getPhoneModel());
		params.add("phonePixels", info.getPhonePixels());
		params.add("systemUUID", info.getDeviceId());
		params.add("createSite", info.getCityName());
		params.add("createTime", String.valueOf(info.getCreateTime()));
		HttpClientContext.getInstance().post(url+"/AppCenter/installRecord/saveInfo", params,new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String response) {
            	  // success stays false unless the body parses as a JSON object whose success
            	  // field is true; optBoolean gives false when the field is missing, and a body
            	  // that is not JSON is only logged, yet the listener still receives the raw text
            	  // either way.
            	  boolean success = false;
            try {
            	 success =  new JSONObject(response).optBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               // A null listener is allowed; the result is then dropped.
               if(listener != null){
            	   listener.onStatisticsResult(success, response);
               }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            	  // Transport errors and non-2xx replies arrive here, and they always report false
            	  // with whatever body text was received.
            	  if(listener != null){
            		  listener.onStatisticsResult(false, responseString);
               }
            }

        });
	}
	
	/**
	 * 更新安装信息表,只更新登录用户的信息
	 * @param info 
	 */
	public void updateInstallInfo(InstallInfo info,final OnStatisticsListener listener){
		// userCode is the only field that addInstallInfo does not send; the other three repeat its
		// keys.
		RequestParams params = new RequestParams();
		params.add("appPackage", info.getPkgName());
		params.add("versionCode", info.getVersionCode());
		params.add("systemUUID", info.getDeviceId());
		params.add("userCode", info.getUserCode());
		
		HttpClientContext.getInstance().post(url+"/AppCenter/installRecord/updateInfo", params,new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String response) {
            	// Reply handling matches addInstallInfo: the JSON success flag sets the boolean,
            	// and the raw body is passed on unchanged.
            	boolean success = false;
                try {
                	success =  new JSONObject(response).optBoolean("success");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               if(listener != null){
            	   listener.onStatisticsResult(success, response);
               }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            	  if(listener != null){
            		  listener.onStatisticsResult(false, responseString);
               }
            }
        });
	}
	
	/**
	 * 保存用户使用动态信息
	 * @param record 动态登录信息
	 * @param listener 监听事件
	 */
	public void addUserRecord(UserRecord record, final OnStatisticsListener listener){
		// Sends startTime and userCode but no endTime, while updateUserRecord sends both times but
		// no userCode.
		RequestParams params = new RequestParams();
		params.add("appPackage", record.getPkgName());
		params.add("versionCode", record.getVersionCode());
		params.add("systemUUID", record.getDeviceId());
		params.add("userCode", record.getUserCode());
		params.add("startTime", String.valueOf(record.getStartTime()));
		HttpClientContext.getInstance().post(url+"/AppCenter/useRecord/addRecord", params,new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String response) {
            	 boolean success = false;
                 try {
                 	success =  new JSONObject(response).optBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(listener != null){
             	   listener.onStatisticsResult(success, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            	  if(listener != null){
            		  listener.onStatisticsResult(false, responseString);
               }
            }
        });
	}

	/**
	 * 更新登录使用信息
	 * @param record 需包涵pkg， versionCode, deviceId, starttime,endtime参数信息
	 */
	public void updateUserRecord(UserRecord record, final OnStatisticsListener listener){
		// The package, version, device ID and both times are the only values sent, with the times
		// converted by String.valueOf.
		RequestParams params = new RequestParams();
		params.add("appPackage", record.getPkgName());
		params.add("versionCode", record.getVersionCode());
		params.add("systemUUID", record.getDeviceId());
		params.add("endTime", String.valueOf(record.getEndTime()));
		params.add("startTime", String.valueOf(record.getStartTime()));

		HttpClientContext.getInstance().post(url+"/AppCenter/useRecord/updateRecord", params,new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String response) {
            	   boolean success = false;
                   try {
                   	success =  new JSONObject(response).optBoolean("success");
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  if(listener != null){
               	   listener.onStatisticsResult(success, response);
                  }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            	  if(listener != null){
            		  listener.onStatisticsResult(false, responseString);
               }
            }

        });
	}
	
	/**
	 * 添加模板使用信息
	 * @param mod 信息
	 * @param listener 回调监听
	 */
	public void addModualRecord(ModuleRecord mod, final OnStatisticsListener listener){
		// Sends the same fields as addUserRecord plus funcName, and this class has no matching
		// update call for module records.
		RequestParams params = new RequestParams();
		params.add("appPackage", mod.getPkgName());
		params.add("versionCode", mod.getVersionCode());
		params.add("systemUUID", mod.getDeviceId());
		params.add("userCode", mod.getUserCode());
		params.add("startTime", String.valueOf(mod.getStartTime()));
		params.add("funcName", mod.getFuncName());

		// The path segment is spelled modualRecord, matching the method name.
		HttpClientContext.getInstance().post(url+"/AppCenter/modualRecord/addRecord", params,new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String response) {
            	  boolean success = false;
                  try {
                  	success =  new JSONObject(response).optBoolean("success");
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 if(listener != null){
              	   listener.onStatisticsResult(success, response);
                 }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            	  if(listener != null){
            		  listener.onStatisticsResult(false, responseString);
               }
            }

        });
	}
	
	
	/**
	 * 统计回调处理
	 */
	public interface OnStatisticsListener{
		/**
		 * 统计回调方法
		 * @param success 是否成功
		 * @param response 服务器返回内容
		 */
        public void onStatisticsResult(boolean success,String response);
	}
}
