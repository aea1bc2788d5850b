/*
 * Logout reply: the RespBase outcome with respData kept as a plain string.
 */
package cn.com.evsaria.yun.entity;

public class LogoutResp extends RespBase {
	private String respData;

	public String getRespData() {
		return respData;
	}
}
