/*
 * Opens the person centre's activities through Screens for the user logged in by setUp and checks
 * what they show against the replacement server, which some tests seed straight into its state
 * lists. Loading is asynchronous, so each step waits with TestBackend.await on a visible effect,
 * such as a view turning visible or an adapter count. A network failure is made by pointing the
 * index or yun base URL at an /offline path and putting it back afterwards. Navigation is checked
 * through the next started intent, and results are fed back with receiveResult; tearDown closes
 * all screens before stopping the server.
 */
package cn.com.evsaria.yun.personal;

import static cn.com.evsaria.yun.personal.Screens.click;
import static cn.com.evsaria.yun.personal.Screens.next;
import static cn.com.evsaria.yun.personal.Screens.text;
import static cn.com.evsaria.yun.personal.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioButton;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.CollectLetterRequest;
import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.entity.RespBase;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import cn.com.evsaria.yun.util.SharedKit;
import cn.obvomex.expand.view.SwipeMenuXListView;
import stubserver.ReplacementServer;

/** The person centre's data screens for a logged-in user, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataScreensTest {

	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		// The server has to be running before the login, which goes through it.
		server = Screens.start();
		Screens.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		Screens.closeAll();
		server.stop();
	}

	@Test
	public void billCardsByKindOpenTheirDetailTabs() throws Exception {
		LZMyBillActivity bills = Screens.open(LZMyBillActivity.class, null);
		ListView list = (ListView) bills.findViewById(R.id.listview);
		// The list turns visible only after the bills have loaded, so that is the thing to wait
		// on.
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("water, fund, medical, gas", 4, list.getAdapter().getCount());
		// The first row is the water kind: its pager holds two cards, one per account, with one
		// dot per card.
		View row = list.getAdapter().getView(0, null, list);
		ViewPager cards = (ViewPager) row.findViewById(R.id.viewpager);
		assertEquals(2, cards.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.layout_dots)).getChildCount());
		// instantiateItem builds the card view directly. Clicking it starts the detail screen with
		// subType 0.
		View card = (View) cards.getAdapter().instantiateItem(cards, 0);
		assertEquals("水费账单1", text(card, R.id.tv_card_title));
		card.performClick();
		Intent detail = next(bills);
		assertEquals(0, detail.getIntExtra("subType", -1));
		LZBillDetailActivity d = Screens.open(LZBillDetailActivity.class, detail);
		ViewPager pages = (ViewPager) d.findViewById(R.id.nav_container);
		TestBackend.await(() -> pages.getVisibility() == View.VISIBLE);
		RadioGroup tabs = (RadioGroup) d.findViewById(R.id.nav_tabbar);
		// One tab per account, titled 水费账单 with its number; clicking tab 1 moves the pager to page
		// 1.
		assertEquals(2, tabs.getChildCount());
		assertEquals("水费账单2", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		assertEquals(2, pages.getAdapter().getCount());
		ListView first = (ListView) pages.getAdapter().instantiateItem(pages, 0);
		assertEquals("two months of account W0001", 2, first.getAdapter().getCount());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pages.getCurrentItem());
	}

	/** A page favourite (type 2) of the logged-in user, stored on the server; a null body is left out. */
	private void addFavourite(String id, String title, String body) {
		JsonObject f = new JsonObject();
		f.addProperty("COLLECTION_ID", id);
		f.addProperty("COLLECTION_TYPE", "2");
		f.addProperty("COLLECTION_TITLE", title);
		if (body != null)
			f.addProperty("COLLECTION_BODY", body);
		f.addProperty("USER_ACCOUNT", "13800000001");
		// Goes straight into the server's favourites list, bypassing the HTTP call, so the test
		// picks the ids; the list shows the last one added first.
		server.state().list("favourites").add(f);
	}

	/**
	 * Reads a TextView inside a given view; activity-level reads call Screens.text by its class
	 * name.
	 */
	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aSessionTheServerDoesNotKnowIsRefused() throws Exception {
		// A session the server does not know: the screen shows its load-failure text in the empty
		// view, not the network message.
		SharedKit.setUUID(RuntimeEnvironment.getApplication(), "nosuchsession");
		LZMyBillActivity bills = Screens.open(LZMyBillActivity.class, null);
		View empty = bills.findViewById(R.id.empty);
		TestBackend.await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("获取账单信息失败，请稍后重试", Screens.text(bills, R.id.empty));
	}

	@Test
	public void billsAndFavouritesLostOnTheNetworkAreLoadedAgainOnATap() throws Exception {
		// Bills load from the index base and favourites from the yun base, so both are pointed
		// offline. TestBackend.point then restores all four bases before a tap on each empty view
		// loads again.
		addFavourite("1", "页面", null);
		HttpClientContext.getInstance().setIndexURL(server.base("index") + "/offline");
		HttpClientContext.getInstance().setYunUrl(server.base("yun") + "/offline");
		LZMyBillActivity bills = Screens.open(LZMyBillActivity.class, null);
		MyCollectActivity favourites = Screens.open(MyCollectActivity.class, null);
		TestBackend.await(() -> bills.findViewById(R.id.empty).getVisibility() == View.VISIBLE
				&& favourites.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("网络异常，点击重试", Screens.text(bills, R.id.empty));
		TestBackend.point(RuntimeEnvironment.getApplication(), server.base("index"), server.base("wsbs"), server.base("push"), server.base("yun"));
		bills.findViewById(R.id.empty).performClick();
		favourites.findViewById(R.id.empty).performClick();
		ListView list = (ListView) favourites.findViewById(R.id.list_collect);
		TestBackend.await(() -> bills.findViewById(R.id.listview).getVisibility() == View.VISIBLE
				&& list.getVisibility() == View.VISIBLE);
		// Header and footer views are subtracted so only data rows are counted, here the one
		// favourite.
		assertEquals("the first page", 1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void aMessageReadStaysRead() throws Exception {
		LZMessageActivity messages = Screens.open(LZMessageActivity.class, null);
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		// Three seeded messages. Row 0 is the newest, which is entry 2 of the server's messages
		// list, and opening it marks that entry read.
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		Intent read = next(messages);
		LZViewMessageActivity view = Screens.open(LZViewMessageActivity.class, read);
		assertEquals("医院挂号预约成功", Screens.text(view, R.id.tv_message_title));
		TestBackend.await(() -> server.state().list("messages").get(2).getAsJsonObject().get("status").getAsInt() == 1);
		// Even a cancelled result leaves the row shown as read, so the list keeps the read status
		// itself.
		shadowOf(messages).receiveResult(read, Activity.RESULT_CANCELED, null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("the row no longer shows the unread dot", View.GONE, row.findViewById(R.id.tip_message_unread).getVisibility());
	}

	@Test
	public void aCancelledBookingLeavesTheList() throws Exception {
		LZAppoListNewActivity appos = Screens.open(LZAppoListNewActivity.class, null);
		ViewPager pager = (ViewPager) appos.findViewById(R.id.viewpager);
		TestBackend.await(() -> pager.getAdapter() != null);
		ListView hospital = (ListView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.listview);
		assertEquals(2, hospital.getAdapter().getCount() - hospital.getHeaderViewsCount() - hospital.getFooterViewsCount());
		hospital.performItemClick(null, 1, 0);
		Intent detail = next(appos);
		LZAppoDetailActivity d = Screens.open(LZAppoDetailActivity.class, detail);
		assertEquals("取消预约", Screens.text(d, R.id.btn_appo_oper));
		// The confirm dialog's positive button sends the cancel. The detail screen finishes with
		// the toast 取消成功 and result code 0x23.
		click(d.getWindow().getDecorView(), R.id.btn_appo_oper);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(d::isFinishing);
		assertEquals("取消成功", toast());
		assertEquals(0x23, shadowOf(d).getResultCode());
		// Passing that code back makes the list screen reload: the hospital tab drops to one row
		// and the pager still has two tabs.
		shadowOf(appos).receiveResult(detail, 0x23, null);
		TestBackend.await(() -> {
			ListView l = (ListView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.listview);
			return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 1;
		});
		assertEquals("the reload keeps one page a tab", 2, pager.getAdapter().getCount());
	}

	@Test
	public void myLettersShowWhatIWroteAndAnUnfavouritedLetterLeaves() throws Exception {
		CollectLetterRequest c = new CollectLetterRequest();
		c.setCode("L0002");
		// L0002 is made a favourite over HTTP before the screen opens, so the favourites tab loads
		// one letter.
		Replies.call(RespBase.class, h -> Replies.http().collectLetter(SharedKit.getUUID(RuntimeEnvironment.getApplication()), true, c, h));
		LZMyLetterActivity letters = Screens.open(LZMyLetterActivity.class, null);
		TestBackend.await(() -> letters.personAdapter.getCount() == 1);
		View row = letters.personAdapter.getView(0, null, null);
		assertEquals("XX2026110014", text(row, R.id.tv_letter_code));
		TestBackend.await(() -> letters.collectAdapter.getCount() == 1);
		ViewPager pager = (ViewPager) letters.findViewById(R.id.viewpager);
		((ListView) pager.getAdapter().instantiateItem(pager, 1)).performItemClick(null, 1, 0);
		Intent detail = next(letters);
		assertTrue(detail.getBooleanExtra("isFavour", false));
		Replies.call(RespBase.class, h -> Replies.http().collectLetter(SharedKit.getUUID(RuntimeEnvironment.getApplication()), false, c, h));
		// The letter is unfavourited on the server first, and result 21 then makes the screen
		// reload its favourites down to none.
		shadowOf(letters).receiveResult(detail, 21, null);
		TestBackend.await(() -> letters.collectAdapter.getCount() == 0);
	}

	@Test
	public void aFailedLoadMoreOfLettersStopsAndTheNextBringsTheSamePage() throws Exception {
		// Eleven letters with codes M10 to M20 are added for the user, and each is also added to
		// the favourites, so both tabs start with a full page of 10.
		for (int i = 10; i < 21; i++) {
			JsonObject l = new JsonObject();
			l.addProperty("msgCode", "M" + i);
			l.addProperty("msgTitle", "来信" + i);
			l.addProperty("sentTime", "2026-10-" + i + " 09:00");
			l.addProperty("phone", "13800000001");
			server.state().list("letters").add(l);
			JsonObject f = new JsonObject();
			f.addProperty("phone", "13800000001");
			f.addProperty("code", "M" + i);
			server.state().list("letter_favourites").add(f);
		}
		LZMyLetterActivity letters = Screens.open(LZMyLetterActivity.class, null);
		TestBackend.await(() -> letters.personAdapter.getCount() == 10 && letters.collectAdapter.getCount() == 10);
		ViewPager pager = (ViewPager) letters.findViewById(R.id.viewpager);
		int[] all = { 12, 11 }; // mine: 11 and the one from letters.json; favourites: 11
		for (int tab = 0; tab < 2; tab++) {
			ListView list = (ListView) pager.getAdapter().instantiateItem(pager, tab);
			View more = list.findViewById(R.id.xlistview_footer_content);
			// The first load-more fails offline, and the progress bar turning invisible marks its
			// end. The retry online then brings the rest: 12 minus 10 gives 2 more on my letters
			// and 1 on favourites.
			HttpClientContext.getInstance().setIndexURL(server.base("index") + "/offline");
			more.performClick();
			TestBackend.await(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.INVISIBLE);
			HttpClientContext.getInstance().setIndexURL(server.base("index"));
			more.performClick();
			int shown = all[tab];
			TestBackend.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == shown);
		}
	}

	@Test
	public void favouritesComeTenAPageAndAnEmptyNextPageKeepsTheList() throws Exception {
		// Exactly 10 favourites fill page 1, so the footer offers more.
		for (int i = 1; i <= 10; i++)
			addFavourite(String.valueOf(i), "页面" + i, "http://127.0.0.1/page" + i);
		MyCollectActivity favourites = Screens.open(MyCollectActivity.class, null);
		SwipeMenuXListView list = (SwipeMenuXListView) favourites.findViewById(R.id.list_collect);
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals("a full page offers more", View.VISIBLE, more.getVisibility());
		// The failed load-more shows the network toast and keeps the list. The retry gets an empty
		// page 2, which hides the footer and keeps the same 10 rows.
		HttpClientContext.getInstance().setYunUrl(server.base("yun") + "/offline");
		more.performClick();
		TestBackend.await(() -> "网络异常，请检查您的网络设置".equals(toast()));
		assertEquals("a failed load-more keeps the list", View.VISIBLE, list.getVisibility());
		HttpClientContext.getInstance().setYunUrl(server.base("yun"));
		more.performClick();
		TestBackend.await(() -> more.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void aSwipedMenuStaysOpenToDeleteAndTheSearchKeepsMatchingTitles() throws Exception {
		// newest first: 天气预报, 医院挂号, 公交线路查询, 页面8..页面1, then 公交卡充值 on page 2
		List<String> titles = new ArrayList<>(List.of("公交卡充值"));
		for (int i = 1; i <= 8; i++)
			titles.add("页面" + i);
		titles.addAll(List.of("公交线路查询", "医院挂号", "天气预报"));
		// Ids run from 1 in list order, so the last title added is listed first and 公交卡充值 falls to
		// page 2.
		for (int i = 0; i < titles.size(); i++)
			addFavourite(String.valueOf(i + 1), titles.get(i), "http://127.0.0.1/page" + i);
		MyCollectActivity favourites = Screens.open(MyCollectActivity.class, null);
		SwipeMenuXListView list = (SwipeMenuXListView) favourites.findViewById(R.id.list_collect);
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
		Screens.idle();
		// a leftward swipe on the row of 医院挂号 (data position 1)
		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		// The swipe starts 10 pixels from the right edge and moves 100 then 200 pixels left,
		// staying there for the up event. Events are 50 ms apart.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x - 100 * Math.min(i, 2), y, 0));
		assertTrue(row.isOpen());
		// the next page comes in and the rows are bound again, each to its own position
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Page 2 brings the 12th row.
		TestBackend.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
		Screens.idle();
		assertTrue("the menu stays open", row.isOpen());
		((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick(); // 删除
		// Deleting 医院挂号 leaves 11 on the server.
		TestBackend.await(() -> server.state().list("favourites").size() == 11);
		assertFalse(server.state().list("favourites").toString().contains("医院挂号"));
		EditText search = (EditText) favourites.findViewById(R.id.edt_search);
		// A search action on 公交 keeps the two titles starting with it, 公交线路查询 and 公交卡充值.
		search.setText("公交");
		shadowOf(favourites).setCurrentFocus(search);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListAdapter shown = list.getAdapter();
		assertEquals(2, shown.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		for (int i = 0; i < 2; i++)
			assertTrue(((MyCollectItem) shown.getItem(list.getHeaderViewsCount() + i)).getCOLLECTION_TITLE().startsWith("公交"));
	}

	@Test
	public void aFavouriteSavedOfflineIsUploadedThenDeleted() throws Exception {
		MyCollectItem offline = new MyCollectItem();
		offline.setCOLLECTION_TYPE("1");
		offline.setCOLLECTION_TITLE("户籍办理");
		offline.setCOLLECTION_ATTR("{\"APPROVE_ITEM\":\"A7\"}");
		offline.setCOLLECTION_BODY("A7");
		CollectDao dao = new CollectDao(RuntimeEnvironment.getApplication(), "EVSARIA_YUN");
		// An approval favourite stored only locally, pending upload. Opening the screen uploads it
		// before the list is shown, so the store marks it uploaded and the server holds its title.
		dao.addCollect(offline, 0, "A7");
		MyCollectActivity favourites = Screens.open(MyCollectActivity.class, null);
		SwipeMenuXListView list = (SwipeMenuXListView) favourites.findViewById(R.id.list_collect);
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
		assertTrue(dao.isUpload("A7"));
		assertEquals("户籍办理", server.state().list("favourites").get(0).getAsJsonObject().get("COLLECTION_TITLE").getAsString());
		Screens.idle();
		// Opens the menu of data row 0; the menu's second button is 删除.
		list.smoothOpenMenu(0);
		ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
		// The delete empties the server list, shows the empty text and the toast 已取消收藏, and
		// removes the local row too.
		TestBackend.await(() -> server.state().list("favourites").size() == 0);
		TestBackend.await(() -> "您暂未收藏任何数据".equals(Screens.text(favourites, R.id.empty)));
		assertEquals("已取消收藏", toast());
		assertTrue(!dao.isCollect("A7"));
	}
}
