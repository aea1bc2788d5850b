/*
 * Update check, download and APK install operations, plus a hook to register a version listener.
 */
package cn.com.evsaria.common.appVersion;

/**
 * 版本检查、下载与安装
 */
public interface IVersion {
	void checkUpdate();

	void download();

	void installApk();

	void setOnVersionListener(OnVersionListener listener);
}
