/*
 * Serializable statistics record of one function use. It holds the package name, version code,
 * device id, user code and function name as strings, plus a long start time. The class offers only
 * plain getters and setters, and an unset start time stays 0.
 */
package cn.com.evsaria.common.statistics.entity;

import java.io.Serializable;

/**
 * 模块使用记录
 */
public class ModuleRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pkgName, versionCode, deviceId, userCode, funcName;
	/**
	 * startTime is the only numeric field; its unit is whatever the caller stores.
	 */
	private long startTime;

	public String getPkgName() { return pkgName; }
	public void setPkgName(String pkgName) { this.pkgName = pkgName; }
	public String getVersionCode() { return versionCode; }
	public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getUserCode() { return userCode; }
	public void setUserCode(String userCode) { this.userCode = userCode; }
	public String getFuncName() { return funcName; }
	public void setFuncName(String funcName) { this.funcName = funcName; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
}
