/*
 * Wraps a Baidu LocationClient. The started flag makes a repeat startMonitor only ask for a new
 * fix, and makes stopMonitor act only on a running client.
 */
package cn.com.evsaria.yun.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位工具：包装定位客户端，startMonitor 开始（或重新开始）定位，stopMonitor 停止。
 */
public class LocationUtil {
	private LocationClient client;
	/**
	 * This is true between client.start() and client.stop(), and it is changed only by the two
	 * monitor methods.
	 */
	private boolean started;

	public LocationUtil(Context context) {
		client = new LocationClient(context);
	}

	public void setBDLocationListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void startMonitor() {
		if (started) {
			client.requestLocation();
		} else {
			started = true;
			client.start();
		}
	}

	public void stopMonitor() {
		if (started) {
			started = false;
			client.stop();
		}
	}
}
