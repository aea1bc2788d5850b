/*
 * Keeps the given context and returns the app's version name through AppInfoKit.getVesion.
 */
package cn.obvomex.expand.sys;

import android.content.Context;

import cn.com.evsaria.common.util.AppInfoKit;

/**
 * 清单中的应用信息
 */
public class YYManifestInfo {
	private Context context;

	public YYManifestInfo(Context context) {
		this.context = context;
	}

	public String getVersionName() {
		return AppInfoKit.getVesion(context);
	}
}
