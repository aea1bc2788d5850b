/*
 * Registers DynamicNetChangedReceiver on the application context for the four actions listed
 * below. It then sends a fixed sequence of WiFi, connectivity and timer broadcasts and records
 * each listener callback as a string. Checking the whole list at once checks both which callbacks
 * happen and that repeats are folded together. A disconnect sent as both a network-state and a
 * connectivity broadcast yields one "disconnected". AUTHENTICATING followed by OBTAINING_IPADDR
 * yields one "connecting". A connect sent on both actions yields one "connected".
 */
package cn.com.evsaria.yun.alsario;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import cn.com.evsaria.yun.alsario.receiver.DynamicNetChangedReceiver;
import cn.com.evsaria.yun.alsario.receiver.OnNetworkStatusListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** The WiFi screen's receiver, registered as AlsaRioActivity registers it, fed the broadcasts a device sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicNetChangedReceiverTest {

	/**
	 * Callbacks are recorded in the order the listener receives them.
	 */
	private final List<String> calls = new ArrayList<>();
	private final Context ctx = RuntimeEnvironment.getApplication();

	private void send(Intent i) {
		ctx.sendBroadcast(i);
		// Registered receivers run on the main looper, so each broadcast is handled before the
		// next one is sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static NetworkInfo wifi(NetworkInfo.DetailedState state, String ssid) {
		// Any detailed state other than CONNECTED or DISCONNECTED maps to the coarse CONNECTING
		// state, as AUTHENTICATING and OBTAINING_IPADDR do below.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
						: state == NetworkInfo.DetailedState.DISCONNECTED ? NetworkInfo.State.DISCONNECTED
						: NetworkInfo.State.CONNECTING);
		// The SSID goes in the extra info in double quotes, the form the callbacks print back.
		shadowOf(info).setExtraInfo(ssid);
		return info;
	}

	private void network(String action, NetworkInfo info) {
		send(new Intent(action).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
	}

	@Test
	public void reportsEachStateOnceAndTheTimer() {
		DynamicNetChangedReceiver receiver = new DynamicNetChangedReceiver();
		receiver.setOnNetworkStatusListener(new OnNetworkStatusListener() {
			public void onWifiEnabled() { calls.add("enabled"); }
			public void onWifiDisabled() { calls.add("disabled"); }
			public void onWifiConnected(NetworkInfo i) { calls.add("connected " + i.getExtraInfo()); }
			public void onWifiDisConnected() { calls.add("disconnected"); }
			public void onWifiConnecting(NetworkInfo i) { calls.add("connecting " + i.getExtraInfo()); }
			public void onWifiTimeChanged(long t) { calls.add("time " + t); }
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("cn.com.evsaria.yun.TIMER_ACTION");
		ctx.registerReceiver(receiver, filter);

		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// After WiFi is enabled, this disconnect and the connectivity copy on the next line are
		// expected to give a single "disconnected".
		network(WifiManager.NETWORK_STATE_CHANGED_ACTION, wifi(NetworkInfo.DetailedState.DISCONNECTED, null));
		network(ConnectivityManager.CONNECTIVITY_ACTION, wifi(NetworkInfo.DetailedState.DISCONNECTED, null));
		network(WifiManager.NETWORK_STATE_CHANGED_ACTION, wifi(NetworkInfo.DetailedState.AUTHENTICATING, "\"alsario-1\""));
		network(WifiManager.NETWORK_STATE_CHANGED_ACTION, wifi(NetworkInfo.DetailedState.OBTAINING_IPADDR, "\"alsario-1\""));
		// a connect comes as the WiFi network state and as a connectivity change
		network(WifiManager.NETWORK_STATE_CHANGED_ACTION, wifi(NetworkInfo.DetailedState.CONNECTED, "\"alsario-1\""));
		network(ConnectivityManager.CONNECTIVITY_ACTION, wifi(NetworkInfo.DetailedState.CONNECTED, "\"alsario-1\""));
		// The long extra "timer" of 61 comes back as onWifiTimeChanged(61), giving "time 61".
		send(new Intent("cn.com.evsaria.yun.TIMER_ACTION").putExtra("timer", 61L));
		// A CONNECTED state for another SSID while already connected is reported again, as
		// "connected \"other\"".
		network(WifiManager.NETWORK_STATE_CHANGED_ACTION, wifi(NetworkInfo.DetailedState.CONNECTED, "\"other\""));
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		network(WifiManager.NETWORK_STATE_CHANGED_ACTION, wifi(NetworkInfo.DetailedState.DISCONNECTED, null));

		assertEquals(List.of("enabled", "disconnected", "connecting \"alsario-1\"", "connected \"alsario-1\"",
				"time 61", "connected \"other\"", "disabled", "disconnected"), calls);
	}
}
