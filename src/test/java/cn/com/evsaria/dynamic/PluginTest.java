/*
 * Shows that an MDPluginActivity built as an ordinary activity starts DLIntent targets as normal
 * in-app classes. It also shows that OnNotifyReceiver.startNotifyService starts a service by class
 * name through the given context.
 */
package cn.com.evsaria.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.evsaria.common.appInfo.BugIntentService;
import cn.com.evsaria.common.appInfo.activity.AdviceActivity;
import cn.com.evsaria.sdk.OnNotifyReceiver;

import com.ryg.dynamicload.internal.DLIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Plugin classes run as ordinary in-app activities: plugin starts reach classes of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginTest {

	/**
	 * An empty subclass, so that Robolectric can build an activity with only MDPluginActivity's
	 * behaviour.
	 */
	public static class Plugin extends MDPluginActivity {
	}

	@Test
	public void pluginAndNotifyStartsReachAppClasses() {
		Plugin plugin = Robolectric.buildActivity(Plugin.class).setup().get();
		DLIntent intent = new DLIntent("cn.com.evsaria.yun", AdviceActivity.class.getName());
		plugin.startActivity(intent);
		Intent started = shadowOf(plugin).getNextStartedActivity();
		assertEquals(AdviceActivity.class.getName(), started.getComponent().getClassName());
		// The started intent carries an int extra "start_activity" equal to 11.
		assertEquals(11, started.getIntExtra("start_activity", 0));
		// stopPluginService returns 1 for a null package and a class name with no matching
		// service.
		assertEquals(1, plugin.stopPluginService(new DLIntent(null, "cn.com.evsaria.NoSuchService")));

		Application app = RuntimeEnvironment.getApplication();
		// The anonymous receiver's onNotify only calls startNotifyService; the request code 34 and
		// the empty Bundle go unused.
		new OnNotifyReceiver() {
			@Override
			public void onNotify(Context context, Bundle info, int requestCode) {
				startNotifyService(context, new DLIntent("cn.com.evsaria.yun", BugIntentService.class.getName()));
			}
		}.onNotify(app, new Bundle(), 34);
		// The service start is recorded on the application, the context passed in.
		assertEquals(BugIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
