/*
 * Links one date to one slot through scheduleId. A status other than 1 means the slot cannot be
 * booked on that date.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * 某日期（yyyy-MM-dd）某时段的预约状态，status 为 1 时尚可预约
 */
public class AppoStatusItem implements Serializable {
	private static final long serialVersionUID = 6600812547003153246L;
	private String date;
	private String scheduleId;
	private int status;

	public String getDate() {
		return date;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public int getStatus() {
		return status;
	}
}
