/*
 * Callbacks for Wi-Fi radio on/off changes, connection state changes with their NetworkInfo, and a
 * time value.
 */
package cn.com.evsaria.yun.alsario.receiver;

import android.net.NetworkInfo;

public interface OnNetworkStatusListener {
	
	public void onWifiEnabled();
	public void onWifiDisabled();
	
	public void onWifiConnected(NetworkInfo netinfo);
	public void onWifiDisConnected();
	public void onWifiConnecting(NetworkInfo netinfo);
	public void onWifiTimeChanged(long curtime);
}
