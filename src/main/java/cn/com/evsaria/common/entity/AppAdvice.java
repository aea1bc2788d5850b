/*
 * Serializable feedback record whose field names serve as the JSON keys on upload, so renaming a
 * field changes what the server receives. The class holds plain getters and setters only;
 * createTime is a long and stays 0 when never set.
 */
package cn.com.evsaria.common.entity;

import java.io.Serializable;

/**
 * 意见反馈信息，字段名即上传的JSON键名
 */
public class AppAdvice implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String adviceBody;
	private String userName;
	private String userContact;
	private String appPackage;
	private String appVersion;
	private String systemVersion;
	private long createTime;

	public String getAdviceBody() { return adviceBody; }
	public void setAdviceBody(String adviceBody) { this.adviceBody = adviceBody; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserContact() { return userContact; }
	public void setUserContact(String userContact) { this.userContact = userContact; }
	public String getAppPackage() { return appPackage; }
	public void setAppPackage(String appPackage) { this.appPackage = appPackage; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getSystemVersion() { return systemVersion; }
	public void setSystemVersion(String systemVersion) { this.systemVersion = systemVersion; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
}
