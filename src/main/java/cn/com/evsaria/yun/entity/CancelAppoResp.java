/*
 * Cancel reply: the RespBase outcome plus a CancelRespData holding the result code.
 */
package cn.com.evsaria.yun.entity;

public class CancelAppoResp extends RespBase {
	private CancelRespData respData;

	public CancelRespData getRespData() {
		return respData;
	}
}
