/*
 * String codes for user and item types plus preference key names; SharedKit stores the user type
 * under SHARED_KEY_USER_TYPE.
 */
package cn.com.evsaria.yun.util;

/**
 * @category 定义常量类
 * 
 */
public class Constants {
	/**用户类型：个人 */
	public final static String USER_TYPE_PERSON = "0";
	/**用户类型：企业*/
	public final static String USER_TYPE_COMPANY = "1";
	public final static String SHARED_KEY_USER_TYPE = "type";
	
	/***
	 * 用户信息item type
	 */
	public final static String ITEM_TYPE_PERSON ="0";
	public final static String ITEM_TYPE_COMPANY ="1";
	public final static String ITEM_TYPE_ALL ="2";
	
	public final static String SHARED_KEY_STEP = "CKBZ";
}
