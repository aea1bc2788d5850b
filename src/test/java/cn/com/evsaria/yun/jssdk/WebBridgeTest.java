/*
 * Tests WebActivity on a page served locally, together with its JavaScript bridges. open() starts
 * the screen on a jssdk page and checks that the page was loaded. send() passes a JSON call,
 * naming a method number and a reply key, to doSend on the __agent interface, waits for the
 * WebView's last loaded URL to change and returns it, while silent() checks that a call leaves
 * that URL unchanged. reply() builds the expected javascript: URL that hands the key and the JSON
 * result to window.md.call. Other tests call the WebView's clients, the native interface, the menu
 * and the download listener directly, and read the server's state to see what was sent.
 */
package cn.com.evsaria.yun.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.testing.ShadowFixedGeocoder;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ReplacementServer;

import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.personal.LZAppoListNewActivity;
import cn.com.evsaria.yun.service.DownloadService;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import org.robolectric.shadows.ShadowToast;

/**
 * The web screen and its "__agent" bridge, called as a page's script calls it; replies are the
 * javascript: URLs the screen hands to the WebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFixedGeocoder.class)
public class WebBridgeTest {

	private ReplacementServer server;
	private ActivityController<WebActivity> controller;
	private WebActivity web;
	private ShadowWebView shadowWeb;

	@Before
	public void open() throws Exception {
		server = TestBackend.start(RuntimeEnvironment.getApplication());
		String page = server.base("yun") + "/jssdk/page?app=demo";
		controller = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", page).putExtra("location", "公交查询")).setup();
		web = controller.get();
		shadowWeb = shadowOf((WebView) web.findViewById(R.id.wv_web));
		assertEquals(page, shadowWeb.getLastLoadedUrl());
	}

	@After
	public void close() {
		server.stop();
	}

	/** Sends one bridge call as a page's script does and returns the reply the screen loads. */
	private String send(String json) throws Exception {
		// The reply is detected by the last loaded URL differing from this one, since a reply
		// arrives as a new javascript: load.
		String before = shadowWeb.getLastLoadedUrl();
		((JSInterface) shadowWeb.getJavascriptInterface("__agent")).doSend(json);
		TestBackend.await(() -> before != shadowWeb.getLastLoadedUrl());
		return shadowWeb.getLastLoadedUrl();
	}

	/** Sends a call that must get no reply. */
	private void silent(String json) {
		String before = shadowWeb.getLastLoadedUrl();
		((JSInterface) shadowWeb.getJavascriptInterface("__agent")).doSend(json);
		// One idle drains the posted work; any reply would have replaced the last loaded URL.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, shadowWeb.getLastLoadedUrl());
	}

	private static String reply(String key, String json) {
		// For key "n" and result {}, this gives javascript:window.md.call("n",{});
		return "javascript:window.md.call(\"" + key + "\"," + json + ");";
	}

	@Test
	public void methodsAnswerTheirResultsAndErrors() throws Exception {
		// The expected type comes from the same helper on the same context, so the check follows
		// whatever connection the host has.
		String type = new cn.obvomex.expand.sys.YYNetworkType(web).getNetworkTypeStr();
		assertEquals(reply("n", "{\"statusCode\":200,\"result\":{\"networkType\":\"" + type + "\"}}"),
				send("{\"method\":3,\"param\":{\"key\":\"n\"}}"));
		// An error reply has success false and repeats its statusCode inside result, here 705 for
		// method 2.
		assertEquals(reply("q", "{\"success\":false,\"statusCode\":705,\"result\":{\"msg\":\"暂未开放此功能\",\"statusCode\":705}}"),
				send("{\"method\":2,\"param\":{\"key\":\"q\"}}"));
		// no key, no param, an unknown method or bad JSON: no reply
		silent("{\"method\":3,\"param\":{}}");
		silent("{\"method\":3}");
		silent("{\"method\":99,\"param\":{\"key\":\"u\"}}");
		silent("not json");
		// oAuth before config is refused
		assertEquals(reply("o", "{\"success\":false,\"statusCode\":401,\"result\":{\"msg\":\"应用验证失败\",\"statusCode\":401}}"),
				send("{\"method\":1,\"param\":{\"key\":\"o\"}}"));

		// Methods 5 and 6 show and hide layout_more, and method 11 hides layout_navbar; each still
		// answers 200 with an empty result.
		assertEquals(reply("v", "{\"statusCode\":200,\"result\":{}}"), send("{\"method\":5,\"param\":{\"key\":\"v\"}}"));
		assertEquals(View.VISIBLE, web.findViewById(R.id.layout_more).getVisibility());
		assertEquals(reply("h", "{\"statusCode\":200,\"result\":{}}"), send("{\"method\":6,\"param\":{\"key\":\"h\"}}"));
		assertEquals(View.GONE, web.findViewById(R.id.layout_more).getVisibility());
		assertEquals(reply("nav", "{\"statusCode\":200,\"result\":{}}"), send("{\"method\":11,\"param\":{\"key\":\"nav\"}}"));
		assertEquals(View.GONE, web.findViewById(R.id.layout_navbar).getVisibility());

		// after monitorBackKey, Back is handed to the page
		silent("{\"method\":10,\"param\":{}}");
		// With Back monitored, tv_back loads window.actionBack() instead of going back or
		// finishing.
		web.findViewById(R.id.tv_back).performClick();
		assertEquals("javascript:window.actionBack();", shadowWeb.getLastLoadedUrl());
		// Method 9 closes the screen and sends no reply.
		silent("{\"method\":9,\"param\":{}}");
		assertTrue(web.isFinishing());
	}

	private String pageToken() throws Exception {
		// Fetches the page from the server again and pulls out the token that its script would
		// pass to config.
		try (InputStream in = new URL(shadowWeb.getLastLoadedUrl()).openStream()) {
			Matcher m = Pattern.compile("var token = \"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	@Test
	public void configThenOAuthReturnsTheUserToThePage() throws Exception {
		String token = pageToken();
		String config = "{\"method\":0,\"param\":{\"key\":\"c\",\"token\":\"" + token + "\"}}";
		// config with that token answers 200 with 验证通过, after which oAuth is accepted for this
		// page's app.
		assertEquals(reply("c", "{\"statusCode\":200,\"result\":{\"msg\":\"验证通过\"}}"), send(config));

		// An accepted oAuth call gets no immediate reply; instead it starts the OAuth screen for a
		// result.
		silent("{\"method\":1,\"param\":{\"key\":\"o\"}}");
		Intent oauth = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals("cn.com.evsaria.yun.ACTION_APP_OAUTH", oauth.getAction());
		assertEquals("o", oauth.getStringExtra("jsKey"));
		assertEquals("demo", oauth.getStringExtra("appKey"));
		assertEquals("demo-secret-2015", oauth.getStringExtra("appSecret"));

		// "change account" and Back return no data: no reply, no crash
		shadowOf(web).receiveResult(oauth, 22, null);
		shadowOf(web).receiveResult(oauth, Activity.RESULT_CANCELED, null);
		// Only a RESULT_OK carrying a userInfo bundle is answered, using the bundle's jsKey as the
		// reply key and its result string, single quotes and all, as the JSON.
		Bundle info = new Bundle();
		info.putString("jsKey", "o");
		info.putString("result", "{'statusCode':200,'result':{'uuid':'u1','userName':'张三','headIcon':''}}");
		shadowOf(web).receiveResult(oauth, Activity.RESULT_OK, new Intent().putExtra("userInfo", info));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reply("o", "{'statusCode':200,'result':{'uuid':'u1','userName':'张三','headIcon':''}}"),
				shadowWeb.getLastLoadedUrl());

		// the same token again is refused, and oAuth with it
		String again = send(config);
		// The expected prefix stops after statusCode, so the message text is not pinned; the
		// replace strips the closing ); from the built reply.
		assertTrue(again, again.startsWith(reply("c", "{\"success\":false,\"statusCode\":401,").replace(");", "")));
		// After the refused config, an oAuth call under a new key also answers 401.
		assertTrue(send("{\"method\":1,\"param\":{\"key\":\"o2\"}}").contains("\"statusCode\":401"));
	}

	@Test
	public void locationIsAnsweredOnceOrUntilStopped() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(24.32);
		gps.setLongitude(109.41);
		gps.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("广西壮族自治区");
		a.setLocality("柳州市");
		a.setSubLocality("城中区");
		a.setAddressLine(0, "广西壮族自治区柳州市城中区文昌路");
		// The geocoder shadow returns only this address, so the reply's city and district come
		// from it.
		ShadowFixedGeocoder.addresses = Collections.singletonList(a);

		String loc = send("{\"method\":4,\"param\":{\"key\":\"l\"}}");
		// Only the prefix up to 24.3 is checked, which matches the 24.32 fix without pinning how
		// the number is formatted.
		assertTrue(loc, loc.startsWith(reply("l", "{\"statusCode\":200,\"result\":{\"latitude\":\"24.3").replace(");", "")));
		assertTrue(loc, loc.contains("\"locType\":\"GPS\"") && loc.contains("\"city\":\"柳州市\"")
				&& loc.contains("\"district\":\"城中区\""));
		// continuous: the first fix, then a new one when the device moves, until stopped
		send("{\"method\":12,\"param\":{\"key\":\"n\"}}"); // a second start replaces the first monitor
		// The reply to the second start carries the current fix, 24.32.
		assertTrue(send("{\"method\":12,\"param\":{\"key\":\"n\"}}").startsWith(reply("n", "{\"statusCode\":200,\"result\":{\"latitude\":\"24.3").replace(");", "")));
		String before = shadowWeb.getLastLoadedUrl();
		// Moving the fix to 24.45 must push a new reply under the same key n, now starting with
		// 24.4.
		gps.setLatitude(24.45);
		// new Location(gps) delivers a copy, so later edits to gps do not alter the fix already
		// handed over.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(gps));
		TestBackend.await(() -> before != shadowWeb.getLastLoadedUrl());
		assertTrue(shadowWeb.getLastLoadedUrl().startsWith(reply("n", "{\"statusCode\":200,\"result\":{\"latitude\":\"24.4").replace(");", "")));
		// Method 13 stops the monitor and answers with an empty result.
		assertEquals(reply("s", "{\"statusCode\":200,\"result\":{}}"), send("{\"method\":13,\"param\":{\"key\":\"s\"}}"));
		gps.setLatitude(24.55);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(gps));
		shadowOf(Looper.getMainLooper()).idle();
		// The last URL is still the stop reply, so the move to 24.55 produced nothing.
		assertEquals("nothing after the stop", reply("s", "{\"statusCode\":200,\"result\":{}}"), shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void menuNativeBridgeAndDownloads() throws Exception {
		WebView view = (WebView) web.findViewById(R.id.wv_web);
		Object nativeBridge = shadowWeb.getJavascriptInterface("native");
		java.lang.reflect.Method callBack = nativeBridge.getClass().getMethod("callBack", String.class);
		callBack.setAccessible(true); // a page calls it; the class is package-private
		// The title is passed in as a page's script would; the favourite below uses it as its
		// title.
		callBack.invoke(nativeBridge, "城市服务示例页");

		// Menu item 0 reloads the WebView, exactly once.
		web.onMenuItemClick(0, null);
		assertEquals(1, shadowWeb.getReloadInvocations());

		web.onMenuItemClick(1, null); // logged out: kept locally for upload after login
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		// While logged out, the favourite is stored in the local EVSARIA_YUN database as not yet
		// uploaded, with the page title and the page URL.
		MyCollectItem kept = new CollectDao(web, "EVSARIA_YUN").getUnUploadCollectItems().get(0).getItem();
		assertEquals("城市服务示例页", kept.getCOLLECTION_TITLE());
		assertEquals(server.base("yun") + "/jssdk/page?app=demo", kept.getCOLLECTION_BODY());
		ShadowToast.reset(); // logged in: sent to the server
		// With login and account set, the same menu item sends the favourite to the server, which
		// records it under favourites.
		cn.com.evsaria.yun.util.SharedKit.setLogin(web, true);
		cn.com.evsaria.yun.util.SharedKit.setAccount(web, "13800000001");
		web.onMenuItemClick(1, null);
		TestBackend.await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		com.google.gson.JsonObject sent = server.state().list("favourites").get(0).getAsJsonObject();
		// The joined fields are account 13800000001, type 2, the title, then the page URL.
		assertEquals("13800000001 2 城市服务示例页 " + kept.getCOLLECTION_BODY(), sent.get("USER_ACCOUNT").getAsString() + " "
				+ sent.get("COLLECTION_TYPE").getAsString() + " " + sent.get("COLLECTION_TITLE").getAsString() + " "
				+ sent.get("COLLECTION_BODY").getAsString());

		// Item 2 shares through a chooser whose inner text intent includes the portal link.
		web.onMenuItemClick(2, null);
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("http://app.portal.example"));

		// A download link starts DownloadService and shows 正在下载更新, even with empty MIME and header
		// arguments and a length of 10.
		shadowWeb.getDownloadListener().onDownloadStart(server.base("yun") + "/files/app.apk", "", "", "", 10);
		assertEquals(DownloadService.class.getName(), shadowOf(web).getNextStartedService().getComponent().getClassName());
		assertEquals("正在下载更新", ShadowToast.getTextOfLatestToast());

		// a finished page hands its title to the native bridge (the host's WebView records javascript: loads as the URL,
		// so this comes after the favourite, which saves the page URL)
		shadowWeb.getWebViewClient().onPageFinished(view, view.getUrl());
		assertEquals("javascript:window.native.callBack(document.getElementsByTagName('title')[0].innerHTML)",
				shadowWeb.getLastLoadedUrl());
		// checkReserve opens LZAppoListNewActivity and finishes the web screen.
		java.lang.reflect.Method checkReserve = nativeBridge.getClass().getMethod("checkReserve");
		checkReserve.setAccessible(true);
		checkReserve.invoke(nativeBridge);
		assertEquals(LZAppoListNewActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void closeShowsAfterInPageNavigationAndBackFinishes() {
		WebView view = (WebView) web.findViewById(R.id.wv_web);
		// The close button stays hidden until the page navigates within the screen.
		assertEquals(View.GONE, web.findViewById(R.id.tv_close).getVisibility());
		// A link on the same server stays in the WebView and makes tv_close visible.
		shadowWeb.getWebViewClient().shouldOverrideUrlLoading(view, server.base("yun") + "/files/bus.html");
		assertEquals(View.VISIBLE, web.findViewById(R.id.tv_close).getVisibility());
		web.findViewById(R.id.tv_close).performClick();
		assertTrue(web.isFinishing());
		// about:blank has no history, so Back finishes the screen rather than going back a page.
		WebActivity other = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "about:blank")).setup().get();
		other.findViewById(R.id.tv_back).performClick(); // no page to go back to
		assertTrue(other.isFinishing());
	}

	@Test
	public void anotherSiteOpensOutsideAndGetsNoLocation() {
		WebView view = (WebView) web.findViewById(R.id.wv_web);
		// Returning true means the WebView does not load the link itself; it is sent out as
		// ACTION_VIEW instead.
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page"));
		Intent outside = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://other.example/page", outside.getDataString());

		// the location goes to the site the screen opened, not to another
		final List<Boolean> granted = new ArrayList<>();
		GeolocationPermissions.Callback cb = (origin, allow, retain) -> granted.add(allow);
		java.net.URI u = java.net.URI.create(server.base("yun"));
		shadowWeb.getWebChromeClient().onGeolocationPermissionsShowPrompt(u.getScheme() + "://" + u.getAuthority() + "/", cb);
		shadowWeb.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example/", cb);
		// The two prompts are answered in order: allowed for the server's origin, refused for
		// other.example.
		assertEquals(List.of(true, false), granted);
	}

	@Test
	public void noFixAndNoNetworkAreAnsweredAsErrors() throws Exception {
		String token = pageToken();
		// No fix is set in this test, so method 12 fails with 701 and 请求定位失败.
		assertEquals(reply("l", "{\"success\":false,\"statusCode\":701,\"result\":{\"msg\":\"请求定位失败\",\"statusCode\":701}}"),
				send("{\"method\":12,\"param\":{\"key\":\"l\"}}"));
		// Stop still answers 200, even though monitoring never produced a fix.
		assertEquals(reply("s", "{\"statusCode\":200,\"result\":{}}"), send("{\"method\":13,\"param\":{\"key\":\"s\"}}"));
		// The token was read beforehand, because pageToken fetches it from this server.
		server.stop();
		// With the server down, config answers 408, and the screen also shows the network toast.
		assertEquals(reply("c", "{\"success\":false,\"statusCode\":408,\"result\":{\"msg\":\"网络异常或请求超时\",\"statusCode\":408}}"),
				send("{\"method\":0,\"param\":{\"key\":\"c\",\"token\":\"" + token + "\"}}"));
		assertEquals("请检查您的网络设置", ShadowToast.getTextOfLatestToast());
	}
}
