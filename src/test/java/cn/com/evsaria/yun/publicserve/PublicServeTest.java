package cn.com.evsaria.yun.publicserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.personal.AuthActivity;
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

/** The public services tab of the main screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PublicServeTest {

	private ReplacementServer server;
	private FragmentActivity main;
	private ExpandableListView list;

	@Before
	public void openTab() throws Exception {
		server = TestBackend.start(RuntimeEnvironment.getApplication());
		// hosted as MainActivity hosts its tabs: in the container of activity_main
		main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		main.setContentView(R.layout.activity_main);
		main.getSupportFragmentManager().beginTransaction().add(R.id.container, new PublicServeFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ExpandableListView) main.findViewById(R.id.expandablelist);
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
	}

	@After
	public void stop() {
		server.stop();
	}

	private Intent tap(int group, int child) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		a.getChildView(group, child, false, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void itemsOpenAfterTheLoginAndVerificationTheirLevelAsks() throws Exception {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(2, a.getGroupCount());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

		Intent open = tap(0, 0); // AUTH 0
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(server.base("yun") + "/jssdk/page?app=demo", open.getStringExtra("url"));
		assertEquals("公交查询", open.getStringExtra("location"));

		// AUTH 1 and 2 once logged in (as LoginSingleton stores it): the user's id and phone filled in
		SharedKit.setLogin(main, true);
		String uuid = server.state().login("13800000002");
		SharedKit.setUUID(main, uuid);
		SharedKit.setUserPhone(main, "13800000002");
		assertEquals(server.base("yun") + "/files/social.html?uid=" + uuid, tap(1, 0).getStringExtra("url"));

		// AUTH 2, logged in but not verified: real-name verification first
		assertEquals(AuthActivity.class.getName(), tap(1, 1).getComponent().getClassName());
		SharedKit.setLZVerifyFlag(main, true);
		assertEquals(server.base("yun") + "/jssdk/page?app=demo&uid=" + uuid + "&phone=13800000002",
				tap(1, 1).getStringExtra("url"));
	}

	@Test
	public void fourQuickTitleTapsWriteTheWifiLog() {
		View title = main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof PublicServeFragment).findFirst().get().getView().findViewById(R.id.tv_location);
		for (int i = 0; i < 4; i++)
			title.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("写入成功"));
	}

	@Test
	public void aNetworkErrorIsShownAndATapRetries() throws Exception {
		TestBackend.point(main, "", "", "", "http://127.0.0.1:1/yun");
		View empty = main.findViewById(R.id.empty);
		empty.performClick();
		TestBackend.await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("网络错误，点击刷新", ((android.widget.TextView) empty).getText().toString());
		TestBackend.point(main, "", "", "", server.base("yun"));
		empty.performClick();
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}
}
