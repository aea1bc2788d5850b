/*
 * Builds the two Intents that the common module starts. One goes to BugIntentService and carries
 * the bug list, log path, first-run flag and server URL; the other goes to AdviceActivity and
 * carries the server URL and four form switches. Each extra key here must match the key the
 * receiving component reads.
 */
package cn.com.evsaria.common.helper;

import android.content.Context;
import android.content.Intent;

import cn.com.evsaria.common.appInfo.BugIntentService;
import cn.com.evsaria.common.appInfo.activity.AdviceActivity;
import cn.com.evsaria.common.entity.AppBug;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共模块的Intent构造，附加参数名与接收方读取的一致
 */
public class IntentHelper {

	/** 启动BUG上传服务的Intent */
	public static Intent getBugServiceIntent(Context context, List<AppBug> bugs, String filePath, boolean isFirst,
			String action, String serverIP) {
		Intent intent = new Intent(context, BugIntentService.class);
		intent.setAction(action);
		// The list is copied into an ArrayList because putExtra needs a Serializable type and the
		// List interface is not one.
		intent.putExtra("listName", new ArrayList<AppBug>(bugs));
		intent.putExtra("filePath", filePath);
		intent.putExtra("isFirst", isFirst);
		// The serverIP argument is sent under the key "serverUrl".
		intent.putExtra("serverUrl", serverIP);
		return intent;
	}

	/** 打开意见反馈界面的Intent */
	public static Intent getAppAdviceIntent(Context context, String serverUrl, boolean hasName, boolean hasContact,
			boolean hasText, boolean isLogo) {
		Intent intent = new Intent(context, AdviceActivity.class);
		intent.putExtra("serverUrl", serverUrl);
		intent.putExtra("hasName", hasName);
		intent.putExtra("hasContact", hasContact);
		intent.putExtra("hasText", hasText);
		intent.putExtra("isLogo", isLogo);
		return intent;
	}
}
