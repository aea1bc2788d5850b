/*
 * Carries one date entry as two display strings plus two int fields; isWork and order read 0 until
 * set, and the class is Serializable with a pinned serialVersionUID.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class AppoDateInfo implements Serializable {
	private static final long serialVersionUID = 8351251304596145074L;

	private String weekday;
	/**
	 * An int rather than a boolean, so any integer passes through unchanged; no range is enforced
	 * here.
	 */
	private int isWork;
	private String dateShow;
	private int order;

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public int getIsWork() {
		return isWork;
	}

	public void setIsWork(int isWork) {
		this.isWork = isWork;
	}

	public String getDateShow() {
		return dateShow;
	}

	public void setDateShow(String dateShow) {
		this.dateShow = dateShow;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
