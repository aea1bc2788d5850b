/*
 * Serializable statistics record describing one install. It holds the package name, version code,
 * system version, phone model, screen pixels, device id, city name and user code, all as strings,
 * plus a long creation time. Fields are private and reached only through plain getters and
 * setters; unset strings stay null and the time stays 0.
 */
package cn.com.evsaria.common.statistics.entity;

import java.io.Serializable;

/**
 * 安装信息
 */
public class InstallInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field here is text, including versionCode, so any number placed in it must be
	 * converted to a String first.
	 */
	private String pkgName, versionCode, systemVersion, phoneModel, phonePixels, deviceId, cityName, userCode;
	/**
	 * A long timestamp that stays 0 until setCreateTime is called.
	 */
	private long createTime;

	public String getPkgName() { return pkgName; }
	public void setPkgName(String pkgName) { this.pkgName = pkgName; }
	public String getVersionCode() { return versionCode; }
	public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
	public String getSystemVersion() { return systemVersion; }
	public void setSystemVersion(String systemVersion) { this.systemVersion = systemVersion; }
	public String getPhoneModel() { return phoneModel; }
	public void setPhoneModel(String phoneModel) { this.phoneModel = phoneModel; }
	public String getPhonePixels() { return phonePixels; }
	public void setPhonePixels(String phonePixels) { this.phonePixels = phonePixels; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public String getUserCode() { return userCode; }
	public void setUserCode(String userCode) { this.userCode = userCode; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
}
