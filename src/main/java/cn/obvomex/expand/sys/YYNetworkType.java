/*
 * Answers questions about the current network from the connectivity and Wi-Fi services fetched
 * once in the constructor. getNetworkType maps the active network to 1, 0 or -1, and
 * getNetworkTypeStr builds on it to name the mobile generation. getWifiName unquotes the SSID, and
 * connect2WifiWithNoPwd registers and enables an open network.
 */
package cn.obvomex.expand.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 当前网络：类型、WiFi名称、移动网络制式，连接开放WiFi
 */
public class YYNetworkType {
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_NONE = -1;
	private ConnectivityManager connectivity;
	private WifiManager wifi;

	public YYNetworkType(Context context) {
		// The application context is preferred so that the held services are not tied to an
		// Activity.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** 1 WiFi，0 移动网络，-1 无网络或其它 */
	public int getNetworkType() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as none.
		if (info == null || !info.isConnected()) return TYPE_NONE;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;
		// Other transports, such as Ethernet or Bluetooth, also count as none.
		return TYPE_NONE;
	}

	/** 当前WiFi的SSID（不带引号），取不到时为空串 */
	public String getWifiName() {
		WifiInfo info = wifi.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// The system's placeholder for an unknown SSID is returned as "".
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
		// Android quotes plain-text SSIDs, so "\"Home\"" becomes Home. The length check keeps a
		// lone quote character from being cut into an invalid substring.
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	/** "WIFI"、"2G"、"3G"、"4G"，其它移动网络"UNKNOWN"，无网络"NONE" */
	public String getNetworkTypeStr() {
		int type = getNetworkType();
		if (type == TYPE_WIFI) return "WIFI";
		if (type != TYPE_MOBILE) return "NONE";
		// This groups the radio subtypes by generation. Anything not listed, including newer
		// subtypes, gives "UNKNOWN".
		switch (connectivity.getActiveNetworkInfo().getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "UNKNOWN";
		}
	}

	/** 连接无密码的WiFi：加入开放网络配置并启用，结果由系统广播通知 */
	public boolean connect2WifiWithNoPwd(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a plain-text SSID inside double quotes.
		config.SSID = "\"" + ssid + "\"";
		// Key management NONE marks the network as open, with no password.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int id = wifi.addNetwork(config);
		// addNetwork returns -1 on failure. A true result means only that the enable request was
		// accepted, not that the connection has been made.
		return id != -1 && wifi.enableNetwork(id, true);
	}
}
