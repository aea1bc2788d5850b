/*
 * Shared string keys for bundles and intent extras, result codes and an action name, so both sides
 * of an exchange use identical values.
 */
package cn.com.evsaria.sdk.provider;

public class Yun {

    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_CONTENT = "content";
    public static final String BUNDLE_IMAGE_URL = "image_url";
    public static final String BUNDLE_HEAD_ICON = "headIcon";
    public static final String BUNDLE_USERNAME = "userName";
    public static final String BUNDLE_UUID = "uuid";

    public final static String EXTRA_USERINFO = "userInfo";
    public final static String EXTRA_ERROR = "errMsg";

    /**
     * Three consecutive result codes, 33 to 35, distinguishing an ad click, a push message and a
     * failure.
     */
    public static final int RESULT_FOR_AD_CLICKED = 33;
    public static final int RESULT_FOR_PUSH_MESSAGE = 34;
    public static final int RESULT_FAILURE = 35;

    public static final String ACTION_APP_OAUTH = "cn.com.evsaria.yun.ACTION_APP_OAUTH";
}
