/*
 * Forwards each IVersion call to a single Version built in its constructor, so callers get the
 * check, download, install and listener operations but not Version's save-path setter.
 */
package cn.com.evsaria.common.appVersion;

import android.content.Context;

public class VersionManager implements IVersion {

	private Version proxyVersion;
	
	public VersionManager(Context context,String indexUrl,String appSavePath){
		proxyVersion = new Version(context, indexUrl,appSavePath);
	}
	
	public VersionManager(Context context,String indexUrl){
		proxyVersion = new Version(context, indexUrl);
	}
	@Override
	public void checkUpdate() {
		proxyVersion.checkUpdate();
	}

	@Override
	public void download() {
		proxyVersion.download();
	}

	@Override
	public void installApk() {
		proxyVersion.installApk();
	}

	@Override
	public void setOnVersionListener(OnVersionListener listener) {
		proxyVersion.setOnVersionListener(listener);
	}

}
