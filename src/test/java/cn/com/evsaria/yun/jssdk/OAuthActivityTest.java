/*
 * Drives OAuthActivity the way a web app reaches it: through the implicit ACTION_APP_OAUTH intent
 * carrying appKey, appSecret and an optional jsKey. loggedIn signs in the first server account and
 * stores its uuid and name, so the screen has a user to grant for. open() checks that the action
 * resolves to OAuthActivity, starts it and waits until its validation has settled, and confirm()
 * taps confirm and waits for the screen to finish. Each test then reads the result code and the
 * userInfo bundle from the activity's shadow.
 */
package cn.com.evsaria.yun.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.util.SharedKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ReplacementServer;

/** OAuth consent for a web app, started by its implicit action, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OAuthActivityTest {

	private ReplacementServer server;
	private String uuid;

	@Before
	public void loggedIn() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		server = TestBackend.start(ctx);
		// The server returns a uuid for that account, and the later grant result must echo it.
		uuid = server.state().login(server.state().accounts.keySet().iterator().next());
		SharedKit.setLogin(ctx, true);
		SharedKit.setUUID(ctx, uuid);
		SharedKit.setUserName(ctx, "张三");
	}

	@After
	public void stop() {
		server.stop();
	}

	private OAuthActivity open(String secret, String jsKey) throws Exception {
		Intent i = new Intent("cn.com.evsaria.yun.ACTION_APP_OAUTH").putExtra("appKey", "demo").putExtra("appSecret", secret);
		if (jsKey != null)
			i.putExtra("jsKey", jsKey);
		// Resolving through the package manager checks that the manifest maps the action to this
		// activity, not merely that the class can be built.
		assertEquals(OAuthActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(i, 0).activityInfo.name);
		OAuthActivity a = Robolectric.buildActivity(OAuthActivity.class, i).setup().get();
		TestBackend.await(() -> settled(a));
		return a;
	}

	/** validateAuth has answered: its progress dialog is gone. */
	private static boolean settled(OAuthActivity a) {
		// Either the screen has already finished, as it does for an app granted before, or its
		// progress dialog has closed and it is waiting for a choice.
		return a.isFinishing() || !ShadowDialog.getLatestDialog().isShowing();
	}

	private static void confirm(OAuthActivity a) throws Exception {
		a.findViewById(R.id.btn_confirm).performClick();
		TestBackend.await(a::isFinishing);
	}

	@Test
	public void confirmGrantsAndAGrantedAppReturnsAtOnce() throws Exception {
		OAuthActivity a = open("demo-secret-2015", "o");
		assertFalse(a.isFinishing());
		assertEquals("张三", ((TextView) a.findViewById(R.id.tv_username)).getText().toString());
		confirm(a);
		ShadowActivity sa = shadowOf(a);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals("o", sa.getResultIntent().getBundleExtra("userInfo").getString("jsKey"));
		assertTrue(sa.getResultIntent().getBundleExtra("userInfo").getString("result").contains("'uuid':'" + uuid + "'"));

		// The second open has no jsKey and finishes during validation, returning RESULT_OK with
		// the uuid directly in the bundle rather than a result string.
		OAuthActivity b = open("demo-secret-2015", null);
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(uuid, shadowOf(b).getResultIntent().getBundleExtra("userInfo").getString("uuid"));
	}

	@Test
	public void refusedChangedOrCancelled() throws Exception {
		OAuthActivity wrong = open("wrong", null);
		confirm(wrong);
		// A wrong secret still shows the screen, but confirming ends with code 35 and an errMsg
		// extra.
		assertEquals(35, shadowOf(wrong).getResultCode());
		assertTrue(shadowOf(wrong).getResultIntent().hasExtra("errMsg"));

		OAuthActivity change = open("demo-secret-2015", "o");
		change.findViewById(R.id.tv_change).performClick();
		assertEquals(22, shadowOf(change).getResultCode());

		OAuthActivity cancel = open("demo-secret-2015", "o");
		cancel.findViewById(R.id.tv_cancal).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		// Cancel returns RESULT_CANCELED with a result string whose statusCode is 400.
		assertTrue(shadowOf(cancel).getResultIntent().getBundleExtra("userInfo").getString("result").startsWith("{'statusCode':400"));

		server.stop(); // no network: failure and a hint
		OAuthActivity offline = open("demo-secret-2015", null);
		// Offline validation ends with the same code 35 as a refused secret.
		assertEquals(35, shadowOf(offline).getResultCode());
		assertEquals("请检查您的网络设置", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
