/*
 * Serializable statistics record of one usage session, with the package name, version code, device
 * id and user code as strings. The session bounds are the long start and end times. The class
 * offers only plain getters and setters.
 */
package cn.com.evsaria.common.statistics.entity;

import java.io.Serializable;

/**
 * 用户使用记录
 */
public class UserRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pkgName, versionCode, deviceId, userCode;
	/**
	 * Both times stay 0 until set; nothing here checks that endTime is not before startTime.
	 */
	private long startTime, endTime;

	public String getPkgName() { return pkgName; }
	public void setPkgName(String pkgName) { this.pkgName = pkgName; }
	public String getVersionCode() { return versionCode; }
	public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getUserCode() { return userCode; }
	public void setUserCode(String userCode) { this.userCode = userCode; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
}
