/*
 * Holds six String fields with getters and setters and no parsing or validation, so date, begin
 * and end are kept exactly as given; the class is Serializable with a pinned serialVersionUID.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class ConAppoRespData implements Serializable {
	private static final long serialVersionUID = -5784890244881718669L;
	private String appoCode;
	private String date;
	private String windowName;
	private String userPhone;
	/**
	 * begin and end are independent strings; this class does not compare them or check their
	 * format.
	 */
	private String begin;
	private String end;

	public String getAppoCode() {
		return appoCode;
	}

	public void setAppoCode(String appoCode) {
		this.appoCode = appoCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWindowName() {
		return windowName;
	}

	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
