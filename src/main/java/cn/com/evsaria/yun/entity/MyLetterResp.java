/*
 * My-letters reply: the RespBase outcome plus one MyLetterRespData page.
 */
package cn.com.evsaria.yun.entity;

public class MyLetterResp extends RespBase {
	private MyLetterRespData respData;

	public MyLetterRespData getRespData() {
		return respData;
	}
}
