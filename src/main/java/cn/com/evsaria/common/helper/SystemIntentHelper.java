/*
 * Opens the system package installer for an APK file through an ACTION_VIEW intent with the APK
 * MIME type.
 */
package cn.com.evsaria.common.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 系统界面调用
 */
public class SystemIntentHelper {
	private Context context;

	public SystemIntentHelper(Context context) {
		this.context = context;
	}

	/** 调用系统安装程序安装APK */
	public void startInstallApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK allows the install screen to be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
