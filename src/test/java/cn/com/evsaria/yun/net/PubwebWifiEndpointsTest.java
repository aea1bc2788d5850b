/*
 * Calls HttpClientContext's public-app list, JS-bridge token check, OAuth grant and validation,
 * and WiFi advice, log and network-test requests against one replacement server shared by the
 * whole class. The server starts once before all tests and stops after them. Before each test,
 * only the yun base address of the HttpClientContext singleton is pointed at it. Every request
 * goes through call, which flattens the loopj callback into a "status body" or "fail status"
 * string; json then parses the body back out so its fields can be asserted.
 */
package cn.com.evsaria.yun.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.com.evsaria.yun.entity.PublicGroup;
import cn.com.evsaria.yun.entity.PublicResp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** The public-service, JS-bridge token, OAuth and WiFi report calls of HttpClientContext against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PubwebWifiEndpointsTest {

	/**
	 * Static and shared, so state written by one test, such as used tokens, grants and WiFi
	 * reports, is still there for the next test in the class.
	 */
	private static ReplacementServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server take a free port; base(...) then gives addresses that carry that
		// port.
		server = new ReplacementServer(0).start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void pointAtServer() {
		HttpClientContext.getInstance().setYunUrl(server.base("yun"));
	}

	/** Runs one call; "status body" on success, "fail status" on failure. */
	private static String call(Consumer<TextHttpResponseHandler> request) throws InterruptedException {
		// A one-element array lets the anonymous handler store a result that this method can read;
		// null means no reply yet.
		final String[] out = new String[1];
		request.accept(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				out[0] = status + " " + body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable t) {
				out[0] = "fail " + status;
			}
		});
		// Polls for up to 10 seconds, idling the main looper where loopj posts the callbacks.
		// Unlike TestBackend.await, it returns null on timeout instead of failing the test.
		for (long end = System.currentTimeMillis() + 10000; out[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return out[0];
	}

	private static JsonObject json(String reply) {
		// Drops the status and the space before parsing, so "200 {\"success\":true}" gives the
		// object {"success":true}. For a "fail 400" reply the rest is not an object, and
		// getAsJsonObject throws.
		return JsonParser.parseString(reply.substring(reply.indexOf(' ') + 1)).getAsJsonObject();
	}

	@Test
	public void publicAppsAreTheValidGroupsAndItemsInOrder() throws Exception {
		String reply = call(h -> HttpClientContext.getInstance().getPublicApp(h));
		// substring(4) assumes a three-digit status followed by one space, as in "200 {...}".
		PublicResp resp = new Gson().fromJson(reply.substring(4), PublicResp.class);
		assertEquals(200, resp.getStatus());
		assertEquals(2, resp.getResult().size());
		PublicGroup traffic = resp.getResult().get(0), social = resp.getResult().get(1);
		assertEquals("交通出行", traffic.getGROUP_NAME());
		assertEquals(1, traffic.getITEMS().size());
		assertEquals("社保查询", social.getITEMS().get(0).getITEM_NAME());
		assertEquals(2, social.getITEMS().get(1).getAUTH());
		// The item URL comes back resolved against the yun base, with its uid and phone
		// placeholders left unchanged.
		assertEquals(server.base("yun") + "/jssdk/page?app=demo&uid=useIDStringToken&phone=usePhoneStringToken",
				social.getITEMS().get(1).getITEM_URL());
	}

	/**
	 * Lowercase hex of the SHA-1 digest. b & 0xff turns the signed byte into 0..255, so a byte of
	 * -1 prints as ff.
	 */
	private static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** The token of a page, as JSInterface.config sends it: timeStr added, rands replaced by its SHA-1. */
	private static String bridgeToken(String rands) throws Exception {
		String page;
		// Loads the demo page from the server and takes the Base64 token written into its script.
		try (InputStream in = new URL(server.base("yun") + "/jssdk/page?app=demo").openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("var token = \"([^\"]+)\"").matcher(page);
		assertTrue(m.find());
		JsonObject t = JsonParser.parseString(new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		t.addProperty("timeStr", String.valueOf(System.currentTimeMillis()));
		// Passing null hashes the page's own rands, as a genuine client would. Any other string
		// yields a token whose hash does not match what the server issued.
		t.addProperty("rands", sha1(rands != null ? rands : t.get("rands").getAsString()));
		return Base64.getEncoder().encodeToString(t.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void aPageTokenIsAcceptedOnceAndAForgedOneRefused() throws Exception {
		String token = bridgeToken(null);
		// A genuine token passes once. Sending the same token again is refused with a tokenMsg, so
		// the server remembers tokens it has already used.
		assertEquals("200 {\"success\":true}", call(h -> HttpClientContext.getInstance().checkToken(token, h)));
		JsonObject again = json(call(h -> HttpClientContext.getInstance().checkToken(token, h)));
		assertEquals(false, again.get("success").getAsBoolean());
		assertTrue(again.has("tokenMsg"));
		String forged = bridgeToken("guessed");
		assertEquals(false, json(call(h -> HttpClientContext.getInstance().checkToken(forged, h))).get("success").getAsBoolean());
		// Input that is not Base64 JSON still gets a JSON body with success false, not an HTTP
		// failure; json would throw on a "fail" reply.
		assertEquals(false, json(call(h -> HttpClientContext.getInstance().checkToken("not base64 json", h))).get("success").getAsBoolean());
	}

	@Test
	public void oAuthGrantIsStoredPerUserAndCheckedWithTheAppSecret() throws Exception {
		HttpClientContext c = HttpClientContext.getInstance();
		// Logs the first seeded account in directly through the server state, to get a session id
		// without sending a login request.
		String uuid = server.state().login(server.state().accounts.keySet().iterator().next());
		// Before any grant exists, validation answers 404.
		assertEquals(404, json(call(h -> c.validateAuth(uuid, "demo", "demo-secret-2015", h))).get("status").getAsInt());
		// The order of checks: a wrong or missing app secret gives 403 and an unknown session
		// gives 401. Only the right secret with a live session is granted, and validation then
		// answers 200.
		assertEquals(403, json(call(h -> c.oAuth(uuid, "demo", "wrong", h))).get("status").getAsInt());
		assertEquals(403, json(call(h -> c.oAuth(uuid, null, null, h))).get("status").getAsInt());
		assertEquals(401, json(call(h -> c.oAuth("no-session", "demo", "demo-secret-2015", h))).get("status").getAsInt());
		assertEquals(200, json(call(h -> c.oAuth(uuid, "demo", "demo-secret-2015", h))).get("status").getAsInt());
		assertEquals(200, json(call(h -> c.validateAuth(uuid, "demo", "demo-secret-2015", h))).get("status").getAsInt());
	}

	@Test
	public void wifiReportsAreStored() throws Exception {
		HttpClientContext c = HttpClientContext.getInstance();
		// Blank advice with an empty phone is rejected with HTTP 400, so call returns "fail 400"
		// rather than a body.
		assertEquals("fail 400", call(h -> c.saveWifiAdvice("  ", "", h)));
		assertTrue(call(h -> c.saveWifiAdvice("信号不稳定", "13800000001", h)).startsWith("200 "));
		// get(0) relies on this being the only test in the class that stores advice, because the
		// server outlives each test.
		assertEquals("信号不稳定", server.state().list("wifiAdvice").get(0).getAsJsonObject().get("advice").getAsString());
		// The log upload takes null as its first argument and still stores exactly one entry.
		assertEquals("200 {\"success\":true}", call(h -> c.uploadWifiLog(null, "2015-06-01 10:00:00  连接\n", "13800000001", h)));
		assertEquals(1, server.state().list("wifiLogs").size());
		assertTrue(call(h -> c.testNetwork(h)).startsWith("200 "));
	}
}
