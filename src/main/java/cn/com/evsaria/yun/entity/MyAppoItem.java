/*
 * Describes one entry with six display Strings plus two ints; date, start time and end time are
 * kept as separate preformatted strings, and status and appoType read 0 until set. The class is
 * Serializable with a pinned serialVersionUID.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class MyAppoItem implements Serializable {
	private static final long serialVersionUID = 5476918435199455581L;

	private String appoName;
	private String appoWindow;
	private String appoDateShow;
	private String appoTimeStartShow;
	private String appoTimeEndShow;
	private String code;
	/**
	 * Any int passes through the setter; no set of allowed values is enforced here.
	 */
	private int status;
	/**
	 * MyAppoRespData also carries an appoType; nothing here keeps the two values in step.
	 */
	private int appoType;

	public int getAppoType() {
		return appoType;
	}

	public void setAppoType(int appoType) {
		this.appoType = appoType;
	}

	public String getAppoName() {
		return appoName;
	}

	public void setAppoName(String appoName) {
		this.appoName = appoName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAppoDateShow() {
		return appoDateShow;
	}

	public void setAppoDateShow(String appoDateShow) {
		this.appoDateShow = appoDateShow;
	}

	public String getAppoTimeStartShow() {
		return appoTimeStartShow;
	}

	public void setAppoTimeStartShow(String appoTimeStartShow) {
		this.appoTimeStartShow = appoTimeStartShow;
	}

	public String getAppoTimeEndShow() {
		return appoTimeEndShow;
	}

	public void setAppoTimeEndShow(String appoTimeEndShow) {
		this.appoTimeEndShow = appoTimeEndShow;
	}

	public String getAppoWindow() {
		return appoWindow;
	}

	public void setAppoWindow(String appoWindow) {
		this.appoWindow = appoWindow;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
