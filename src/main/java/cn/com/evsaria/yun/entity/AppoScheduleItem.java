/*
 * One bookable time slot of a window. Its scheduleId is the same key that AppoStatusItem entries
 * carry to give this slot's state on each date.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * 预约时段：编号及起止时间（如 09:00、09:30）
 */
public class AppoScheduleItem implements Serializable {
	private static final long serialVersionUID = -2391877342461358413L;
	private String scheduleId;
	private String startTime;
	private String endTime;

	public String getScheduleId() {
		return scheduleId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
