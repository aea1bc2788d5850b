/*
 * Read-only holder of a window's schedule reply. respCode and respMsg report the outcome, and
 * respData carries the dates, slots and per-slot statuses.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * 预约排班查询结果：窗口可预约日期、时段及各日期时段状态，respCode 100 为成功
 */
public class AppoResp implements Serializable {
	private static final long serialVersionUID = 3163925016384762851L;
	private int respCode;
	private String respMsg;
	private AppoRespData respData;

	public int getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public AppoRespData getRespData() {
		return respData;
	}
}
