/*
 * Tests the public-services tab of MainActivity against the replacement server. Before each test
 * the server is started, the first-run flag is cleared and the update time is set to now. The
 * LoginSingleton field is nulled so it is rebuilt with this test's context, then MainActivity
 * opens, the view with id 104 is clicked and the test waits until the expandable list shows. tap
 * and loginThroughThePanel return the next started activity, or null when none was started. The
 * server is stopped after each test.
 */
package cn.com.evsaria.yun.publicserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.com.evsaria.yun.MainActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.personal.AuthActivity;
import cn.com.evsaria.yun.personal.LoginFragment;
import cn.com.evsaria.yun.util.SharedKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The public services tab of the main screen, as MainActivity starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PublicServeTest {

	private ReplacementServer server;
	private MainActivity main;
	private ExpandableListView list;

	@Before
	public void openTab() throws Exception {
		server = TestBackend.start(RuntimeEnvironment.getApplication());
		SharedKit.setFirst(RuntimeEnvironment.getApplication(), false);
		SharedKit.setUpdateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
		java.lang.reflect.Field single = cn.com.evsaria.yun.personal.LoginSingleton.class.getDeclaredField("single");
		single.setAccessible(true); // it keeps the context of the test that made it
		single.set(null, null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(104).performClick(); // the tab of module 104 "公共"
		shadowOf(Looper.getMainLooper()).idle();
		list = (ExpandableListView) main.getSupportFragmentManager().findFragmentByTag("公共").getView()
				.findViewById(R.id.expandablelist);
		// The list only becomes visible once the tab's data has loaded. When loading fails, the
		// empty view is shown instead, as in aNetworkErrorIsShownAndATapRetries.
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
	}

	@After
	public void stop() {
		server.stop();
	}

	private Intent tap(int group, int child) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// getChildView builds a fresh child view from the adapter, passing no view to reuse, and
		// clicking it runs that row's click handling. Idling the main looper lets posted work run
		// before the started activity is read.
		a.getChildView(group, child, false, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Logs in through the login panel the tab opened, as the user does. */
	private Intent loginThroughThePanel(String phone, String password) throws Exception {
		Fragment login = main.getSupportFragmentManager().findFragmentByTag("status");
		((EditText) login.getView().findViewById(R.id.edt_loginuser)).setText(phone);
		((EditText) login.getView().findViewById(R.id.edt_loginpassword)).setText(password);
		login.getView().findViewById(R.id.btn_login).performClick();
		// The wait ends only when SharedKit records the login, which happens after the server
		// replies.
		TestBackend.await(() -> SharedKit.isLogin(main));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void itemsOpenAfterTheLoginAndVerificationTheirLevelAsks() throws Exception {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

		// Group 0, child 0 opens WebActivity straight away, with the page URL and its title as
		// extras, and needs no login.
		Intent open = tap(0, 0); // AUTH 0
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(server.base("yun") + "/jssdk/page?app=demo", open.getStringExtra("url"));
		assertEquals("公交查询", open.getStringExtra("location"));

		// AUTH 1, logged out: the login panel, then the page with the user's id filled in
		assertNull(tap(1, 0));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("status") instanceof LoginFragment);
		// After the panel login, the tapped item's action continues on its own, so the returned
		// intent carries the page URL with the new user's uuid.
		Intent page = loginThroughThePanel("13800000002", "654321");
		assertEquals(server.base("yun") + "/files/social.html?uid=" + SharedKit.getUUID(main), page.getStringExtra("url"));

		// AUTH 2, logged in but not verified: real-name verification first
		assertEquals(AuthActivity.class.getName(), tap(1, 1).getComponent().getClassName());

		// AUTH 2, logged out: the login panel; a verified user then gets the page with id and phone
		SharedKit.setLogin(main, false);
		// Clearing only the stored login flag is enough for the tab to treat the user as logged
		// out, so the tap starts nothing.
		assertNull(tap(1, 1));
		// This account passes the verification check, so the login leads directly to the page with
		// both uid and phone appended.
		page = loginThroughThePanel("13800000001", "123456");
		assertEquals(server.base("yun") + "/jssdk/page?app=demo&uid=" + SharedKit.getUUID(main) + "&phone=13800000001",
				page.getStringExtra("url"));
	}

	@Test
	public void fourQuickTitleTapsWriteTheWifiLog() {
		View title = main.getSupportFragmentManager().findFragmentByTag("公共").getView().findViewById(R.id.tv_location);
		// The four clicks happen with no time passing between them, which is enough for the tab to
		// write the WiFi log and show a toast.
		for (int i = 0; i < 4; i++)
			title.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("写入成功"));
	}

	@Test
	public void aNetworkErrorIsShownAndATapRetries() throws Exception {
		// Port 1 on localhost refuses connections, so tapping the empty view reloads and fails,
		// and the view shows the error text.
		TestBackend.point(main, "", "", "", "http://127.0.0.1:1/yun");
		View empty = main.getSupportFragmentManager().findFragmentByTag("公共").getView().findViewById(R.id.empty);
		empty.performClick();
		TestBackend.await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("网络错误，点击刷新", ((android.widget.TextView) empty).getText().toString());
		// Restoring the server's base makes the second tap reload successfully, bringing back the
		// list with both groups.
		TestBackend.point(main, "", "", "", server.base("yun"));
		empty.performClick();
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}
}
