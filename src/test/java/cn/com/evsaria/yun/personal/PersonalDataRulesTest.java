/*
 * Checks without the server the local rules the personal-data screens rest on: the bill cards per
 * kind from CardItemUtil, the detail pages BillItemShowView builds, the message and appointment
 * adapters, and the SQLite stores CollectDao and StringDao. Inputs are built with Gson from JSON
 * strings, so only the named fields are set, and results are read back through each class's own
 * methods.
 */
package cn.com.evsaria.yun.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZAppoListAdapter;
import cn.com.evsaria.yun.adapter.LZMessageListAdapter;
import cn.com.evsaria.yun.entity.BillItem;
import cn.com.evsaria.yun.entity.MessageItem;
import cn.com.evsaria.yun.entity.MyAppoItem;
import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.entity.WaterBillItem;
import cn.com.evsaria.yun.personal.util.BillItemShowView;
import cn.com.evsaria.yun.personal.util.CardItem;
import cn.com.evsaria.yun.personal.util.CardItemUtil;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import cn.com.evsaria.yun.sqlitedo.CollectDaoEntity;
import cn.com.evsaria.yun.sqlitedo.StringDao;

/** The rules the personal-data screens rest on: bill kinds and cards, messages, local stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalDataRulesTest {

	/**
	 * Robolectric's application context, used both to build views and to open the stores.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Gson gson = new Gson();

	@Test
	public void billKindsHaveCardsWhoseTitlesMatchTheDetailTabs() {
		// The index is the bill kind. A null entry marks a kind without a card, here 4; kind 8,
		// past the end, has none either.
		String[] titles = { "水费账单", "公积金账单", "住房补贴", "贷款账单", null, "医保账单", "养老账单", "燃气账单" };
		for (int kind = 0; kind < titles.length; kind++) {
			CardItem card = CardItemUtil.getCardItem(kind);
			if (titles[kind] == null) {
				assertNull(card);
				continue;
			}
			assertEquals(titles[kind], card.getTitle());
			// Comparing with an ordered list checks that the keys come back in the order key1 to
			// key5.
			assertEquals(Arrays.asList("key1", "key2", "key3", "key4", "key5"), new ArrayList<String>(card.getKeys().keySet()));
			// Five keys need ten styles, one for each label and one for each value.
			assertEquals("a style for each label and value", 2 * card.getKeys().size(), card.getStyleList().size());
		}
		assertNull(CardItemUtil.getCardItem(8));
	}

	@Test
	public void billDetailPagesHaveOneCardPerPeriodTitledByThePeriod() {
		// Two water accounts of kind 0. details is parallel to bills: entry i holds the periods of
		// bill i, two months for W1 and one for W2.
		List<BillItem> bills = Arrays.asList(gson.fromJson("{\"subType\":0,\"code\":\"W1\"}", BillItem.class),
				gson.fromJson("{\"subType\":0,\"code\":\"W2\"}", BillItem.class));
		List<List<Object>> details = new ArrayList<List<Object>>();
		details.add(Arrays.<Object>asList(water("2015-05", "12.50"), water("2015-04", "10.00")));
		details.add(Arrays.<Object>asList(water("2015-05", "8.00")));
		List<View> pages = BillItemShowView.getBillDetailViews(ctx, bills, details, 0);
		assertEquals(2, pages.size());
		ListView first = (ListView) pages.get(0);
		assertEquals(2, first.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		List<String> lines = (List<String>) first.getAdapter().getItem(0);
		// Each card's first line is the date label with its period and its last is the amount
		// label with its value.
		assertEquals("账单日期：2015-05", lines.get(0));
		assertEquals("金额：12.50", lines.get(lines.size() - 1));
		assertEquals(1, ((ListView) pages.get(1)).getAdapter().getCount());
	}

	private WaterBillItem water(String date, String amount) {
		return gson.fromJson("{\"billDate\":\"" + date + "\",\"billAmount\":\"" + amount + "\"}", WaterBillItem.class);
	}

	@Test
	public void aMessageIsListedOnceAndMarkedRead() {
		List<MessageItem> data = new ArrayList<MessageItem>();
		LZMessageListAdapter adapter = new LZMessageListAdapter(ctx, data);
		adapter.addData(gson.fromJson("{\"code\":\"M1\",\"title\":\"a\",\"status\":0}", MessageItem.class));
		// Same code M1 with another title is not added again, so the code alone decides a
		// duplicate.
		adapter.addData(gson.fromJson("{\"code\":\"M1\",\"title\":\"a again\",\"status\":0}", MessageItem.class));
		assertEquals(1, adapter.getCount());
		// setRead writes status 1 into the very list passed to the constructor, so the adapter
		// works on the caller's list.
		adapter.setRead(0);
		assertEquals(1, data.get(0).getStatus());
	}

	@Test
	public void anAppointmentRowIsLabelledByTheGroupAboveIt() {
		// Integer rows are group headers and each is followed by its items: 0 heads the hospital
		// item and 1 the entry-exit item.
		List<Object> rows = new ArrayList<Object>(Arrays.asList(0, gson.fromJson("{\"appoWindow\":\"人民医院\"}", MyAppoItem.class),
				1, gson.fromJson("{\"appoWindow\":\"出入境\"}", MyAppoItem.class)));
		LZAppoListAdapter adapter = new LZAppoListAdapter(ctx, rows);
		// Binding every row in order leaves header 1 as the last one bound. Binding row 1 again
		// then checks that its label comes from header 0 above it, giving 预约医院.
		for (int i = 0; i < rows.size(); i++)
			adapter.getView(i, null, null);
		View hospital = adapter.getView(1, null, null); // bound again after the government header
		assertEquals("预约医院：", ((TextView) hospital.findViewById(R.id.tv_appointment_window_key)).getText().toString());
	}

	@Test
	public void localFavouritesWaitForUploadOnce() {
		CollectDao dao = new CollectDao(ctx, "EVSARIA_YUN");
		MyCollectItem item = gson.fromJson("{\"COLLECTION_TYPE\":\"1\",\"COLLECTION_TITLE\":\"户籍办理\",\"COLLECTION_ATTR\":\"{\\\"APPROVE_ITEM\\\":\\\"A7\\\"}\",\"COLLECTION_BODY\":\"A7\"}", MyCollectItem.class);
		dao.addCollect(item, 0, "A7");
		// Storing the same approval key a second time keeps a single pending row.
		dao.addCollect(item, 0, "A7");
		List<CollectDaoEntity> pending = dao.getUnUploadCollectItems();
		assertEquals("a stored approval item is not stored twice", 1, pending.size());
		assertEquals("户籍办理", pending.get(0).getItem().getCOLLECTION_TITLE());
		assertTrue(dao.isCollect("A7"));
		assertFalse(dao.isUpload("A7"));
		// Records server id 12 for A7 and marks it uploaded, which takes it out of the pending
		// list.
		dao.setUploadApproveItem("12", "A7");
		assertTrue(dao.isUpload("A7"));
		assertEquals("12", dao.getCollectItem("A7").getCOLLECTION_ID());
		assertEquals(0, dao.getUnUploadCollectItems().size());
		// Returns true when a row was removed and false once nothing is left.
		assertTrue(dao.deleteApproveItem("A7"));
		assertFalse(dao.isCollect("A7"));
		assertFalse("nothing left to delete", dao.deleteApproveItem("A7"));
	}

	@Test
	public void wifiLogIsKeptUntilDeleted() {
		StringDao dao = new StringDao(ctx, "EVSARIA_YUN");
		// An empty store gives an empty string. Entries are joined in insertion order with no
		// separator of the store's own, so only the callers' newlines split them.
		assertEquals("", dao.getAllLog());
		dao.insertLog("2015-06-01 09:00:00  connected\n");
		dao.insertLog("2015-06-01 09:01:00  portal ok\n");
		assertEquals("2015-06-01 09:00:00  connected\n2015-06-01 09:01:00  portal ok\n", dao.getAllLog());
		dao.deleteAllLog();
		assertEquals("", dao.getAllLog());
	}
}
