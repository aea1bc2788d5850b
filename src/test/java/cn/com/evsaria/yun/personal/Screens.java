package cn.com.evsaria.yun.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.evsaria.yun.alsario.WifiLogHandler;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.util.SharedKit;
import stubserver.ReplacementServer;

/**
 * Test helper for the person centre's screens: starts the replacement server and points the app at
 * it, forgets the login and WiFi-log singletons of an earlier test (they keep their first context), logs in through
 * LoginSingleton as the login panel does, and reads what a screen shows.
 */
final class Screens {

	private Screens() {
	}

	static ReplacementServer start() throws Exception {
		for (Field f : new Field[] { LoginSingleton.class.getDeclaredField("single"), WifiLogHandler.class.getDeclaredField("handler") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		SharedKit.setFirst(RuntimeEnvironment.getApplication(), false);
		return TestBackend.start(RuntimeEnvironment.getApplication());
	}

	/** Logs in with LoginSingleton, which stores the session as after the login panel. */
	static void login(String phone, String password) throws Exception {
		SharedKit.setLogin(RuntimeEnvironment.getApplication(), false);
		LoginSingleton.getInstance(RuntimeEnvironment.getApplication()).login(phone, password);
		TestBackend.await(() -> SharedKit.isLogin(RuntimeEnvironment.getApplication()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String s) {
		((TextView) root.findViewById(id)).setText(s);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
