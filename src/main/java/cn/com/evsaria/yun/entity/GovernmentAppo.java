/*
 * Window list reply shaped like RespBase but standalone: respCode, respMsg and a list of
 * GAppoRespData entries in respData.
 */
package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * 政务中心可预约窗口列表，respCode 100 为成功
 */
public class GovernmentAppo {
	private int respCode;
	private String respMsg;
	private List<GAppoRespData> respData;

	public int getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public List<GAppoRespData> getRespData() {
		return respData;
	}
}
