/*
 * Drives CheckUpdateVersion's update check against a replacement server that TestBackend starts
 * before each test and the test stops after it. check records whichever listener callback fires
 * into the fields, then runs the main looper until one of them is set, so the assertions only read
 * the fields after a reply has come. The cases are: an installed version below the newest online
 * release, an installed version equal to it, and an update address that gives an HTTP error.
 */
package cn.com.evsaria.yun.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import cn.com.evsaria.yun.util.CheckUpdateVersion;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** The update check through HttpClientContext and loopj against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientContextTest {

	private Application app;
	private ReplacementServer server;
	/**
	 * Boxed so that null means onSuccess has not run yet; check waits for this field or error to
	 * become non-null.
	 */
	private Boolean updatable;
	private Bundle data;
	private String error;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestBackend.start(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void check() throws Exception {
		new CheckUpdateVersion(app).checkUpdate(new CheckUpdateVersion.OnUpdateVersionListener() {
			@Override
			public void onSuccess(boolean u, Bundle d) {
				updatable = u;
				data = d;
			}

			@Override
			public void onFailure(Throwable t, String msg) {
				error = msg;
			}
		});
		// loopj delivers the callbacks on the main looper, so the wait has to idle it.
		// TestBackend.await fails the test after 10 seconds if neither callback has run.
		TestBackend.await(() -> updatable != null || error != null);
	}

	@Test
	public void olderVersionGetsNewestOnlineReleaseWithDownload() throws Exception {
		check(); // the manifest's version 1.0
		assertTrue(updatable);
		assertEquals("1.1", data.getString("APP_VERSION"));
		assertEquals("2015-06-15 09:00:00", data.getString("CREATE_TIME"));
		assertEquals("2015-06-18 17:30:00", data.getString("UPDATE_TIME"));
		assertEquals(1, data.getInt("IS_ONLINE"));
		assertEquals(0, data.getInt("FORCE_UPDATE"));
		assertEquals(server.base("yun") + "/files/yun-1.1.apk", data.getString("APP_URL"));
		// Fetches the returned download URL directly to prove it is served, and compares its
		// length with the file held in the server's state.
		HttpURLConnection c = (HttpURLConnection) new URL(data.getString("APP_URL")).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals(server.state().file("yun-1.1.apk").length(), c.getContentLengthLong());
		c.disconnect();
	}

	@Test
	public void newestOnlineVersionIsNotUpdatable() throws Exception {
		// 1.2 is stored but not online
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		// With the installed versionName raised to the newest online release, onSuccess fires with
		// false and no bundle.
		check();
		assertFalse(updatable);
		assertNull(data);
	}

	@Test
	public void httpErrorReachesOnFailure() throws Exception {
		// Only the yun address changes, to a base the test expects to fail; the other three
		// settings keep pointing at the working server.
		TestBackend.point(app, server.base("index"), server.base("wsbs"), server.base("push"), server.base("nothing"));
		check();
		// updatable stays null because only onFailure ran, and it carried the generic
		// network-error message.
		assertNull(updatable);
		assertEquals("网络异常，请检查您的网络设置", error);
	}
}
