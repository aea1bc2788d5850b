package cn.com.evsaria.yun.jssdk.resp;

import java.io.Serializable;

/**
 * Error detail of a reply: the message and its code (EnumsStatusCode).
 */
public class ErrItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String msg;
	final int statusCode;

	public ErrItem(String msg, int statusCode) {
		this.msg = msg;
		this.statusCode = statusCode;
	}
}
