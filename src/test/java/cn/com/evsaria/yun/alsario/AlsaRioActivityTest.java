/*
 * Runs AlsaRioActivity, plus the advice, account set-up and service classes it leads to, under
 * Robolectric. Requests go to a local ReplacementServer started through TestBackend. WiFi state
 * reaches the screen through WifiManager shadows and real system broadcasts. Each test builds a
 * screen, sends broadcasts or taps views, and then drains the main looper or polls with
 * TestBackend.await until the views reach the expected state. Before each test, the static
 * WifiLogHandler and LoginSingleton fields are set to null by reflection, and the server is
 * stopped after each test. SharedKit values and server.state() carry data between the test and the
 * app code.
 */
package cn.com.evsaria.yun.alsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.util.SharedKit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.obvomex.expand.util.DateUtil;
import stubserver.ReplacementServer;

/** The free-WiFi screen as the home module starts it, fed the WiFi state a device would report. */
@RunWith(RobolectricTestRunner.class)
public class AlsaRioActivityTest {

	/**
	 * The shadow of this WifiManager supplies the scan results, connection info and configured
	 * networks that the screen reads.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	private ReplacementServer server;

	@Before
	public void start() throws Exception {
		// The server's state() is read later to check what the app posted to it.
		server = TestBackend.start(ctx);
		// singletons keep the Context of the test that made them
		for (Field f : new Field[] {WifiLogHandler.class.getDeclaredField("handler"),
				cn.com.evsaria.yun.personal.LoginSingleton.class.getDeclaredField("single")}) {
			f.setAccessible(true);
			// Passing null as the target works because both fields are static.
			f.set(null, null);
		}
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Only SSID and level are set, and level is the signal strength in dBm as ScanResult defines
	 * it.
	 */
	private static ScanResult scan(String ssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.level = level;
		return r;
	}

	private AlsaRioActivity open() {
		AlsaRioActivity a = Robolectric.buildActivity(AlsaRioActivity.class).setup().get();
		// setup runs the activity through create, start and resume, and idle then runs whatever
		// those steps posted.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private void disconnected() {
		// A WiFi NetworkInfo in DISCONNECTED state reaches the receiver the screen registered, and
		// the idle lets it handle the broadcast before the caller checks the views.
		ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanListsTheHotspotsAndATapConnects() throws Exception {
		// Of the three hotspots, CMCC is expected to be left out of the list, and alsario-1 at -45
		// dBm is expected first, ahead of @i-柳州 at -75 dBm.
		shadowOf(wifi).setScanResults(List.of(scan("CMCC", -40), scan("alsario-1", -45), scan("@i-柳州", -75)));
		AlsaRioActivity a = open();
		disconnected();
		ListView list = (ListView) a.findViewById(R.id.wifi_list);
		// The list only turns visible after the screen has handled the scan, so the check waits on
		// that instead of asserting at once.
		TestBackend.await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("alsario-1", ((ScanResult) list.getAdapter().getItem(0)).SSID);

		list.performItemClick(null, 0, 0);
		assertEquals("正在连接", ((TextView) a.findViewById(R.id.tv_search)).getText().toString());
		// Tapping row 0 creates a network configuration, and its SSID is stored in double quotes
		// as WifiConfiguration expects for a plain-text name.
		assertEquals("\"alsario-1\"", wifi.getConfiguredNetworks().get(0).SSID);

		// Once no hotspot is in range, a disconnect, a connect attempt and another disconnect lead
		// the screen to show its error layout with the not-found text.
		shadowOf(wifi).setScanResults(List.of(scan("CMCC", -40)));
		disconnected();
		ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTING)));
		disconnected();
		TestBackend.await(() -> a.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
		assertEquals("似乎没有发现", ((TextView) a.findViewById(R.id.tv_error)).getText().toString());
	}

	private AlsaRioActivity fromTheGuide() {
		// The isGuide extra starts the screen in the mode that runs the "timer" field checked
		// below.
		return Robolectric.buildActivity(AlsaRioActivity.class, new Intent(ctx, AlsaRioActivity.class).putExtra("isGuide", true))
				.setup().get();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the name must be declared on
		// that class itself.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void theGuideClosesTheScreenAfter30sUnlessAHotspotIsJoined() throws Exception {
		// the guide's 1 s timer is a java.util.Timer, outside Robolectric's clock: stopped, its ticks are sent on that clock
		AlsaRioActivity a = fromTheGuide();
		((java.util.Timer) field(a, "timer")).cancel(); // at most its first tick has come
		// Thirty-one messages with what 21 are queued one second apart, so the looper clock, not
		// the cancelled thread, decides when each tick arrives.
		for (int s = 1; s <= 31; s++)
			((android.os.Handler) field(a, "mHandler")).sendEmptyMessageDelayed(21, s * 1000);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29));
		assertTrue(!a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// The screen is still open after 29 replayed ticks and closing after 31, which places the
		// cut-off at the 30 s in the test's name, with at most one real tick added before the
		// cancel.
		assertTrue(a.isFinishing());
		assertEquals("没有找到 @i-柳州 信号", ShadowToast.getTextOfLatestToast());

		// joined a hotspot (authentication runs): the screen's timer is stopped
		AlsaRioActivity b = fromTheGuide();
		NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// The SSID travels in the broadcast's extra info in double quotes, the same form the
		// receiver test uses.
		shadowOf(on).setExtraInfo("\"alsario-1\"");
		ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, on));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在认证", ((TextView) b.findViewById(R.id.tv_search)).getText().toString());
		// Timer.schedule on a cancelled Timer throws IllegalStateException, so getting it proves
		// the screen cancelled its timer once the hotspot was joined.
		org.junit.Assert.assertThrows(IllegalStateException.class, // a cancelled Timer takes no task
				() -> ((java.util.Timer) field(b, "timer")).schedule(new java.util.TimerTask() {
					public void run() {
					}
				}, 0));
		// no portal answers here (port 80 is free): access check fails
		TestBackend.await(() -> b.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
		assertEquals("访问认证服务器失败，无法使用", ((TextView) b.findViewById(R.id.tv_error)).getText().toString());
	}

	@Test
	public void wifiOffAsksForTheSettings() {
		AlsaRioActivity a = open();
		// A WIFI_STATE_DISABLED broadcast makes the screen ask about the settings in a dialog.
		// Declining leaves the error text, and btn_again afterwards opens the system WiFi
		// settings.
		ctx.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未打开wifi，无法使用", ((TextView) a.findViewById(R.id.tv_error)).getText().toString());
		a.findViewById(R.id.btn_again).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void signalWordingFollowsTheRssi() {
		AlsaRioActivity a = open();
		a.findViewById(R.id.btn_certificate).performClick();
		// The intent is kept so that receiveResult below can answer that exact request.
		Intent cer = shadowOf(a).getNextStartedActivityForResult().intent;
		List<String> words = new ArrayList<>();
		// The four values sit on either side of two edges: -49 is strong, -50 and -69 are medium,
		// and -70 is weak. The connection info is replaced before each result so that the share
		// panel reads the new RSSI.
		for (int rssi : new int[] {-49, -50, -69, -70}) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setRssi(rssi);
			shadowOf(wifi).setConnectionInfo(info);
			shadowOf(a).receiveResult(cer, 36, null); // certified: the share panel
			words.add(((TextView) a.findViewById(R.id.tv_shared_signal)).getText().toString());
		}
		assertEquals(List.of("信号强度：强", "信号强度：一般", "信号强度：一般", "信号强度：弱"), words);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_shared).getVisibility());
		a.findViewById(R.id.btn_shared).performClick();
		// The share button opens a system chooser instead of a fixed app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void theLogIsWipedOnANewDayAndTheHiddenPanelShowsIt() {
		WifiLogHandler.getInstance(ctx).save("昨天的日志");
		// A "dd" date never yields "00", so opening the screen counts as a new day. That wipes the
		// stored log and writes today's day of month into Last_Log.
		SharedKit.setString(ctx, "00", "Last_Log");
		AlsaRioActivity a = open();
		assertEquals("", WifiLogHandler.getInstance(ctx).getAllLog());
		assertEquals(DateUtil.formatDate("dd", new java.util.Date()), SharedKit.getString(ctx, "Last_Log"));
		WifiLogHandler.getInstance(ctx).save("今天的日志");

		View title = a.findViewById(R.id.tv_location);
		// Four taps on the title open the hidden log panel, and the idle lets its fragment
		// transaction run.
		for (int i = 0; i < 4; i++)
			title.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView log = (ListView) a.findViewById(R.id.wifi_log_list);
		assertTrue(((String) log.getAdapter().getItem(0)).contains("今天的日志"));
		disconnected(); // a live step reaches the open panel
		// The broadcast adds a log line to the panel that is already open, so the list grows past
		// the one stored item.
		assertTrue(log.getAdapter().getCount() > 1);
	}

	@Test
	public void theServiceTimerReachesTheScreenAndKeepsTheNetworkAlive() throws Exception {
		AlsaRioActivity a = open();
		// The service is only created, yet its timer updates the screen's tv_time text and its
		// pings reach the server as "wifiPings".
		org.robolectric.android.controller.ServiceController<AlsaRioService> service = Robolectric.buildService(AlsaRioService.class).create();
		TextView time = (TextView) a.findViewById(R.id.tv_time);
		TestBackend.await(() -> time.getText().toString().startsWith("00:00:0"));
		TestBackend.await(() -> server.state().list("wifiPings").size() > 0);
		service.destroy(); // its timer threads would post into later tests' main looper
	}

	@Test
	public void adviceIsSentAndEmptyAdviceRefused() throws Exception {
		AlsaRioActivity wifiScreen = open();
		// The intent that tv_right starts is reused, so the advice screen gets the same extras the
		// WiFi screen gives it.
		wifiScreen.findViewById(R.id.tv_right).performClick();
		Intent i = shadowOf(wifiScreen).getNextStartedActivity();
		// The stored phone is checked later as the "phone" field of the advice the server
		// receives.
		SharedKit.setWifiPhoneNum(ctx, "13800000009");
		AlsaRioAdviceActivity advice = Robolectric.buildActivity(AlsaRioAdviceActivity.class, i).setup().get();
		advice.findViewById(R.id.btn_send).performClick();
		// An empty body only gets a toast and sends no request.
		assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
		((TextView) advice.findViewById(R.id.et_advicebody)).setText("  火车站信号弱  ");
		// Nothing listens on loopback port 1, so the request fails, the busy toast shows, and the
		// screen stays open with its text.
		TestBackend.point(ctx, "", "", "", "http://127.0.0.1:1/yun"); // no answer: the text stays
		advice.findViewById(R.id.btn_send).performClick();
		TestBackend.await(() -> "对不起，服务暂忙。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!advice.isFinishing());
		// Pointing the four bases back at the server makes the same tap succeed and close the
		// screen.
		TestBackend.point(ctx, server.base("index"), server.base("wsbs"), server.base("push"), server.base("yun"));
		advice.findViewById(R.id.btn_send).performClick();
		TestBackend.await(advice::isFinishing);
		assertEquals("感谢您的建议！", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000009", server.state().list("wifiAdvice").get(0).getAsJsonObject().get("phone").getAsString());
	}

	@Test
	public void accountSetUpGoesBackOrLogsInWithTheDefaultPassword() throws Exception {
		// Both screens below are built from this one intent, which carries the account to set up.
		Intent i = new Intent(ctx, AccountSetActivity.class).putExtra("account", "13800000077");
		AccountSetActivity back = Robolectric.buildActivity(AccountSetActivity.class, i).setup().get();
		back.findViewById(R.id.tv_back).performClick();
		assertTrue(back.isFinishing());

		stubserver.State.Account acc = new stubserver.State.Account(); // registered by the WiFi screen
		acc.phone = "13800000077";
		acc.password = "000077";
		// The password is the phone's last six digits, which is what the test name calls the
		// default password.
		server.state().accounts.put(acc.phone, acc);
		AccountSetActivity net = Robolectric.buildActivity(AccountSetActivity.class, i).setup().get();
		net.findViewById(R.id.btn_cer).performClick(); // real-name certification
		assertEquals(cn.com.evsaria.yun.personal.AuthActivity.class.getName(),
				shadowOf(net).getNextStartedActivityForResult().intent.getComponent().getClassName());
		net.findViewById(R.id.btn_net).performClick();
		// btn_net sets result 36 and logs in in the background, so the login state is awaited
		// instead of asserted at once.
		assertEquals(36, shadowOf(net).getResultCode());
		TestBackend.await(() -> SharedKit.isLogin(ctx));
		assertEquals("13800000077", SharedKit.getAccount(ctx));
	}

	@Test
	public void infoRowsOpenTheirPagesAndTheHotline() {
		AlsaRioActivity a = open();
		a.findViewById(R.id.rl_introduce).performClick();
		// Introduce and help are bundled asset pages, while the map page is the server's "yun"
		// base followed by "/alsario".
		assertEquals("file:///android_asset/wifi_introduce.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.rl_help).performClick();
		assertEquals("file:///android_asset/wifi_help.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.rl_map).performClick();
		assertEquals(server.base("yun") + "/alsario", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.rl_call).performClick();
		// The hotline is dialled only after the dialog's positive button, and the intent that
		// starts carries the number shown in tv_tel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(((TextView) a.findViewById(R.id.tv_tel)).getText().toString(), call.getStringExtra("phone"));
		a.findViewById(R.id.rl_app).performClick();
		assertTrue(a.isFinishing());
	}
}
