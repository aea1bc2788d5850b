/*
 * Shared constants: app credentials, SMS template codes, integer codes for account and result
 * handling, string keys for home-page and URL categories, and the database name.
 */
package cn.com.evsaria.yun.util;

public class MetaDataConstant {

	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	// 注册验证码
	public static final String GET_CODE_FOR_REG = "SMS_LZUA_001";
	// 找回密码验证码
	public static final String GET_CODE_FOR_FIND_PWD_WITH_PHONE = "SMS_LZUA_002";

	public static final int ACCOUNT_CODE = 20;

	public static final int ACCOUNT_LOGOUT = 21;

	public static final int RESULT_CHANGE = 22;

	public static final int RESULT_CANCEL = 35;

	/**
	 * RESULT_CANCEL and RESULT_OK here are 35 and 36, not the platform's Activity.RESULT_CANCELED
	 * and RESULT_OK values, so the two sets cannot be mixed when comparing result codes.
	 */
	public static final int RESULT_OK = 36;

	// 首页新闻信息
	public static final String HOME_NEWS = "homeNews";

	// 首页通知信息
	public static final String HOME_NOTICE = "homeNotice";

	// 便民信息
	public static final String HOME_CONVENIENT = "homeConvenient";

	// 区县信息
	public static final String HOME_DISTRICT = "homeDistrict";

	// 部门信息
	public static final String HOME_DEPARTMTNT = "homeDepartment";

	// 首页轮播图信息
	public static final String HOME_NEWS_IMG = "homeNewsImg";

	// 数据库名
	public static final String DB_NAME = "EVSARIA_YUN";

	// 用户中心->找回密码->找回结果的变化码
	public static final int MODITY_PWD_CODE = 16;

	/**
	 * MODITY_PWD_CODE, MODITY_PWD_OK and MODITY_PWD_FAILED are 16, 17 and 18, distinct from the
	 * other integer codes here.
	 */
	public static final int MODITY_PWD_OK = 17;

	public static final int MODITY_PWD_FAILED = 18;

	// 新闻
	public static final String NEWS_URL = "news";

	// 旅游
	public static final String TRAVEL_URL = "travel";

	// 办事指南
	public static final String BSZN_URL = "bszn";

	// 娱乐
	public static final String ENTERTAINMENT_URL = "entertainment";

	public static final int AUTH_CODE = 51;
}
