/*
 * Drives the government-area request methods of the shared HttpClientContext against a
 * ReplacementServer that TestBackend starts before each test and that is stopped after it. Every
 * request goes through call, which hands the request a TextHttpResponseHandler for the given
 * charset and blocks until the success or failure callback has stored a body. Guide replies are
 * parsed as GBK-decoded JSON, the open-government feed is parsed through XmlUtil, and appointment
 * and letter replies are parsed with Gson or JsonParser. Results are then checked against the
 * server's own records in server.state().
 */
package cn.com.evsaria.yun.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.com.evsaria.yun.entity.AppoResp;
import cn.com.evsaria.yun.entity.AppoStatusItem;
import cn.com.evsaria.yun.entity.CollectLetterRequest;
import cn.com.evsaria.yun.entity.MayorLetterItem;
import cn.com.evsaria.yun.entity.MayorLetterRequest;
import cn.com.evsaria.yun.entity.MayorLetterRespData;
import cn.com.evsaria.yun.entity.MayorLetterResp;
import cn.com.evsaria.yun.entity.OpenGovernmentResp;
import cn.com.evsaria.yun.entity.WriteLetterRequest;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.util.XmlUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** The government area's requests through HttpClientContext against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GovernmentApiTest {

	private ReplacementServer server;
	/**
	 * One client instance serves every test: the server is new per test, the client is not.
	 */
	private final HttpClientContext http = HttpClientContext.getInstance();

	@Before
	public void setUp() throws Exception {
		// Each test gets its own running server; tearDown stops it.
		server = TestBackend.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The reply body decoded in charset, as the screens' handlers do. */
	private String call(String charset, Consumer<AsyncHttpResponseHandler> request) throws Exception {
		// A one-element array lets the anonymous handler write the reply, since the lambda and
		// inner class may only capture effectively final locals.
		final String[] out = new String[1];
		request.accept(new TextHttpResponseHandler(charset) {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				out[0] = body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable t) {
				// A failure still sets a value, so the wait below ends: a 500 reply gives "FAILED
				// 500", which then fails whatever assertion reads it instead of hanging the test.
				out[0] = "FAILED " + status;
			}
		});
		// The handler is called asynchronously, so this polls until one of the two callbacks has
		// filled the slot.
		TestBackend.await(() -> out[0] != null);
		return out[0];
	}

	private JsonObject gbk(Consumer<AsyncHttpResponseHandler> request) throws Exception {
		// A body that is not a JSON object, such as a "FAILED 404" string, makes the parser throw
		// and the test fail.
		return JsonParser.parseString(call("GBK", request)).getAsJsonObject();
	}

	private static String name(JsonArray rows, int i) {
		return rows.get(i).getAsJsonObject().get("PROGRAM_NAME").getAsString();
	}

	@Test
	public void guideRepliesAreGbkAndPaged() throws Exception {
		// Category "11" has 12 rows, so 10 come on page 1 and 2 on page 2, giving total_pages 2.
		JsonObject p1 = gbk(h -> http.getLZItemList("11", 1, 3, h));
		assertEquals(2, p1.get("total_pages").getAsInt());
		assertEquals(10, p1.getAsJsonArray("result").size());
		assertEquals("户口迁入登记", name(p1.getAsJsonArray("result"), 0));
		JsonArray p2 = gbk(h -> http.getLZItemList("11", 2, 3, h)).getAsJsonArray("result");
		assertEquals(2, p2.size());
		// RN keeps counting across pages: the second row of page 2 is row 12.
		assertEquals(12, p2.get(1).getAsJsonObject().get("RN").getAsInt());
		// the same bytes read as UTF-8 lose the names: the body is GBK
		assertFalse(call("UTF-8", h -> http.getLZItemList("11", 1, 3, h)).contains("户口迁入登记"));
		// by department (flag 1), and the departments list
		JsonArray d03 = gbk(h -> http.getLZItemList("D03", 1, 1, h)).getAsJsonArray("result");
		assertEquals(6, d03.size());
		assertEquals("市市场监督管理局", d03.get(0).getAsJsonObject().get("UNIT_UNITENAME").getAsString());
		// getApproveList(2) returns the departments list, whose first entry has code D01.
		assertEquals("D01", gbk(h -> http.getApproveList(2, h)).getAsJsonArray("result").get(0)
				.getAsJsonObject().get("UNIT_CODE").getAsString());
		// search returns every match on one page
		JsonObject found = gbk(h -> http.getLZSearchProgramName("有限责任公司", h));
		assertEquals(1, found.get("total_pages").getAsInt());
		assertEquals(2, found.getAsJsonArray("result").size());
		// the detail skips deleted windows' phones; unknown ids and case numbers give {}
		JsonObject guide = gbk(h -> http.getLZCategoryItem("27370", h)).getAsJsonObject("result");
		assertEquals("护士变更注册", guide.get("programName").getAsString());
		assertEquals(3, guide.getAsJsonArray("apprProgramWindow").size());
		assertEquals(1, guide.getAsJsonArray("apprProgramWindow").get(1).getAsJsonObject().get("isDeleted").getAsInt());
		// An unknown id comes back as an empty result object rather than an error.
		assertEquals(0, gbk(h -> http.getLZCategoryItem("1", h)).getAsJsonObject("result").size());
		// The case-number lookup returns the item under "aci", here the same nurse registration as
		// guide 27370.
		JsonObject found2 = gbk(h -> http.getCategoryApprove("2026120100001", h)).getAsJsonObject("result");
		assertEquals("护士变更注册", found2.getAsJsonObject("aci").get("approve_item").getAsString());
		assertEquals(0, gbk(h -> http.getCategoryApprove("999", h)).getAsJsonObject("result").size());
	}

	@Test
	public void openGovernmentFeedParsesPageByPage() throws Exception {
		// Pages are counted from 0: pages 0 and 1 hold 10 items, page 2 holds 3, and page 3 is
		// empty.
		OpenGovernmentResp first = feed(0);
		assertEquals(3, first.getPages());
		assertEquals(10, first.getItems().size());
		String link = first.getItems().get(0).getLink();
		assertEquals(server.base("wsbs") + "/open/page/zw001.html", link);
		// The item's link resolves on the same server, fetched through the common client, and the
		// page it returns contains the item's title.
		assertTrue(call("UTF-8", h -> cn.com.evsaria.common.http.HttpClientContext.getInstance().get(link, h))
				.contains(first.getItems().get(0).getTitle()));
		assertEquals(3, feed(2).getItems().size());
		assertEquals(0, feed(3).getItems().size());
		try {
			// Non-feed XML makes readXml throw; reaching the fail line means the parser accepted
			// it.
			XmlUtil.readXml(new ByteArrayInputStream("<html/>".getBytes(StandardCharsets.UTF_8)));
			fail("not a feed");
		} catch (Exception expected) {
		}
	}

	private OpenGovernmentResp feed(int page) throws Exception {
		// The feed is read as UTF-8 text and turned back into bytes, because readXml takes a
		// stream.
		String xml = call("UTF-8", h -> http.getOpenGovernment(page, h));
		return XmlUtil.readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private AppoResp schedule(String window) throws Exception {
		return new Gson().fromJson(call("UTF-8", h -> http.getAppoList(window, h)), AppoResp.class);
	}

	/** The status of one slot on the first working day offered. */
	private AppoStatusItem firstWorkday(AppoResp r, String scheduleId) {
		// dateInfo and status are parallel lists: status.get(i) holds the slots of date i.
		for (int i = 0; i < r.getRespData().getDateInfo().size(); i++) {
			if (r.getRespData().getDateInfo().get(i).getIsWork() == 1) {
				for (AppoStatusItem s : r.getRespData().getStatus().get(i))
					if (s.getScheduleId().equals(scheduleId))
						return s;
			}
		}
		// Reached when no working day has a slot with that schedule id; a working day without it
		// is skipped, not treated as a failure.
		throw new AssertionError("no working day");
	}

	private int confirm(String uuid, String scheduleId, String date) throws Exception {
		return JsonParser.parseString(call("UTF-8", h -> http.confirmAppo(uuid, scheduleId, date, h)))
				.getAsJsonObject().get("respCode").getAsInt();
	}

	@Test
	public void slotStatusFollowsDateAndPlacesTaken() throws Exception {
		// W02 offers 7 dates with 3 slots each, every slot stamped with its day's dateShow.
		AppoResp r = schedule("W02");
		assertEquals(7, r.getRespData().getDateInfo().size());
		for (int i = 0; i < 7; i++) {
			List<AppoStatusItem> day = r.getRespData().getStatus().get(i);
			assertEquals(3, day.size());
			for (AppoStatusItem s : day) {
				assertEquals(r.getRespData().getDateInfo().get(i).getDateShow(), s.getDate());
				if (r.getRespData().getDateInfo().get(i).getIsWork() == 0) {
					assertEquals(0, s.getStatus());
					// On a non-working day every slot has status 0 and confirming it answers 103.
					assertEquals(103, confirm(server.state().login("13800000001"), s.getScheduleId(), s.getDate()));
				}
			}
		}
		AppoStatusItem slot = firstWorkday(r, "W02-1");
		assertEquals(1, slot.getStatus());
		String zhang = server.state().login("13800000001");
		// The codes seen here: 101 for an unknown uuid, 102 for a schedule of window W09, 100 for
		// the first booking, and 104 when the same user books the same slot again.
		assertEquals(101, confirm("nobody", "W02-1", slot.getDate()));
		assertEquals(102, confirm(zhang, "W09-1", slot.getDate()));
		assertEquals(100, confirm(zhang, "W02-1", slot.getDate()));
		assertEquals(104, confirm(zhang, "W02-1", slot.getDate()));
		// W02 has one place a slot: now full for everyone
		assertEquals(2, firstWorkday(schedule("W02"), "W02-1").getStatus());
		// A second user booking the full slot gets 103, the same code as a non-working day.
		assertEquals(103, confirm(server.state().login("13800000002"), "W02-1", slot.getDate()));
		JsonArray all = server.state().list("appointments");
		// The newest booking is the last entry in the server's appointments list.
		JsonObject booking = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("13800000001", booking.get("phone").getAsString());
		assertEquals(1, booking.get("appoType").getAsInt());
		assertEquals("出入境业务窗口", booking.get("appoWindow").getAsString());
		// my appointments list it in the government-centre group
		JsonArray groups = JsonParser.parseString(call("UTF-8", h -> http.getMyAppointmentList(zhang, h)))
				.getAsJsonObject().getAsJsonArray("respData");
		// The government-centre group is the last group in respData.
		JsonObject gov = groups.get(groups.size() - 1).getAsJsonObject();
		assertEquals(1, gov.get("appoType").getAsInt());
		assertEquals(booking.get("code"), gov.getAsJsonArray("appoList").get(0).getAsJsonObject().get("code"));
	}

	/**
	 * Fixed query: 10 rows, msgSource "1", msgBelong "0"; null type or keyword leaves that filter
	 * unset, and any respCode other than 100 fails the test here.
	 */
	private MayorLetterRespData letters(String uuid, String page, String type, String key) throws Exception {
		MayorLetterRequest q = new MayorLetterRequest();
		q.setPage(page);
		q.setRows("10");
		q.setKeyWord(key);
		q.setMsgSource("1");
		q.setMsgBelong("0");
		q.setMsgType(type);
		MayorLetterResp resp = new Gson().fromJson(call("UTF-8", h -> http.getMayorLetter(uuid, q, h)),
				MayorLetterResp.class);
		assertEquals(100, resp.getRespCode());
		return resp.getRespData();
	}

	private int respCode(String json) {
		return JsonParser.parseString(json).getAsJsonObject().get("respCode").getAsInt();
	}

	@Test
	public void letterBoxFiltersPagesAndFavourites() throws Exception {
		String uuid = server.state().login("13800000001");
		MayorLetterRespData p1 = letters(uuid, "1", null, "");
		// 13 answered letters: 10 on page 1 and 3 on page 2.
		assertEquals(13, p1.getTotal()); // the answered letters only
		assertEquals(10, p1.getLetterList().size());
		assertEquals("反映道路积水", p1.getLetterList().get(0).getMsgTitle()); // newest first
		assertEquals(3, letters(uuid, "2", null, "").getLetterList().size());
		// Type "2" narrows to 3 letters, and keyword "公交" to 1.
		assertEquals(3, letters(uuid, "1", "2", null).getTotal()); // 投诉
		assertEquals(1, letters(uuid, "1", null, "公交").getTotal());
		// favourite on and off
		CollectLetterRequest c = new CollectLetterRequest();
		c.setCode("L0007");
		assertEquals(100, respCode(call("UTF-8", h -> http.collectLetter(uuid, true, c, h))));
		// L0007 is the second letter of type "2", so its hasCollect shows whether the favourite
		// was stored.
		MayorLetterItem fav = letters(uuid, "1", "2", null).getLetterList().get(1);
		assertEquals("L0007", fav.getMsgCode());
		assertEquals(1, fav.getHasCollect());
		// Favourites belong to the user: another login still sees 0 for the same letter.
		assertEquals(0, letters(server.state().login("13800000002"), "1", "2", null).getLetterList().get(1).getHasCollect());
		assertEquals(100, respCode(call("UTF-8", h -> http.collectLetter(uuid, false, c, h))));
		assertEquals(0, letters(uuid, "1", "2", null).getLetterList().get(1).getHasCollect());
		// writing: title, content and type required; stored unanswered for its writer
		WriteLetterRequest w = new WriteLetterRequest();
		w.setMsgTitle("建议增加停车位");
		w.setMsgCont("市民中心停车难。");
		w.setMsgSource("1");
		w.setMsgBelong("0");
		// With no type set the server answers 102.
		assertEquals(102, respCode(call("UTF-8", h -> http.writeLetter(uuid, w, h))));
		w.setMsgType("1");
		// 101 is checked after the type is set, so it comes from the unknown uuid alone.
		assertEquals(101, respCode(call("UTF-8", h -> http.writeLetter("nobody", w, h))));
		assertEquals(100, respCode(call("UTF-8", h -> http.writeLetter(uuid, w, h))));
		JsonArray all = server.state().list("letters");
		JsonObject written = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("建议增加停车位", written.get("msgTitle").getAsString());
		assertEquals("13800000001", written.get("phone").getAsString());
		// The total stays 13 because the new letter is unanswered, but the writer's own list shows
		// it first.
		assertEquals(13, letters(uuid, "1", null, "").getTotal());
		MayorLetterRequest mine = new MayorLetterRequest();
		mine.setPage("1");
		mine.setRows("10");
		JsonObject myLetters = JsonParser.parseString(call("UTF-8", h -> http.getPersonalLetter(uuid, mine, h)))
				.getAsJsonObject().getAsJsonObject("respData");
		assertEquals("建议增加停车位", myLetters.getAsJsonArray("letterList").get(0).getAsJsonObject().get("msgTitle").getAsString());
	}
}
