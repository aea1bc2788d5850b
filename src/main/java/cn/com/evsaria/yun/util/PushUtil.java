/*
 * Keeps a push-bind flag under key "pushBind" in the preferences file "statse". startPushSever
 * makes sure a device id exists and then broadcasts the bind action. stopPushSever only clears the
 * flag.
 */
package cn.com.evsaria.yun.util;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import cn.com.evsaria.yun.receiver.PushBroadcastReceiver;

/**
 * 推送工具：绑定状态保存在 "statse" 中；启动推送时取得设备号后发出绑定广播。
 */
public class PushUtil {
	private static final String SHARED_NAME = "statse";

	public static boolean hasBind(Context context) {
		return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)
				.getBoolean("pushBind", false);
	}

	public static void setBind(Context context, boolean bind) {
		// commit writes synchronously, and its success result is ignored.
		context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("pushBind", bind).commit();
	}

	public static void startPushSever(Context context) {
		if (SharedKit.getPushDevId(context).length() == 0) {
			// An empty id is replaced by a random UUID without dashes, which is 32 hex characters,
			// so later starts reuse it.
			SharedKit.setPushDevId(context, UUID.randomUUID().toString().replace("-", ""));
		}
		context.sendBroadcast(new Intent(PushBroadcastReceiver.PUSH_BIND_FILTER));
	}

	public static void stopPushSever(Context context) {
		setBind(context, false);
	}
}
