/*
 * Real-name check reply: the RespBase outcome plus an IsAuthItem holding nameCertFlag.
 */
package cn.com.evsaria.yun.entity;

public class IsAuthResp extends RespBase {
	private IsAuthItem respData;

	public IsAuthItem getRespData() {
		return respData;
	}
}
