/*
 * Tests several screens, each from its own start. host adds a fragment to a plain FragmentActivity
 * that uses activity_main's container, while the news tab goes through MainActivity. The jssdk
 * login test and publicGroups each start the replacement server and stop it when finished.
 * publicGroups fetches the public app list through HttpClientContext and parses it with Gson into
 * PublicResp, and its groups feed the list-fragment and adapter tests.
 */
package cn.com.evsaria.yun.publicserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.controller.YunVersionCenter;
import cn.com.evsaria.yun.jssdk.LoginActivity;
import cn.com.evsaria.yun.lifeserve.LifeServeFragment;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.news.NewsCenterFragment;
import cn.com.evsaria.yun.news.NewsFragment;
import cn.com.evsaria.yun.util.SharedKit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

/** Life services pager, news tab and centre, and the jssdk login screen, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class PubwebScreensTest {

	private static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.setContentView(R.layout.activity_main);
		// A commit is only scheduled, so idling the main looper runs the transaction and creates
		// the fragment's views before callers look them up.
		a.getSupportFragmentManager().beginTransaction().add(R.id.container, f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void lifePagerShowsTheLifeModules() {
		FragmentActivity a = host(new LifeServeFragment());
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// The six modules fit on one page, so there is one pager page and one dot.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_dots)).getChildCount());
		GridLayout grid = (GridLayout) pager.findViewById(R.id.gridlayout);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(((Button) grid.getChildAt(i)).getText().toString());
		assertEquals(List.of("免费wifi", "公交车", "火车票", "出租车", "美食", "购物"), names);
		assertEquals(301, grid.getChildAt(0).getId());
		ListView spread = (ListView) a.findViewById(R.id.list_spread);
		// Adding a footer wraps the list's adapter in a HeaderViewListAdapter, so the data rows
		// are counted on the wrapped adapter.
		assertEquals(5, ((HeaderViewListAdapter) spread.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(1, spread.getFooterViewsCount());
	}

	@Test
	public void newsTabLoadsTheNewsPageAndOpensLinksInTheWebScreen() {
		SharedKit.setFirst(RuntimeEnvironment.getApplication(), false);
		SharedKit.setUpdateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
		cn.com.evsaria.yun.MainActivity a = Robolectric.buildActivity(cn.com.evsaria.yun.MainActivity.class).setup().get();
		a.findViewById(106).performClick(); // the tab of module 106 "资讯"
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = a.getSupportFragmentManager().findFragmentByTag("资讯");
		assertTrue(tab instanceof NewsFragment);
		WebView web = (WebView) tab.getView().findViewById(R.id.wv_web);
		String news = YunVersionCenter.getInstance().getNewsUrl();
		assertEquals(news, shadowOf(web).getLastLoadedUrl());
		// Returning true means the link is not loaded in place; the tab starts WebActivity with
		// the news flag instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, news + "a/1.html"));
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("新闻资讯", open.getStringExtra("location"));
		assertTrue(open.getBooleanExtra("news", false));
		final List<Boolean> granted = new ArrayList<>();
		// The callback records each allow decision in order. A prompt from the news URL's own
		// origin is allowed, and one from another origin is refused.
		GeolocationPermissions.Callback cb = (origin, allow, retain) -> granted.add(allow);
		java.net.URI u = java.net.URI.create(news);
		// The origin is rebuilt as scheme, "://", authority and a trailing slash.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(u.getScheme() + "://" + u.getAuthority() + "/", cb);
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example/", cb);
		assertEquals(List.of(true, false), granted);
		// A download from the page starts a service with the file URL as an extra, rather than an
		// activity.
		shadowOf(web).getDownloadListener().onDownloadStart(news + "app.apk", "", "", "", 10);
		assertEquals(news + "app.apk", shadowOf(a).getNextStartedService().getStringExtra("url"));
	}

	@Test
	public void newsCentreHasThreeTabPages() {
		FragmentActivity a = host(new NewsCenterFragment());
		assertEquals(3, ((ViewPager) a.findViewById(R.id.news_container)).getAdapter().getCount());
		// the system can build the tab pages again, as after a restart
		assertTrue(Fragment.instantiate(a, NewsCenterFragment.MyFragment.class.getName()) instanceof NewsCenterFragment.MyFragment);
		// The banner is sized in code to the full screen width in pixels.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, a.findViewById(R.id.banner).getLayoutParams().width);
	}

	@Test
	public void jssdkLoginReturnsTheUserAfterLogin() throws Exception {
		ReplacementServer server = TestBackend.start(RuntimeEnvironment.getApplication());
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
					new Intent().putExtra("jsKey", "k")).setup().get();
			((EditText) login.findViewById(R.id.edt_loginuser)).setText("13800000001");
			((EditText) login.findViewById(R.id.edt_loginpassword)).setText("123456");
			login.findViewById(R.id.btn_login).performClick();
			// The screen finishes itself once the login succeeds, so isFinishing marks the end of
			// the server round trip.
			TestBackend.await(login::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
			String result = shadowOf(login).getResultIntent().getBundleExtra("userInfo").getString("result");
			// The result is a string with single-quoted pairs, so the test looks for the uuid pair
			// that SharedKit stored.
			assertTrue(result, result.contains("'uuid':'" + SharedKit.getUUID(login) + "'"));
		} finally {
			server.stop();
		}
	}

	private static List<cn.com.evsaria.yun.entity.PublicGroup> publicGroups() throws Exception {
		ReplacementServer server = TestBackend.start(RuntimeEnvironment.getApplication());
		final String[] body = new String[1];
		cn.com.evsaria.yun.net.HttpClientContext.getInstance().getPublicApp(new com.loopj.android.http.TextHttpResponseHandler() {
			public void onSuccess(int st, org.apache.http.Header[] h, String r) { body[0] = r; }
			// On failure the body is set to an empty string, so the wait below ends on success or
			// failure alike.
			public void onFailure(int st, org.apache.http.Header[] h, String r, Throwable t) { body[0] = ""; }
		});
		TestBackend.await(() -> body[0] != null);
		// The server is stopped before parsing, so callers only receive the parsed groups and make
		// no further requests to it.
		server.stop();
		return new com.google.gson.Gson().fromJson(body[0], cn.com.evsaria.yun.entity.PublicResp.class).getResult();
	}

	@Test
	public void groupListOpensItsItemsWithTheirLevel() throws Exception {
		Bundle args = new Bundle();
		// The second group is the one with two items that the list and adapter tests use.
		args.putSerializable("publicGroup", publicGroups().get(1));
		PublicServeListFragment f = new PublicServeListFragment();
		f.setArguments(args);
		FragmentActivity a = host(f);
		assertEquals("社保公积金", ((android.widget.TextView) a.findViewById(R.id.tv_location)).getText().toString());
		ListView items = (ListView) a.findViewById(R.id.fragment_listview);
		assertEquals(2, items.getAdapter().getCount());
		// This clicks position 1, the second item, with no view. That item needs authentication,
		// so the started intent has isAuthenticate set.
		items.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("公积金查询", open.getStringExtra("location"));
		assertTrue(open.getBooleanExtra("isAuthenticate", false));
		// The back view removes the fragment. After idling, the fragment is either still being
		// removed or no longer added.
		a.findViewById(R.id.tv_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(f.isRemoving() || !f.isAdded());
	}

	@Test
	public void groupAdapterHeaderOpensTheGroupAndItemsTheirPage() throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		android.widget.FrameLayout box = new android.widget.FrameLayout(a);
		box.setId(R.id.layout_fragment); // the container its caller must have
		a.setContentView(box);
		cn.com.evsaria.yun.adapter.PublicServeGroupListAdapter adapter =
				new cn.com.evsaria.yun.adapter.PublicServeGroupListAdapter(a, publicGroups());
		assertEquals(2, adapter.getGroupItemCount(1));
		// This taps child 0 of group 1, which opens its page with the uid query shown in the next
		// assertion.
		adapter.onItemClick(1, 0);
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("uid=useIDStringToken"));
		// A group click places PublicServeListFragment with the tag "group" into the
		// layout_fragment container once the looper runs.
		adapter.onGroupClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("group") instanceof PublicServeListFragment);
	}

	@Test
	public void buildingPageGoesBackWithItsActionBar() {
		Activity t = Robolectric.buildActivity(cn.com.evsaria.yun.building.TestActivity.class).setup().get();
		assertEquals("返回", t.getActionBar().getTitle().toString());
		// The home item of the action bar finishes the screen.
		shadowOf(t).clickMenuItem(android.R.id.home);
		assertTrue(t.isFinishing());
	}
}
