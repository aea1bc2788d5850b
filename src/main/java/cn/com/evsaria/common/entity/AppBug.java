/*
 * Serializable bug record whose field names serve as the JSON keys on upload. The common module
 * also keeps it in the bug database and passes it in an ArrayList through the bug-service Intent.
 * The class holds plain getters and setters only; createTime stays 0 when never set.
 */
package cn.com.evsaria.common.entity;

import java.io.Serializable;

/**
 * 应用BUG信息，字段名即上传的JSON键名
 */
public class AppBug implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored and passed copies readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String appPackage;
	private String appVersion;
	private String systemVersion;
	private String hardware;
	private String bugBody;
	private long createTime;

	public String getAppPackage() { return appPackage; }
	public void setAppPackage(String appPackage) { this.appPackage = appPackage; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getSystemVersion() { return systemVersion; }
	public void setSystemVersion(String systemVersion) { this.systemVersion = systemVersion; }
	public String getHardware() { return hardware; }
	public void setHardware(String hardware) { this.hardware = hardware; }
	public String getBugBody() { return bugBody; }
	public void setBugBody(String bugBody) { this.bugBody = bugBody; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
}
