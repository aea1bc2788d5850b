/*
 * Reads device identifiers and Wi-Fi addresses through the system telephony and Wi-Fi services.
 * The first getInstance call builds the one instance and keeps that Context. The device id and the
 * MAC address are read once and then cached, while the IP and gateway addresses are read fresh on
 * every call.
 */
package com.alsario.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

public class DeviceInfo {
    private Context context = null;
    private WifiManager wifiManager = null;
    private TelephonyManager telephonyManager = null;
    private String macAddress = null;
    private String deviceId = null;
    private static DeviceInfo instance = null;

    private DeviceInfo(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /***
     * 获得设备IMEI号
     */
    public String getDeviceId() {
        // A null id is not cached, so the next call asks the telephony service again.
        if (this.deviceId == null) {
            if (this.telephonyManager == null) {
                this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            this.deviceId = this.telephonyManager.getDeviceId();
        }
        return this.deviceId;
    }
    
    /***
     * 获得设备当前连接WiFi的Mac地址
     */
    public String getMacAddress() {
        if (this.macAddress == null) {
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            }

            // The address is cached on the first non-null read and is never refreshed after a
            // network change.
            this.macAddress = this.wifiManager.getConnectionInfo().getMacAddress();
        }
        return this.macAddress;
    }

    /***
     * 获得IP地址
     */
    public String getIpAddress() {
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        }
        return Formatter.formatIpAddress(this.wifiManager.getConnectionInfo().getIpAddress());
    }

    /***
     * 获得网关地址
     */
    public String getGatewayAddress() {
        if (this.wifiManager == null) {
            this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        }
        // The gateway comes from the current DHCP information, in the same int form as the IP
        // address.
        return Formatter.formatIpAddress(this.wifiManager.getDhcpInfo().gateway);
    }
}
