/*
 * Drives CollectKit and its CollectDao store against the replacement server, which is started for
 * each test, and records the outcome of each asynchronous operation in two fields that the tests
 * poll. setUp sets the account, builds the store and the kit, and installs a listener: it writes
 * the operation type's name into done, or the failure message into failed. Each test clears the
 * field it has just checked before starting the next operation. The server side is read back with
 * a direct HTTP query for the same account.
 */
package cn.com.evsaria.yun.personal;

import static cn.com.evsaria.yun.personal.Replies.call;
import static cn.com.evsaria.yun.personal.Replies.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.entity.MyCollectResp;
import cn.com.evsaria.yun.kit.CollectKit;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import cn.com.evsaria.yun.util.SharedKit;
import stubserver.ReplacementServer;

/** The favourite service (CollectKit) with its local store, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectKitTest {

	/**
	 * Set into SharedKit in setUp and written into every built item; onServer queries this same
	 * account, so the two must agree.
	 */
	private static final String ACCOUNT = "13800000001";
	private Application app;
	private ReplacementServer server;
	private CollectDao dao;
	private CollectKit kit;
	/**
	 * Written by the listener and polled by await. A test must reset the one it checked to null
	 * before the next operation, or await returns at once on the stale value.
	 */
	private String done, failed;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestBackend.start(app);
		SharedKit.setAccount(app, ACCOUNT);
		dao = new CollectDao(app, "EVSARIA_YUN");
		kit = new CollectKit(app, dao);
		// The listener only records results. OperateType names such as ADD_COLLECT are what the
		// tests compare.
		kit.setOnCollectListener(new CollectKit.OnCollectListener() {
			@Override
			public void onComplete(CollectKit.OperateType t, MyCollectItem obj) {
				done = t.name();
			}

			@Override
			public void onFailure(CollectKit.OperateType t, String msg) {
				failed = msg;
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A non-null approveId becomes a JSON attribute with the key APPROVE_ITEM, as for approval
	 * items of type 1. A null one gives an empty attribute, as used for page favourites of type 2.
	 */
	private MyCollectItem item(String type, String approveId, String body) {
		MyCollectItem i = new MyCollectItem();
		i.setCOLLECTION_TYPE(type);
		i.setCOLLECTION_TITLE("收藏" + body);
		i.setCOLLECTION_ATTR(approveId == null ? "" : "{\"APPROVE_ITEM\":\"" + approveId + "\"}");
		i.setCOLLECTION_BODY(body);
		i.setUSER_ACCOUNT(ACCOUNT);
		return i;
	}

	private void await() throws Exception {
		// Returns on either field being set, so it waits for any outcome rather than a particular
		// one.
		TestBackend.await(() -> done != null || failed != null);
	}

	private int onServer() throws Exception {
		// Only page 1 of 10 rows is read, so the count is capped at 10; the tests stay well below
		// that.
		return call(MyCollectResp.class, h -> http().getCollectItem(ACCOUNT, 10, 1, h)).getRows().size();
	}

	@Test
	public void addingTwiceIsRefusedAndAnApprovalItemIsKeptLocally() throws Exception {
		kit.addCollect(item("2", null, "http://127.0.0.1/news/1"));
		await();
		assertEquals("ADD_COLLECT", done);
		done = null;
		// The same page added again is refused with the message 已收藏.
		kit.addCollect(item("2", null, "http://127.0.0.1/news/1"));
		await();
		assertEquals("已收藏", failed);
		failed = null;
		// An approval item is kept locally and marked uploaded as well as being sent, so the
		// server then holds two rows: the news page and A7.
		kit.addCollect(item("1", "A7", "A7"));
		await();
		assertTrue(dao.isCollect("A7"));
		assertTrue(dao.isUpload("A7"));
		assertEquals(2, onServer());
	}

	@Test
	public void localFavouritesAreUploadedThenDeleted() throws Exception {
		// The second argument 0 leaves both items pending upload. The third is the approval key,
		// empty for the page favourite.
		dao.addCollect(item("1", "A9", "A9"), 0, "A9");
		dao.addCollect(item("2", null, "http://127.0.0.1/news/2"), 0, "");
		kit.upload(dao.getUnUploadCollectItems());
		await();
		assertEquals("ADD_COLLECT", done);
		assertEquals(0, dao.getUnUploadCollectItems().size());
		assertTrue("the approval item stays, marked uploaded", dao.isUpload("A9"));
		assertEquals(2, onServer());
		MyCollectItem stored = dao.getCollectItem("A9");
		// After upload the stored row carries the server's id, which deleteCollect needs to remove
		// it remotely.
		assertFalse(stored.getCOLLECTION_ID().isEmpty());
		done = null;
		// deleteCollect takes its own listener; this one records results the same way as the one
		// from setUp.
		kit.deleteCollect(stored, new CollectKit.OnCollectListener() {
			@Override
			public void onComplete(CollectKit.OperateType t, MyCollectItem obj) {
				done = t.name();
			}

			@Override
			public void onFailure(CollectKit.OperateType t, String msg) {
				failed = msg;
			}
		});
		await();
		assertEquals("DELETE_COLLECT", done);
		assertNull(failed);
		assertFalse(dao.isCollect("A9"));
		// Only the page favourite is left on the server.
		assertEquals(1, onServer());
	}

	@Test
	public void moreThanAHundredLocalFavouritesAreAllUploaded() throws Exception {
		// 101 pending items check that an upload of more than a hundred leaves none pending.
		for (int i = 0; i < 101; i++)
			dao.addCollect(item("2", null, "http://127.0.0.1/news/" + i), 0, "");
		kit.upload(dao.getUnUploadCollectItems());
		await();
		assertEquals("ADD_COLLECT", done);
		assertEquals(0, dao.getUnUploadCollectItems().size());
	}
}
