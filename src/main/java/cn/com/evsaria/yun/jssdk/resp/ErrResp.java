package cn.com.evsaria.yun.jssdk.resp;

import java.io.Serializable;

/**
 * Error reply to a page: {"success":false,"statusCode":…,"result":{"msg":…,"statusCode":…}}. The
 * code is also at the top, so a page reads statusCode and result.msg as in the OAuth error
 * (SharedKit.getErrMsgForJSON).
 */
public class ErrResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean success;
	private int statusCode;
	private ErrItem result;

	public ErrResp(boolean success, ErrItem item) {
		this.success = success;
		this.statusCode = item.statusCode;
		this.result = item;
	}
}
