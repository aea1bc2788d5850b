/*
 * Calls HttpClientContext's person-centre requests through Replies.call, which returns the decoded
 * reply, and checks them against the replacement server's seeded state. setUp logs in the first
 * account and keeps its session uuid, which most calls pass. Some tests also log in a second
 * account to check that one user cannot see or change another's data. Tests change server state
 * (read a message, cancel a booking, write a letter, add a favourite) and read it back within the
 * same test; the server is started in setUp and stopped in tearDown.
 */
package cn.com.evsaria.yun.personal;

import static cn.com.evsaria.yun.personal.Replies.call;
import static cn.com.evsaria.yun.personal.Replies.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.evsaria.yun.entity.BillItem;
import cn.com.evsaria.yun.entity.CancelAppoResp;
import cn.com.evsaria.yun.entity.CollectLetterRequest;
import cn.com.evsaria.yun.entity.LZBillResp;
import cn.com.evsaria.yun.entity.LoginResp;
import cn.com.evsaria.yun.entity.MayorLetterRequest;
import cn.com.evsaria.yun.entity.MessageResp;
import cn.com.evsaria.yun.entity.MyAppo;
import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.entity.MyCollectResp;
import cn.com.evsaria.yun.entity.MyLetterResp;
import cn.com.evsaria.yun.entity.RespBase;
import cn.com.evsaria.yun.entity.WriteLetterRequest;
import cn.com.evsaria.yun.net.TestBackend;
import stubserver.ReplacementServer;

/** The person centre's data calls of HttpClientContext against the replacement server's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalApiTest {

	private ReplacementServer server;
	private String uuid;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start(RuntimeEnvironment.getApplication());
		// The uuid in the login reply identifies the session for the calls that follow.
		uuid = call(LoginResp.class, h -> http().LZLogin("13800000001", "123456", 0, h)).getRespData().getUuid();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void billsAreGroupedByKindWithTheirDetails() throws Exception {
		List<List<BillItem>> groups = call(LZBillResp.class, h -> http().getMyBillList(uuid, h)).getRespData();
		// Groups come in this subType order, one list per kind, so group i holds only bills of
		// kinds[i].
		int[] kinds = { 0, 1, 5, 7 };
		assertEquals(kinds.length, groups.size());
		for (int i = 0; i < kinds.length; i++)
			for (BillItem b : groups.get(i))
				assertEquals(kinds[i], b.getSubType());
		assertEquals("two water accounts", 2, groups.get(0).size());
		// Decoded as a plain Map, so Gson gives numbers as Double, hence 1.0 for subType.
		Map<?, ?> detail = call(Map.class, h -> http().getLZBillDetailList(uuid, "F0001", h));
		assertEquals(1.0, ((Map<?, ?>) detail.get("respData")).get("subType"));
		assertEquals(2, ((List<?>) ((Map<?, ?>) detail.get("respData")).get("billList")).size());
		// respCode 102 marks a bill code that belongs to another user, and 101 an unknown session;
		// 100 is success, as in the read-message call below.
		assertEquals("another user's bill", 102, call(RespBase.class, h -> http().getLZBillDetailList(uuid, "R0001", h)).getRespCode());
		assertEquals("unknown session", 101, call(LZBillResp.class, h -> http().getMyBillList("nosuch", h)).getRespCode());
	}

	@Test
	public void readingAMessageIsKept() throws Exception {
		MessageResp list = call(MessageResp.class, h -> http().getLZMessaageList(uuid, h));
		// The list is newest first. M0003 has status 0 before the read and 1 after it; the read
		// call takes only the message code, no session.
		assertEquals("newest first", "M0003", list.getRespData().get(0).getCode());
		assertEquals(0, list.getRespData().get(0).getStatus());
		assertEquals(100, call(RespBase.class, h -> http().getLZReadMessage("M0003", h)).getRespCode());
		assertEquals(1, call(MessageResp.class, h -> http().getLZMessaageList(uuid, h)).getRespData().get(0).getStatus());
	}

	@Test
	public void cancellingABookingRemovesIt() throws Exception {
		MyAppo appo = call(MyAppo.class, h -> http().getMyAppointmentList(uuid, h));
		assertEquals(1, appo.getRespData().size());
		assertEquals(2, appo.getRespData().get(0).getAppoList().size());
		// cancelAppo reports its outcome in result: -3 for the booking labelled over, -1 for an
		// unknown code, -2 when the booking is another user's, and 1 on success.
		assertEquals("over", "-3", call(CancelAppoResp.class, h -> http().cancelAppo(uuid, "HA202611050002", h)).getRespData().getResult());
		assertEquals("-1", call(CancelAppoResp.class, h -> http().cancelAppo(uuid, "nosuch", h)).getRespData().getResult());
		String other = call(LoginResp.class, h -> http().LZLogin("13800000002", "654321", 0, h)).getRespData().getUuid();
		assertEquals("-2", call(CancelAppoResp.class, h -> http().cancelAppo(other, "HA202612200001", h)).getRespData().getResult());
		assertEquals("1", call(CancelAppoResp.class, h -> http().cancelAppo(uuid, "HA202612200001", h)).getRespData().getResult());
		appo = call(MyAppo.class, h -> http().getMyAppointmentList(uuid, h));
		// The cancelled booking leaves its group with one of its two appointments.
		assertEquals(1, appo.getRespData().get(0).getAppoList().size());
		// The second user's groups hold no appointments, so none are returned at all.
		assertEquals("empty groups are left out", 0, call(MyAppo.class, h -> http().getMyAppointmentList(other, h)).getRespData().size());
	}

	@Test
	public void myLettersAndFavouriteLettersComeInPages() throws Exception {
		String other = call(LoginResp.class, h -> http().LZLogin("13800000002", "654321", 0, h)).getRespData().getUuid();
		// The seeded total is read first so the counts below hold for any seed between 9 and 19
		// letters. For example, 11 seeded gives a total of 12: 10 on page 1 and 2 on page 2.
		int seeded = call(MyLetterResp.class, h -> http().getPersonalLetter(other, request(1), h)).getRespData().getTotal();
		WriteLetterRequest w = new WriteLetterRequest();
		w.setMsgTitle("路灯不亮");
		w.setMsgCont("小区门口路灯坏了");
		w.setMsgType("1");
		w.setMsgSource("1");
		w.setMsgBelong("0");
		assertEquals(100, call(RespBase.class, h -> http().writeLetter(other, w, h)).getRespCode());
		MyLetterResp page1 = call(MyLetterResp.class, h -> http().getPersonalLetter(other, request(1), h));
		assertEquals(seeded + 1, page1.getRespData().getTotal());
		assertEquals(10, page1.getRespData().getLetterList().size());
		assertEquals("newest first", "路灯不亮", page1.getRespData().getLetterList().get(0).getMsgTitle());
		assertEquals(seeded + 1 - 10, call(MyLetterResp.class, h -> http().getPersonalLetter(other, request(2), h)).getRespData().getLetterList().size());
		CollectLetterRequest c = new CollectLetterRequest();
		c.setCode("L0002");
		// true makes L0002 a favourite of the first user and false removes it; the favourites list
		// is paged like the user's own letters.
		call(RespBase.class, h -> http().collectLetter(uuid, true, c, h));
		MyLetterResp favs = call(MyLetterResp.class, h -> http().getCollectLetter(uuid, request(1), h));
		assertEquals(1, favs.getRespData().getTotal());
		assertEquals("L0002", favs.getRespData().getLetterList().get(0).getMsgCode());
		call(RespBase.class, h -> http().collectLetter(uuid, false, c, h));
		assertEquals(0, call(MyLetterResp.class, h -> http().getCollectLetter(uuid, request(1), h)).getRespData().getTotal());
	}

	/**
	 * Page numbers start at 1 and are sent as strings with 10 rows per page; the source and belong
	 * values match the letter written above.
	 */
	private MayorLetterRequest request(int page) {
		MayorLetterRequest r = new MayorLetterRequest();
		r.setPage(String.valueOf(page));
		r.setRows("10");
		r.setMsgSource("1");
		r.setMsgBelong("0");
		return r;
	}

	@Test
	public void favouritesArePagedAndDeleted() throws Exception {
		// Eleven page favourites are posted. The 11th is posted twice: the repeat fails with
		// exists 1.0 and returns the existing collection_id.
		for (int i = 1; i <= 11; i++) {
			MyCollectItem item = new MyCollectItem();
			item.setCOLLECTION_TYPE("2");
			item.setCOLLECTION_TITLE("页面" + i);
			item.setCOLLECTION_BODY("http://127.0.0.1/page" + i);
			item.setCOLLECTION_ATTR("");
			item.setUSER_ACCOUNT("13800000001");
			Map<?, ?> r = call(Map.class, h -> http().collect(item, h));
			assertEquals(true, r.get("success"));
			if (i == 11) {
				Map<?, ?> again = call(Map.class, h -> http().collect(item, h));
				assertEquals(false, again.get("success"));
				assertEquals(1.0, again.get("exists"));
				assertEquals(r.get("collection_id"), again.get("collection_id"));
			}
		}
		// Page 1 has 10 rows, newest first, and page 2 has the one left. Deleting the newest then
		// empties page 2, because the 10 that remain fit on page 1.
		MyCollectResp page1 = call(MyCollectResp.class, h -> http().getCollectItem("13800000001", 10, 1, h));
		assertEquals(200, page1.getStatus());
		assertEquals(10, page1.getRows().size());
		assertEquals("newest first", "页面11", page1.getRows().get(0).getCOLLECTION_TITLE());
		assertEquals(1, call(MyCollectResp.class, h -> http().getCollectItem("13800000001", 10, 2, h)).getRows().size());
		String id = page1.getRows().get(0).getCOLLECTION_ID();
		assertEquals(true, call(Map.class, h -> http().deleteCollectItem(id, h)).get("success"));
		// A second delete of the same id reports success false.
		assertFalse((Boolean) call(Map.class, h -> http().deleteCollectItem(id, h)).get("success"));
		assertEquals(0, call(MyCollectResp.class, h -> http().getCollectItem("13800000001", 10, 2, h)).getRows().size());
		// The second account has no favourites of its own.
		assertTrue(call(MyCollectResp.class, h -> http().getCollectItem("13800000002", 10, 1, h)).getRows().isEmpty());
	}
}
