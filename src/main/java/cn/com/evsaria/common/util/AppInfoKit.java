/*
 * Reads this app's own package data through PackageManager, and returns null when that lookup
 * fails.
 */
package cn.com.evsaria.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public class AppInfoKit {

	/** 应用包信息，取不到时为null */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException is turned into a null result.
			return null;
		}
	}

	/** 版本（versionName）：检查更新时作为version上传（服务端按版本名逐段比较），也记入意见反馈 */
	public static String getVesion(Context context) {
		PackageInfo pi = getPackageInfo(context);
		// A missing PackageInfo becomes a null version, so callers must accept null.
		return pi == null ? null : pi.versionName;
	}

	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}
}
