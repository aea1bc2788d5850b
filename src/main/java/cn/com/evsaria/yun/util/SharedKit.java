/*
 * Reads and writes app state in one private SharedPreferences file named by SHARED_NAME. Every
 * setter opens an editor, puts one or more values and calls commit(), which writes synchronously
 * on the calling thread; its boolean result is ignored. Getters fall back to defaults when a key
 * is absent: false for the login and verify flags, true for the first-launch, push and
 * update-remind flags, 0 for the update time and an empty string for text. The password is the
 * only value passed through AESUtil on write and read. The JSON helpers build reply strings from
 * the stored uuid and user name.
 */
package cn.com.evsaria.yun.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SharedKit {

	private static final String SHARED_NAME = "statse";

	/**
	 * Each call looks the file up again by name, and MODE_PRIVATE limits it to this app.
	 */
	private static SharedPreferences getShared(Context context) {
		return context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存用户是否已经登录
	 * @param context
	 * @param isLogin
	 */
	public static void setLogin(Context context,boolean isLogin){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		// Only this flag is written; setLogin(false) leaves the stored name, uuid and other fields
		// as they are.
		editor.putBoolean("isLogin", isLogin);
		editor.commit() ;
	}
	
	/**
	 * 判断用户是否已经登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context){
		return getShared(context).getBoolean("isLogin", false);
	}

	// 保存首次更新版本的使用日期。单位:ms
	public static void setUpdateTime(Context context,long valuse){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("upDateTime", valuse);
		editor.commit() ;
	}
	
	// 获取首次更新版本的使用日期
	public static long getUpdateTime(Context context){
		// Returns 0 until setUpdateTime has been called.
		return getShared(context).getLong("upDateTime", 0);
	}
	

	
	// 保存每一次更新界面的复选框的状态值
	public static void setUpdateRemind(Context context,String updateTime,boolean isCheck){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		// The updateTime string itself is the key, so each distinct update time keeps its own
		// checkbox flag in the same file as every other key. A time never saved reads as true.
		editor.putBoolean(updateTime, isCheck);
		editor.commit() ;
	}
	
	// 获取每一次更新界面的复选框的状态值
	public static boolean isUpdateRemind(Context context,String updateTime){
		return getShared(context).getBoolean(updateTime, true);
	}
	
	/**
	 * 保存是否首次进入程序
	 * @param context
	 * @param isFirst
	 */
	public static void setFirst(Context context,boolean isFirst){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirst", isFirst);
		editor.commit() ;
	}
	/**
	 * 判断是否首次进入程序
	 * @param context
	 * @return
	 */
	public static boolean isFirst(Context context){
		// Defaults to true, so a fresh install reads as a first launch until setFirst(false) is
		// saved.
		return getShared(context).getBoolean("isFirst", true);
	}
	
	// uuid
	public static void setUUID(Context context,String uuid){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uuid", uuid);
		editor.commit() ;
	}
	
	// uuid
	public static String getUUID(Context context){
		return getShared(context).getString("uuid", "");
	}
	
	// 用户名
	public static void setUserName(Context context,String userName){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.commit() ;
	}
	
	// 用户密码设置
	public static void setPassword(Context context, String userPassword)
			throws Exception {
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		// The same fixed key string must be used here and in getPassword, or the stored value
		// cannot be read back. An exception from AESUtil reaches the caller before anything is
		// committed.
		String pwd = AESUtil.encrypt("123456md", userPassword);
		editor.putString("userPassword", pwd);
		editor.commit();
	}

	// 密码的获取
	public static String getPassword(Context context) throws Exception {
		String encrypted = getShared(context).getString("userPassword", "");
		return AESUtil.decrypt("123456md", encrypted);
	}
	
	public static String getUserName(Context context){
		return getShared(context).getString("userName", "");
	}
	
	// 用户手机号码设置
	public static void setUserPhone(Context context, String phoneNumber) {
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userPhone", phoneNumber);
		editor.commit();
	}

	// 用户手机号码获取
	public static String getUserPhone(Context context) {
		return getShared(context).getString("userPhone", "");
	}
	
	// 设置实名认证的标记
	public static void setLZVerifyFlag(Context context,boolean isVerify){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("verifyFlag", isVerify);
		editor.commit() ;
	}
	
	// 获取实名认证的标记
	public static boolean isLZVerifyFlag(Context context){
		// Reads false until setLZVerifyFlag(true) has been saved.
		return getShared(context).getBoolean("verifyFlag", false);
	}
	
	// 百度推送,保存设备ID
	public static void setPushDevId(Context context , String userId){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		// The parameter userId is stored under devId.
		editor.putString("devId", userId);
		editor.commit() ;
	}
	
	// 百度推送,获取设备ID
	public static String getPushDevId(Context context){
		return getShared(context).getString("devId", "");
	}
	
	// 百度推送,保存API Key
	public static void setPushApiKey(Context context , String apiKey){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("pushKey", apiKey);
		editor.commit() ;
	}
	
	// 百度推送,获取API Key
	public static String getPushApiKey(Context context){
		return getShared(context).getString("pushKey", "");
	}
	
	// 百度推送,保存Secret Key
	public static void setPushSecretKey(Context context , String secretKey){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("pushSecret", secretKey);
		editor.commit() ;
	}
	
	// 百度推送,获取Secret Key
	public static String getPushSecretKey(Context context){
		return getShared(context).getString("pushSecret", "");
	}
	
	// 百度推送,保存Token信息
	public static void setPushToken(Context context , String secretKey){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		// The value passed as secretKey is stored under pushToken, not pushSecret.
		editor.putString("pushToken", secretKey);
		editor.commit() ;
	}
	
	// 百度推送,获取Token信息
	public static String getPushToken(Context context){
		return getShared(context).getString("pushToken", "");
	}
	
	// 首页的URL
	public static void setIndexUrl(Context context , String url){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("indexUrl", url);
		editor.commit() ;
	}
	
	// 首页的URL
	public static String getIndexUrl(Context context){
		return getShared(context).getString("indexUrl", "");
	}
	
	// 云应用的URL
	public static void setYunUrl(Context context , String url){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("yunUrl", url);
		editor.commit() ;
	}
	
	// 云应用的URL
	public static String getYunUrl(Context context){
		return getShared(context).getString("yunUrl", "");
	}
	
	// 网上办事的URL
	public static void setWSBSUrl(Context context , String url){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("wsbsUrl", url);
		editor.commit() ;
	}
	
	// 消息推送的URL
	public static void setPushUrl(Context context , String url){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("pushUrl", url);
		editor.commit() ;
	}
	
	// 消息推送的URL
	public static String getPushUrl(Context context){
		return getShared(context).getString("pushUrl", "");
	}
	
	// 网上办事的URL
	public static String getWSBSUrl(Context context){
		return getShared(context).getString("wsbsUrl", "");
	}
	
	/**
	 * 设置是否接收消息推送
	 * @param context
	 * @param isPush
	 */
	public static void setPush(Context context,boolean isPush){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isPush", isPush);
		editor.commit() ;
	}
	/**
	 * 是否接收消息推送
	 * @param context
	 * @return
	 */
	public static boolean isPush(Context context){
		return getShared(context).getBoolean("isPush", true);
	}
	
	/**
	 * 个人信息
	 * @param context
	 * @param userName
	 * @param nameId
	 * @param mobilePhone
	 * @param telPhone
	 * @param userAddr
	 * @param email
	 * @param account
	 */
	public static void personInfo(Context context,String userName,String nameId,String mobilePhone,String telPhone,String userAddr,
			String email,String account){
		// Opens the same file as getShared and writes all seven fields in one commit. userName is
		// the same key setUserName and getUserName use, so each method overwrites the other's
		// value.
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userName", userName);
		editor.putString("nameId", nameId);
		editor.putString("mobilePhone", mobilePhone);
		editor.putString("telPhone", telPhone);
		editor.putString("userAddr", userAddr);
		editor.putString("email", email);
		editor.putString("account", account);
		editor.commit();
	}
	
	/**
	 * 设置登陆的账户
	 * @param context
	 * @param account
	 */
	public static void setAccount(Context context,String account){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		// lzAccount is a separate key from the account field written by personInfo.
		editor.putString("lzAccount", account);
		editor.commit() ;
	}
	
	/**
	 * 获取登陆的账户
	 * @param context
	 * @return
	 */
	public static String getAccount(Context context){
		return getShared(context).getString("lzAccount", "");
	}
	
	public static Bundle getUserInfo(Context context){
		// headIcon is always empty; uuid and userName are the stored values, or empty strings when
		// unset.
		Bundle data = new Bundle();
		data.putString("uuid", getUUID(context));
		data.putString("userName", getUserName(context));
		data.putString("headIcon", "");
		return data;
	}
	
	public static Bundle getUserInfoForJSON(Context context , String jsKey){
		Bundle data = new Bundle();
		data.putString("jsKey", jsKey);
		StringBuffer sb = new StringBuffer();
		// Builds single-quoted JSON-style text: for uuid u1 and user name n1 the result is
		// {'statusCode':200,'result':{'uuid':'u1','userName':'n1','headIcon':''}}.
		sb.append("{'statusCode':200,'result':{'uuid':'"+ getUUID(context)+"','userName':'"+getUserName(context)+
				"','headIcon':''}}");
		data.putString("result", sb.toString());
		return data;
	}
	
	public static Bundle getErrMsgForJSON(Context context , String jsKey,int statusCode,String errMsg){
		Bundle data = new Bundle();
		data.putString("jsKey", jsKey);
		StringBuffer sb = new StringBuffer();
		// For statusCode 500 and errMsg timeout the result is
		// {'statusCode':500,'result':{'msg':'timeout'}}, with jsKey carried beside it in the
		// bundle.
		sb.append("{'statusCode':"+statusCode+",'result':{'msg':'"+errMsg+
				"'}}");
		data.putString("result", sb.toString());
		return data;
	}

	/***
	 * 保存用户信息item type 0:个人 1:企业
	 * 
	 * @param context
	 * @param value
	 */
	public static void saveUserType(Context context, String value) {
		// setString takes the value first and the key second.
		setString(context, value, Constants.SHARED_KEY_USER_TYPE);
	}

	/***
	 * 获取用户类型
	 * 
	 * @return
	 */
	public static String getUserType(Context context) {
		// Returns an empty string until saveUserType has stored a value.
		return getString(context, Constants.SHARED_KEY_USER_TYPE);
	}

	public static String getString(Context context, String key) {
		return getShared(context).getString(key, "");
	}

	public static void setString(Context context, String value, String key) {
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**设置链接WiFi时输入的手机号码*/
	public static void setWifiPhoneNum(Context context ,String phoneNum){
		SharedPreferences sp = getShared(context);
		SharedPreferences.Editor editor = sp.edit();
		// Kept under wifiPhone, separate from the userPhone key that setUserPhone writes.
		editor.putString("wifiPhone", phoneNum);
		editor.commit();
	}
	
	/**获取链接WiFi时输入的手机号码*/
	public static String getWifiPhoneNum(Context context){
		return getShared(context).getString("wifiPhone", "");
	}
}
