package cn.com.evsaria.yun.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Test helper: starts the replacement server on a free port of 127.0.0.1 and points the app at it as
 * IPSettingActivity does (the four URL settings in prefs "statse", then the HttpClientContext
 * setters); waits for loopj callbacks, which arrive on the main looper.
 */
public final class TestBackend {

	private TestBackend() {
	}

	public static ReplacementServer start(Context context) throws IOException {
		ReplacementServer server = new ReplacementServer(0).start();
		point(context, server.base("index"), server.base("wsbs"), server.base("push"), server.base("yun"));
		return server;
	}

	public static void point(Context context, String index, String wsbs, String push, String yun) {
		context.getSharedPreferences("statse", Context.MODE_PRIVATE).edit().putString("indexUrl", index)
				.putString("wsbsUrl", wsbs).putString("pushUrl", push).putString("yunUrl", yun).commit();
		HttpClientContext c = HttpClientContext.getInstance();
		c.setIndexURL(index);
		c.setWSBSUrl(wsbs);
		c.setPushUrl(push);
		c.setYunUrl(yun);
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("no reply within 10 s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
