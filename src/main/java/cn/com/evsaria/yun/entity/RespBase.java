package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * The respCode family: respCode 100 is success, respMsg the server's message. Gson maps these fields in subclasses too.
 */
public class RespBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private int respCode;
	private String respMsg;

	public int getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}
}
