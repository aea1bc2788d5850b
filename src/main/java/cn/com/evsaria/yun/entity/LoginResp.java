/*
 * Login reply: the RespBase outcome plus the logged-in user's LoginRespData.
 */
package cn.com.evsaria.yun.entity;

public class LoginResp extends RespBase {
	private LoginRespData respData;

	public LoginRespData getRespData() {
		return respData;
	}
}
