/*
 * Confirm-appointment reply with its own respCode and respMsg fields. It does not extend RespBase,
 * so code written against RespBase cannot take it.
 */
package cn.com.evsaria.yun.entity;

/**
 * 确认预约的结果，respCode 100 时 respData 为预约凭据
 */
public class ConfirmAppoResp {
	private int respCode;
	private String respMsg;
	private ConAppoRespData respData;

	public int getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public ConAppoRespData getRespData() {
		return respData;
	}
}
