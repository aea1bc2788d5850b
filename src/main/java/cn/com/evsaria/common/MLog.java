/*
 * Thin wrappers over android.util.Log that use the shared TAG; String.valueOf turns a null message
 * into the text "null" before it reaches Log.
 */
package cn.com.evsaria.common;

import android.util.Log;

/**
 * 公共日志输出，统一使用一个TAG
 */
public class MLog {
	public static final String TAG = "MCube";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
