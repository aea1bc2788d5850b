/*
 * Toast helpers; showError also leaves the app by opening the home screen and killing its own
 * process.
 */
package cn.com.evsaria.yun.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Toast的消息提示
 * 
 */
public class ShowToast {

	/**
	 * Toast错误文本信息的形式
	 * 
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showError(Context context) {
		Toast.makeText(context, "出现未知异常", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		// killProcess ends this process, so no code after a showError call runs.
		android.os.Process.killProcess(android.os.Process.myPid());// 结束当前进程
	}
}
