/*
 * Dispatches four broadcast actions to the registered OnNetworkStatusListener: WiFi switched on or
 * off, WiFi network state, general connectivity, and an app timer tick carrying the elapsed time.
 * Network states from both the WiFi and the connectivity broadcasts pass through report, which
 * builds a key from each state and drops any state equal to the last one reported.
 */
package cn.com.evsaria.yun.alsario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Turns the WiFi and connectivity broadcasts, and the online-time tick of AlsaRioService, into
 * OnNetworkStatusListener calls. A connect arrives both as a WiFi network state and as a
 * connectivity change: each network state is reported once, until it changes.
 */
public class DynamicNetChangedReceiver extends BroadcastReceiver {

	private OnNetworkStatusListener listener;
	/** The network state last reported (state, type and SSID). */
	private String lastState;

	public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before a listener is set are dropped, and their states are not
		// remembered in lastState.
		if (listener == null) {
			return;
		}
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// Only the enabled and disabled states reach the listener, while enabling, disabling
			// and unknown are ignored.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				listener.onWifiEnabled();
			} else if (state == WifiManager.WIFI_STATE_DISABLED) {
				listener.onWifiDisabled();
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				report(info.getState(), info);
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// If the broadcast carries no NetworkInfo, the currently active network is asked for
			// instead, and with none at all the state becomes DISCONNECTED.
			if (info == null) {
				info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
			}
			// The connectivity path only ever reports CONNECTED or DISCONNECTED, never CONNECTING.
			report(info != null && info.isConnected() ? NetworkInfo.State.CONNECTED
					: NetworkInfo.State.DISCONNECTED, info);
		} else if ("cn.com.evsaria.yun.TIMER_ACTION".equals(action)) {
			// The elapsed time is read from the "timer" extra and is 0 when the extra is absent.
			listener.onWifiTimeChanged(intent.getLongExtra("timer", 0));
		}
	}

	private void report(NetworkInfo.State state, NetworkInfo info) {
		// Every disconnect shares the key "DISCONNECTED", so a second disconnect from either
		// source is dropped. Other keys add the network type and extra info, so a move to a
		// different network gives a new key and is reported again.
		String key = state == NetworkInfo.State.DISCONNECTED ? state.name()
				: state + "/" + info.getType() + "/" + info.getExtraInfo();
		if (key.equals(lastState)) {
			return;
		}
		// lastState is updated only for states passed on to the listener. Any other state, such as
		// SUSPENDED, leaves lastState unchanged and triggers no listener call.
		if (state == NetworkInfo.State.CONNECTED) {
			lastState = key;
			listener.onWifiConnected(info);
		} else if (state == NetworkInfo.State.CONNECTING) {
			lastState = key;
			listener.onWifiConnecting(info);
		} else if (state == NetworkInfo.State.DISCONNECTED) {
			lastState = key;
			listener.onWifiDisConnected();
		}
	}
}
