/*
 * Read-only record of the logged-in user, Serializable with a fixed serialVersionUID of 1.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * The user of a login: verifyFlag 1 means real-name verified.
 */
public class LoginRespData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String fullName;
	/**
	 * An int here, unlike the string nameCertFlag of IsAuthItem, though both mark real-name
	 * verification.
	 */
	private int verifyFlag;
	private String phoneNumber;

	public String getUuid() {
		return uuid;
	}

	public String getFullName() {
		return fullName;
	}

	public int getVerifyFlag() {
		return verifyFlag;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
