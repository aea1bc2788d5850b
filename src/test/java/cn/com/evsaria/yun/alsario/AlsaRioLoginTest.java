/*
 * Covers SMS certification and one-key login by running the certification screen, SDKManager and
 * the WiFi screen against two local servers. ReplacementServer stands in for the app's API, and
 * PortalServer for the hotspot portal, which the SDK is pointed at through ApiConfig.URL and
 * SDKConfig.portalUrl. The device is faked with shadows: a fixed MAC, a loopback IP address, an
 * RSSI of -60, a device id and the phone-state permission. SMS codes are read back from the
 * portal's state, keyed by phone and MAC. idleUntil pumps the main looper while the SDK and the
 * app do their network work on other threads.
 */
package cn.com.evsaria.yun.alsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.util.SharedKit;

import com.alsario.sdk.http.ApiConfig;
import com.alsario.sdk.manager.SDKConfig;
import com.alsario.sdk.manager.SDKManager;
import com.alsario.sdk.manager.SDKManagerAction;
import com.alsario.sdk.manager.auth.PortalAuthManager;
import com.alsario.sdk.util.DeviceInfo;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.ReplacementServer;
import stubserver.portal.PortalServer;

/** SMS certification and one-key portal login through the SDK, the replacement portal and the app's server. */
@RunWith(RobolectricTestRunner.class)
public class AlsaRioLoginTest {

	/**
	 * The same MAC is reported through WifiInfo and used to look codes up in the portal's state,
	 * so the two must stay equal.
	 */
	private static final String MAC = "02:11:22:33:44:55";
	private final Application ctx = RuntimeEnvironment.getApplication();
	private ReplacementServer server;
	private PortalServer portal;

	@Before
	public void onHotspot() throws Exception {
		server = TestBackend.start(ctx);
		// Binding is retried every 200 ms for up to 60 s, and the BindException is rethrown once
		// that time has passed.
		for (long end = System.currentTimeMillis() + 60000; portal == null;) {
			try {
				portal = new PortalServer(0, 80); // port 80 may be held by another run for a while
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(200);
			}
		}
		portal.state.hotspot("hs-1", "AP_AUTH"); // this device is on a hotspot of the portal
		// These static settings send the SDK's requests to the local portal.
		ApiConfig.URL = portal.base() + "/request";
		SDKConfig.portalUrl = portal.base();
		shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(MAC);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		// An RSSI of -60 lies between -50 and -69, the band the screen calls medium, which the
		// later assertions expect.
		shadowOf(info).setRssi(-60);
		shadowOf(wifi).setConnectionInfo(info);
		// The device id can be read because READ_PHONE_STATE was granted just above.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// singletons keep the Context of the test that made them
		for (Field f : new Field[] {DeviceInfo.class.getDeclaredField("instance"),
				PortalAuthManager.class.getDeclaredField("instance"), WifiLogHandler.class.getDeclaredField("handler"),
				cn.com.evsaria.yun.personal.LoginSingleton.class.getDeclaredField("single")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void stop() {
		server.stop();
		portal.stop();
	}

	/**
	 * Unlike a single idle, this loop drains the main looper and sleeps 10 ms on each pass, so
	 * background threads can finish and post their results. It fails after 30 s of wall-clock
	 * time.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not reached within 30 s");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void smsCertificationThenOneKeyLogin() throws Exception {
		String phone = "13800000077";
		AlsaRioCerActivity cer = Robolectric.buildActivity(AlsaRioCerActivity.class).setup().get();
		((TextView) cer.findViewById(R.id.edt_phone)).setText(phone);
		cer.findViewById(R.id.tv_resend).performClick();
		idleUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) cer.findViewById(R.id.edt_code)).setText("000000".equals(portal.state.code(phone, MAC)) ? "111111" : "000000");
		cer.findViewById(R.id.btn_confirm).performClick();
		idleUntil(() -> "验证失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

		((TextView) cer.findViewById(R.id.edt_code)).setText(portal.state.code(phone, MAC));
		cer.findViewById(R.id.btn_confirm).performClick();
		// online, probed, registered as a new account: account set-up
		idleUntil(() -> shadowOf(cer).peekNextStartedActivityForResult() != null);
		Intent set = shadowOf(cer).getNextStartedActivityForResult().intent;
		assertEquals(AccountSetActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(phone, set.getStringExtra("account"));
		assertEquals(phone, SharedKit.getWifiPhoneNum(ctx));
		// Cancelling on a fresh screen returns RESULT_CANCELED.
		AlsaRioCerActivity cancelled = Robolectric.buildActivity(AlsaRioCerActivity.class).setup().get();
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void aKnownPhoneCertifiedIsLoggedInAndTheScreenReturns36() throws Exception {
		String phone = "13800000001";
		// The stored account and password make this phone known here, so after certification it is
		// logged in and the screen finishes with 36 instead of opening account set-up.
		SharedKit.setAccount(ctx, phone); // logged in here before, now logged out
		SharedKit.setPassword(ctx, "123456");
		AlsaRioCerActivity cer = Robolectric.buildActivity(AlsaRioCerActivity.class).setup().get();
		for (int i = 0; i < 4; i++) // the hidden log panel
			cer.findViewById(R.id.tv_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The four taps add the log panel as a fragment tagged "log".
		assertTrue(cer.getSupportFragmentManager().findFragmentByTag("log") instanceof WifiLogFragment);
		((TextView) cer.findViewById(R.id.edt_phone)).setText(phone);
		cer.findViewById(R.id.tv_resend).performClick();
		idleUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) cer.findViewById(R.id.edt_code)).setText(portal.state.code(phone, MAC));
		cer.findViewById(R.id.btn_confirm).performClick();
		idleUntil(cer::isFinishing);
		assertEquals(36, shadowOf(cer).getResultCode());
		idleUntil(() -> SharedKit.isLogin(ctx));
	}

	/** The WiFi screen, as the home module opens it, told that the device joined hotspot alsario-1. */
	private AlsaRioActivity onTheHotspot() {
		AlsaRioActivity wifi = Robolectric.buildActivity(AlsaRioActivity.class).setup().get();
		NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		shadowOf(on).setExtraInfo("\"alsario-1\"");
		// No idle follows the broadcast, because callers handle it inside idleUntil.
		ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, on));
		return wifi;
	}

	@Test
	public void withoutACertifiedPhoneTheCertificationIsOffered() throws Exception {
		AlsaRioActivity wifi = onTheHotspot(); // not online, the portal answers
		idleUntil(() -> wifi.findViewById(R.id.layout_connect).getVisibility() == View.VISIBLE);
		// The connect panel is expected because this phone has no certification, and the -60 RSSI
		// set up earlier reads as medium.
		assertEquals("信号强度：一般", ((TextView) wifi.findViewById(R.id.tv_connect_signal)).getText().toString());
	}

	@Test
	public void oneKeyLoginOfACertifiedPhone() throws Exception {
		String phone = "13800000001"; // certified earlier (SMS through the SDK), has an app account
		final String[] answer = new String[1];
		// The callback stores the JSON of each answer, and answer[0] is reset to null between
		// actions so that each idleUntil waits for a fresh answer.
		SDKManager sdk = new SDKManager(ctx, (action, json) -> answer[0] = json);
		sdk.excuteAction(SDKManagerAction.SDK_GET_IDENTIFY_CODE, phone);
		idleUntil(() -> answer[0] != null);
		answer[0] = null;
		// Verifying with the portal's code certifies this phone for the MAC before the screen
		// opens.
		sdk.excuteAction(SDKManagerAction.SDK_VERIFY_IDENTIFY_CODE, phone, portal.state.code(phone, MAC));
		idleUntil(() -> answer[0] != null);
		SharedKit.setWifiPhoneNum(ctx, phone);
		SharedKit.setAccount(ctx, phone); // logged in here before, now logged out
		SharedKit.setPassword(ctx, "123456");

		AlsaRioActivity wifi = onTheHotspot();
		idleUntil(() -> wifi.findViewById(R.id.layout_shared).getVisibility() == View.VISIBLE);
		// The whole WiFi log is the failure message, so a failed login shows the steps the screen
		// took.
		assertTrue(WifiLogHandler.getInstance(ctx).getAllLog(), portal.state.online(phone));
		assertEquals("信号强度：一般", ((TextView) wifi.findViewById(R.id.tv_shared_signal)).getText().toString());
		// the phone is already an account: logged in with its stored password, no account set-up
		idleUntil(() -> SharedKit.isLogin(ctx));
		// No activity was started, so account set-up was skipped.
		assertEquals(null, shadowOf(wifi).peekNextStartedActivity());
	}
}
