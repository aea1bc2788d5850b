/*
 * Page reply with its own respCode and respMsg instead of RespBase. respData holds the total and
 * that page's letters.
 */
package cn.com.evsaria.yun.entity;

/**
 * 一页信件（市长信箱、我收藏的信件），respCode 100 为成功
 */
public class MayorLetterResp {
	private int respCode;
	private String respMsg;
	private MayorLetterRespData respData;

	public int getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public MayorLetterRespData getRespData() {
		return respData;
	}
}
