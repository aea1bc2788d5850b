/*
 * Groups three lists into one Serializable object; the getters hand back the stored list
 * references themselves, so a caller that edits a returned list changes this object, and each list
 * stays null until set.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;
import java.util.List;

public class AppoRespData implements Serializable{

	private static final long serialVersionUID = -7854782928025456401L;
	private List<AppoScheduleItem> scheduleInfo;
	/**
	 * Nested list: each outer element is itself a list of AppoStatusItem, so readers index twice,
	 * e.g. getStatus().get(0).get(2).
	 */
	private List<List<AppoStatusItem>> status;
	private List<AppoDateInfo> dateInfo;

	public List<AppoScheduleItem> getScheduleInfo() {
		return scheduleInfo;
	}

	public void setScheduleInfo(List<AppoScheduleItem> scheduleInfo) {
		this.scheduleInfo = scheduleInfo;
	}

	public List<List<AppoStatusItem>> getStatus() {
		return status;
	}

	public void setStatus(List<List<AppoStatusItem>> status) {
		this.status = status;
	}

	public List<AppoDateInfo> getDateInfo() {
		return dateInfo;
	}

	public void setDateInfo(List<AppoDateInfo> dateInfo) {
		this.dateInfo = dateInfo;
	}

}
