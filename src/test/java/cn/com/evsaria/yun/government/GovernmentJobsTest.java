/*
 * Starts each government screen with the intent the app would give it, using Robolectric, against
 * a ReplacementServer started before each test and stopped after it. A screen's network answers
 * arrive asynchronously, so tests poll visible state through TestBackend.await. Activities a
 * screen starts are read from its shadow's queue of started intents, and their extras are checked
 * or passed on to build the next screen. Failure cases point the shared HttpClientContext's WSBS
 * or index base at an address where nothing listens, or at a path routed to an HTML page, then
 * point it back to the server. login writes the logged-in state into SharedKit with a uuid the
 * server issued, and screens that need a user read it from there.
 */
package cn.com.evsaria.yun.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evsaria.common.view.XListView;
import cn.com.evsaria.yun.MainActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.entity.AppoResp;
import cn.com.evsaria.yun.entity.ConAppoRespData;
import cn.com.evsaria.yun.entity.MayorLetterItem;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.personal.LZAppoListNewActivity;
import cn.com.evsaria.yun.util.Config;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The government screens, each started by the intent the app gives it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GovernmentJobsTest {

	/** A WSBS address where nothing listens: the server is down. */
	private static final String DOWN = "http://127.0.0.1:1/wsbs";
	/**
	 * A fresh server per test, started in setUp and stopped in tearDown.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		TestBackend.await(done);
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// A null intent becomes an empty one; setup() takes the activity through create, start and
		// resume before it is returned.
		return Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in without the login screen: SharedKit gets the flag, the user's details and a uuid the
	 * server has issued for this phone, so requests carry a uuid the server knows.
	 */
	private void login(String phone) {
		android.content.Context c = RuntimeEnvironment.getApplication();
		SharedKit.setLogin(c, true);
		SharedKit.setUUID(c, server.state().login(phone));
		SharedKit.setUserName(c, "张三");
		SharedKit.setUserPhone(c, phone);
		SharedKit.setAccount(c, phone);
	}

	private static Intent next(Activity a) {
		// Each call takes one intent off the queue, so a second call returns the next started
		// activity or null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static GovernmentFragment governmentTab(MainActivity main) {
		// The click only schedules the fragment change; idling the main looper lets it run before
		// the fragments are searched.
		main.findViewById(102).performClick(); // the tab of module 102 "政务"
		shadowOf(Looper.getMainLooper()).idle();
		// Returns only a GovernmentFragment that is attached and visible.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof GovernmentFragment && f.isVisible())
				return (GovernmentFragment) f;
		throw new AssertionError("no government tab");
	}

	private static Intent started(Activity a, Class<?> c) {
		// Drops intents for other screens until one for c is found, so those skipped are gone for
		// later checks; null means none was started. For example, with only an
		// OpenGovernmentActivity intent queued, asking for LZGuideActivity consumes it and returns
		// null.
		for (Intent i; (i = next(a)) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
				return i;
		return null;
	}

	@Test
	public void governmentTabHotItemsAndLoginGatedEntries() throws Exception {
		// The first-run flag is cleared before MainActivity starts.
		SharedKit.setFirst(RuntimeEnvironment.getApplication(), false);
		// the login singleton keeps the context of the test that made it
		java.lang.reflect.Field single = cn.com.evsaria.yun.personal.LoginSingleton.class.getDeclaredField("single");
		// The static instance is reset to null by reflection, so the singleton is made again with
		// this test's context.
		single.setAccessible(true);
		single.set(null, null);
		MainActivity main = start(MainActivity.class, null);
		View tab = governmentTab(main).getView();
		ListView hot = (ListView) tab.findViewById(R.id.listview);
		// Eight rows: seven hot items and the foot row.
		assertEquals(8, hot.getAdapter().getCount()); // the seven hot items and the foot row
		// Row 6, the last hot item, opens its guide with approveItem 26289; row 7, the foot row,
		// opens the open-government list.
		hot.performItemClick(hot.getAdapter().getView(6, null, hot), 6, 6);
		assertEquals("26289", started(main, LZGuideActivity.class).getStringExtra("approveItem"));
		hot.performItemClick(hot.getAdapter().getView(7, null, hot), 7, 7);
		assertNotNull(started(main, OpenGovernmentActivity.class));
		tab.findViewById(R.id.layout_search).performClick();
		assertNotNull(started(main, ApproveSearchActivity.class));
		tab.findViewById(R.id.layout_guide).performClick();
		assertNotNull(started(main, ApproveGuideActivity.class));
		tab.findViewById(R.id.layout_hall).performClick();
		assertNotNull(started(main, HallGuideActivity.class));
		// logged out, the letter box opens the login panel, then itself once logged in
		tab.findViewById(R.id.btn_read_letter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logged out, the letter-box button starts no letter box; the fragment tagged "status" is
		// the login panel it opened instead.
		assertNull(started(main, LZMayorBoxActivity.class));
		android.support.v4.app.Fragment login = main.getSupportFragmentManager().findFragmentByTag("status");
		((EditText) login.getView().findViewById(R.id.edt_loginuser)).setText("13800000001");
		((EditText) login.getView().findViewById(R.id.edt_loginpassword)).setText("123456");
		login.getView().findViewById(R.id.btn_login).performClick();
		// Login is asynchronous; after it sets the flag, idling the looper lets the letter box
		// start.
		await(() -> SharedKit.isLogin(main));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(started(main, LZMayorBoxActivity.class));
		tab.findViewById(R.id.btn_write_letter).performClick();
		assertNotNull(started(main, LZWriteLetterActivity.class));
	}

	@Test
	public void caseLookupShowsTheCaseOrTheEmptyText() throws Exception {
		ApproveSearchActivity a = start(ApproveSearchActivity.class, null);
		EditText key = (EditText) a.findViewById(R.id.edt_search);
		key.setText("2026120100001");
		shadowOf(a).setCurrentFocus(key); // the field the user typed in
		a.findViewById(R.id.tv_search).performClick();
		// The case number 2026120100001 is the one the server knows; the result block becomes
		// visible once its answer is shown.
		await(() -> a.findViewById(R.id.layout_search_result).getVisibility() == View.VISIBLE);
		assertEquals("护士变更注册", text(a, R.id.tv_approve_name));
		assertEquals("审查", text(a, R.id.tv_approve_status));
		assertEquals("7个工作日", text(a, R.id.tv_approve_limit)); // the item's promised limit
		// "42" is unknown, so the empty text shows and cannot be tapped.
		key.setText("42");
		a.findViewById(R.id.tv_search).performClick();
		await(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("没有获得当前事项编号信息", text(a, R.id.empty));
		assertFalse(a.findViewById(R.id.empty).isClickable());
		// a later network error can be tapped again
		HttpClientContext.getInstance().setWSBSUrl(DOWN);
		a.findViewById(R.id.tv_search).performClick();
		await(() -> "网络异常，点击可刷新".equals(text(a, R.id.empty)));
		assertTrue(a.findViewById(R.id.empty).isClickable());
	}

	@Test
	public void failedGuideLoadsAreShownAndLoadAgainOnATap() throws Exception {
		// The three category caches are static; clearing them makes the screen fetch from the
		// unreachable server instead of reusing lists from earlier tests.
		Config.Catogory.grbs_azt_categories.clear();
		Config.Catogory.qybs_azt_categories.clear();
		Config.Catogory.bmfw_azt_categories.clear();
		HttpClientContext.getInstance().setWSBSUrl(DOWN);
		ApproveGuideActivity a = start(ApproveGuideActivity.class, null);
		ListView groups = (ListView) a.findViewById(R.id.listview);
		// While loading, row 1 is a spinner row and a tap starts nothing.
		groups.getAdapter().getView(1, null, groups).performClick(); // the spinner row while loading: nothing
		assertNull(next(a));
		// a.data holds one entry per group; the wait ends once all three have failed.
		await(() -> a.data.get(0).isFailure() && a.data.get(1).isFailure() && a.data.get(2).isFailure());
		// the full list of a group asked while the server is down shows its own error
		a.adapter.onGroupClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		View company = a.getSupportFragmentManager().findFragmentByTag("1").getView();
		await(() -> company.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("网络异常，点击刷新", ((TextView) company.findViewById(R.id.empty)).getText().toString());
		assertEquals(View.GONE, company.findViewById(R.id.loading).getVisibility());
		// the failed row of 个人办事 (position 1, under its header) loads that group again
		HttpClientContext.getInstance().setWSBSUrl(server.base("wsbs"));
		// With the server back, tapping row 1 reloads group 0 only: it gets 4 categories, starts
		// no screen, and group 2 is still failed.
		groups.getAdapter().getView(1, null, groups).performClick();
		await(() -> !a.data.get(0).isLoading() && !a.data.get(0).isFailure());
		assertEquals(4, a.data.get(0).getCategories().size());
		assertNull(next(a));
		assertTrue(a.data.get(2).isFailure());
		// a group loaded with no categories shows its row as empty text
		synchronized (server.state()) {
			server.state().table("government").getAsJsonObject().add("departments", new JsonArray());
		}
		a.refresh(2);
		await(() -> !a.data.get(2).isLoading() && !a.data.get(2).isFailure());
		// The last row now belongs to group 2 and shows "暂无数据"; tapping it starts nothing.
		View empty = groups.getAdapter().getView(groups.getAdapter().getCount() - 1, null, groups);
		assertEquals("暂无数据", ((TextView) empty.findViewById(R.id.empty)).getText().toString());
		empty.performClick();
		assertNull(next(a));
	}

	@Test
	public void approvalGuideGroupsCategoryListAndSearch() throws Exception {
		ApproveGuideActivity a = start(ApproveGuideActivity.class, null);
		ListView groups = (ListView) a.findViewById(R.id.listview);
		// three headers with at most three categories each, all loaded
		await(() -> !a.data.get(0).isLoading() && !a.data.get(1).isLoading() && !a.data.get(2).isLoading());
		assertEquals(4, a.data.get(0).getCategories().size());
		assertEquals("市卫生健康委员会", a.data.get(2).getCategories().get(0).categoryName);
		// the header of 企业办事 opens its full list; a row opens the category's items
		a.adapter.onGroupClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		CompanyListFragment company = (CompanyListFragment) a.getSupportFragmentManager().findFragmentByTag("1");
		ListView full = (ListView) company.getView().findViewById(R.id.fragment_listview);
		// The company group's full list has 3 categories, and the first opens
		// LZApproveListActivity with categoryId "21".
		assertEquals(3, full.getAdapter().getCount());
		full.performItemClick(null, 0, 0);
		Intent items = next(a);
		assertEquals(LZApproveListActivity.class.getName(), items.getComponent().getClassName());
		assertEquals("21", items.getStringExtra("categoryId"));
		// keyword search replaces the content with the results
		((EditText) a.findViewById(R.id.edt_search)).setText("登记");
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.edt_search));
		// Searching puts a fragment tagged "search" in place of the groups, showing the results
		// once they arrive.
		a.findViewById(R.id.tv_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GuideSearchResultFragment found = (GuideSearchResultFragment) a.getSupportFragmentManager().findFragmentByTag("search");
		XListView results = (XListView) found.getView().findViewById(R.id.list_result);
		await(() -> results.getVisibility() == View.VISIBLE);
		// Two rows beyond the data are subtracted here and in the other list tests; position 1 is
		// the first result, which opens guide 27026.
		assertEquals(13, results.getAdapter().getCount() - 2);
		results.performItemClick(null, 1, 1);
		assertEquals("27026", next(a).getStringExtra("approveItem"));
		// an error page in place of the results ends the loading with a tappable message
		server.route("wsbs", "GET", "/page/guide/search", x -> x.text(200, "text/html", "<html>维护中</html>"));
		HttpClientContext.getInstance().setWSBSUrl(server.base("wsbs") + "/page");
		a.findViewById(R.id.tv_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View failed = a.getSupportFragmentManager().findFragmentByTag("search").getView();
		await(() -> failed.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		// The page fails to parse as a reply, so loading ends with the same tappable error text as
		// a network failure.
		assertEquals("网络异常，点击可刷新", ((TextView) failed.findViewById(R.id.empty)).getText().toString());
	}

	@Test
	public void categoryItemsComePageByPage() throws Exception {
		// Category "11" has 12 items: 10 at first, 2 more after the footer tap.
		Intent i = new Intent().putExtra("categoryId", "11").putExtra("categoryName", "户籍办理");
		LZApproveListActivity a = start(LZApproveListActivity.class, i);
		XListView list = (XListView) a.findViewById(R.id.listView);
		await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(10, list.getAdapter().getCount() - 2);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> list.getAdapter().getCount() - 2 == 12);
		// Position 12 is the twelfth item, guide 30012.
		list.performItemClick(null, 12, 12);
		Intent guide = next(a);
		assertEquals(LZGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("30012", guide.getStringExtra("approveItem"));
	}

	@Test
	public void aFailedPageIsAskedAgainOnTheRetryTap() throws Exception {
		// The first load fails against the unreachable address; tapping the empty text after
		// restoring the base asks for page 1 again.
		HttpClientContext.getInstance().setWSBSUrl(DOWN);
		Intent i = new Intent().putExtra("categoryId", "11").putExtra("categoryName", "户籍办理");
		LZApproveListActivity a = start(LZApproveListActivity.class, i);
		await(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		HttpClientContext.getInstance().setWSBSUrl(server.base("wsbs"));
		a.findViewById(R.id.empty).performClick();
		XListView list = (XListView) a.findViewById(R.id.listView);
		await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(10, list.getAdapter().getCount() - 2);
		list.performItemClick(null, 1, 1);
		assertEquals("30001", next(a).getStringExtra("approveItem"));
	}

	@Test
	public void guideDetailFavouriteAndCall() throws Exception {
		LZGuideActivity a = start(LZGuideActivity.class, new Intent().putExtra("approveItem", "27370"));
		// The detail is shown once the server's answer for 27370 has filled it.
		await(() -> a.findViewById(R.id.guide_content).getVisibility() == View.VISIBLE);
		assertEquals("护士变更注册", text(a, R.id.title));
		// the deleted window's number is left out
		assertEquals("0772-2801001、0772-2801011", text(a, R.id.guide_phone));
		// logged out: the favourite is kept locally
		a.findViewById(R.id.btn_guide_favor).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_guide_favor).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_guide_call).performClick();
		Intent call = next(a);
		// The call button passes the same joined numbers to CallPhoneActivity.
		assertEquals(CallPhoneActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("0772-2801001、0772-2801011", call.getStringExtra("phone"));
		a.findViewById(R.id.btn_guideback).performClick();
		// Going back sets result code 35.
		assertEquals(35, shadowOf(a).getResultCode());
		// logged in: the favourite is the server's
		login("13800000001");
		// Logged in, the favourite goes to the server's favourites list and is removed from it
		// again on the second tap.
		a.findViewById(R.id.btn_guide_favor).performClick();
		await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()) && server.state().list("favourites").size() > 0);
		assertTrue(server.state().list("favourites").toString().contains("27370"));
		a.findViewById(R.id.btn_guide_favor).performClick();
		await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.state().list("favourites").toString().contains("27370"));
		// a favourite asked while the detail has not come (here the server is down) stores nothing
		HttpClientContext.getInstance().setWSBSUrl(DOWN);
		// With the server down the detail never arrives, so the favourite tap only warns and the
		// local store stays without 27026.
		LZGuideActivity early = start(LZGuideActivity.class, new Intent().putExtra("approveItem", "27026"));
		early.findViewById(R.id.btn_guide_favor).performClick();
		assertEquals("正在加载，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(new cn.com.evsaria.yun.sqlitedo.CollectDao(early, "EVSARIA_YUN").isCollect("27026"));
		HttpClientContext.getInstance().setWSBSUrl(server.base("wsbs"));
		// an unknown item closes the screen
		LZGuideActivity none = start(LZGuideActivity.class, new Intent().putExtra("approveItem", "1"));
		await(none::isFinishing);
		assertEquals("此事项不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachGuideShowsItsOwnItemsData() throws Exception {
		// Two guide screens live at once; each must show its own item's applicant, condition,
		// limit and legal basis.
		LZGuideActivity nurse = start(LZGuideActivity.class, new Intent().putExtra("approveItem", "27370"));
		LZGuideActivity doctor = start(LZGuideActivity.class, new Intent().putExtra("approveItem", "30016"));
		await(() -> nurse.findViewById(R.id.guide_content).getVisibility() == View.VISIBLE
				&& doctor.findViewById(R.id.guide_content).getVisibility() == View.VISIBLE);
		for (int id : new int[] {R.id.guide_applicant, R.id.guide_condition, R.id.guide_deallimit, R.id.guide_according})
			assertFalse(text(nurse, id).equals(text(doctor, id)));
		// The nurse guide's publish date is shown as stored.
		assertEquals("2024-03-12", text(nurse, R.id.guide_publish));
		// the same department: its window hours serve both
		assertTrue(text(doctor, R.id.guide_dealwindow).contains("工作时间：工作日 9:00-12:00，13:00-17:00"));
		// window 0 is deleted: the numbers start with the next one
		assertEquals("0772-2801001、0772-2801021", text(doctor, R.id.guide_phone));
	}

	@Test
	public void hallGuideZoomsAndCalls() {
		HallGuideActivity a = start(HallGuideActivity.class, null);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager);
		// Three floor-plan pages; tapping page 1 opens the "scale" zoom fragment, and the back key
		// closes it and is reported as handled.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("scale"));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("scale"));
		a.findViewById(R.id.rl_tel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0772-12345", call.getData().toString());
	}

	@Test
	public void openGovernmentLoadsItsFirstPageThenMore() throws Exception {
		// Started with no extras, it loads 10 items; the footer tap loads the next 10.
		OpenGovernmentActivity a = start(OpenGovernmentActivity.class, null); // as the tab's foot row starts it
		XListView list = (XListView) a.findViewById(R.id.opengovernment_list);
		await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(10, list.getAdapter().getCount() - 2);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> list.getAdapter().getCount() - 2 == 20);
		// Position 11 is the eleventh item, zw011; its page address goes to WebActivity as "url".
		list.performItemClick(null, 11, 11);
		Intent web = next(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.base("wsbs") + "/open/page/zw011.html", web.getStringExtra("url"));
	}

	@Test
	public void appointmentWindowDateSlotBookingAndResult() throws Exception {
		// Booking needs a logged-in user, so the login comes before the windows screen.
		login("13800000001");
		GovernmentAppoActivity windows = start(GovernmentAppoActivity.class, null);
		ListView wl = (ListView) windows.findViewById(R.id.government_listview);
		await(() -> wl.getVisibility() == View.VISIBLE);
		assertEquals(3, wl.getAdapter().getCount());
		// Three windows; sorted by their order, W02 comes first and its code goes on to the dates
		// screen.
		wl.performItemClick(null, 0, 0); // sorted by order: 出入境业务窗口 first
		Intent toDates = next(windows);
		assertEquals("W02", toDates.getStringExtra("code"));

		LZAppoDateActivity dates = start(LZAppoDateActivity.class, toDates);
		ListView dl = (ListView) dates.findViewById(R.id.government_listview);
		await(() -> dl.getAdapter() != null);
		assertEquals(7, dl.getAdapter().getCount());
		// Days off come first in the list; the loop stops at the first working day, whose tap
		// passes the schedule reply (respCode 100) to the times screen.
		int workday = 0;
		while (((cn.com.evsaria.yun.entity.AppoDateInfo) dl.getAdapter().getItem(workday)).getIsWork() == 0)
			workday++;
		dl.performItemClick(null, workday, workday);
		Intent toTimes = next(dates);
		AppoResp resp = (AppoResp) toTimes.getSerializableExtra("response");
		assertEquals(100, resp.getRespCode());

		// a date with no statuses has nothing to book
		LZAppoTimeActivity none = start(LZAppoTimeActivity.class, new Intent(toTimes).putExtra("date", "2000-01-01"));
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
		assertEquals("暂无排班信息，无法预约", text(none, R.id.empty));

		LZAppoTimeActivity times = start(LZAppoTimeActivity.class, toTimes);
		ListView tl = (ListView) times.findViewById(R.id.government_listview);
		View slot = tl.getAdapter().getView(0, null, tl);
		// The first slot on the chosen day is still bookable.
		assertEquals("预约", ((Button) slot.findViewById(R.id.btn_appo)).getText().toString());
		slot.findViewById(R.id.btn_appo).performClick();
		// an answer that is not JSON is reported, not a crash
		server.route("index", "POST", "/page/appo/confirm", x -> x.text(200, "text/html", "<html>维护中</html>"));
		HttpClientContext.getInstance().setIndexURL(server.base("index") + "/page");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// With the base restored, the same slot is booked and the wait ends once the result screen
		// has been started.
		HttpClientContext.getInstance().setIndexURL(server.base("index"));
		slot.findViewById(R.id.btn_appo).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(times).peekNextStartedActivity() != null);
		Intent toResult = next(times);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		ConAppoRespData booked = (ConAppoRespData) toResult.getSerializableExtra("respData");
		// The booking comes back dated with the date the times screen was given.
		assertEquals(toTimes.getStringExtra("date"), booked.getDate());

		LZAppoResultActivity result = start(LZAppoResultActivity.class, toResult);
		assertEquals("出入境业务窗口", text(result, R.id.tv_appo_window));
		assertEquals("13800000001", text(result, R.id.tv_appo_phone));
		// The result screen shows the window and the phone, and its button opens the user's
		// appointment list.
		result.findViewById(R.id.btn_view_appo).performClick();
		assertEquals(LZAppoListNewActivity.class.getName(), next(result).getComponent().getClassName());
		// the booking is the user's, as my appointments lists it
		JsonArray all = server.state().list("appointments");
		JsonObject last = all.get(all.size() - 1).getAsJsonObject();
		// The server's newest appointment carries the code the result screen was given and the
		// user's phone.
		assertEquals(booked.getAppoCode(), last.get("code").getAsString());
		assertEquals("13800000001", last.get("phone").getAsString());
		// a slot with no status of its own is not bookable
		AppoResp noStatus = (AppoResp) toTimes.getSerializableExtra("response");
		for (java.util.List<cn.com.evsaria.yun.entity.AppoStatusItem> day : noStatus.getRespData().getStatus())
			day.removeIf(st -> st.getScheduleId().equals(noStatus.getRespData().getScheduleInfo().get(0).getScheduleId()));
		LZAppoTimeActivity unknown = start(LZAppoTimeActivity.class, new Intent(toTimes).putExtra("response", noStatus));
		ListView ul = (ListView) unknown.findViewById(R.id.government_listview);
		assertEquals("约满", ((Button) ul.getAdapter().getView(0, null, ul).findViewById(R.id.btn_appo)).getText().toString());
	}

	@Test
	public void letterBoxFilterPagingDetailAndFavourite() throws Exception {
		login("13800000001");
		LZMayorBoxActivity box = start(LZMayorBoxActivity.class, null);
		XListView list = (XListView) box.findViewById(R.id.mayor_box_listview);
		await(() -> list.getAdapter().getCount() - 2 == 10);
		// a load-more that fails stops, and the next one asks the same page
		HttpClientContext.getInstance().setIndexURL(server.base("index") + "/offline");
		list.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.INVISIBLE);
		HttpClientContext.getInstance().setIndexURL(server.base("index"));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> list.getAdapter().getCount() - 2 == 13);
		// type filter 投诉 (array index 3 → msgType "2")
		((LZMySpinner) box.findViewById(R.id.spinner_type)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> list.getAdapter().getCount() - 2 == 3);
		// Under the 投诉 filter there are 3 letters; position 2 is 投诉出租车拒载, not yet a favourite.
		list.performItemClick(null, 2, 2);
		Intent toDetail = next(box);
		MayorLetterItem letter = (MayorLetterItem) toDetail.getSerializableExtra("letter");
		assertEquals("投诉出租车拒载", letter.getMsgTitle());
		assertFalse(toDetail.getBooleanExtra("isFavour", true));

		LZLetterDetailActivity detail = start(LZLetterDetailActivity.class, toDetail);
		// The detail shows the favourite control; storing a favourite sets result 22 on back,
		// removing one sets 21.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.image_favour).getVisibility());
		detail.findViewById(R.id.image_favour).performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.tv_back).performClick();
		assertEquals(22, shadowOf(detail).getResultCode());
		// the list keeps the favourite the detail answered: the letter opens again as favourite
		shadowOf(box).receiveResult(toDetail, 22, null);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(null, 2, 2);
		toDetail = next(box);
		assertTrue(toDetail.getBooleanExtra("isFavour", false));
		detail = start(LZLetterDetailActivity.class, toDetail);
		detail.findViewById(R.id.image_favour).performClick();
		await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.tv_back).performClick();
		assertEquals(21, shadowOf(detail).getResultCode());
	}

	@Test
	public void writingALetterNeedsTitleContentAndType() throws Exception {
		login("13800000001");
		LZWriteLetterActivity a = start(LZWriteLetterActivity.class, null);
		Button submit = (Button) a.findViewById(R.id.btn_letter_submit);
		((EditText) a.findViewById(R.id.et_letter_title)).setText("建议增设停车位");
		submit.performClick();
		// The title alone is not enough: the content is checked first, then the letter type.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_letter_content)).setText("市民中心周边停车难。");
		submit.performClick();
		assertEquals("请选择信件类型", ShadowToast.getTextOfLatestToast());
		((LZMySpinner) a.findViewById(R.id.spinner_letter_type)).setSelection(2); // 建议 → "1"
		shadowOf(Looper.getMainLooper()).idle();
		submit.performClick();
		// A complete letter is submitted and the screen finishes, with the type "1" and the user's
		// phone stored.
		await(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonArray letters = server.state().list("letters");
		JsonObject mine = letters.get(letters.size() - 1).getAsJsonObject();
		assertEquals("建议增设停车位", mine.get("msgTitle").getAsString());
		assertEquals("1", mine.get("msgType").getAsString());
		assertEquals("13800000001", mine.get("phone").getAsString());
	}
}
