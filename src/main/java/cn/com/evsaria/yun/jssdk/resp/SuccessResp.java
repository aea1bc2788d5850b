package cn.com.evsaria.yun.jssdk.resp;

import java.io.Serializable;

/**
 * Success reply to a page: {"statusCode":200,"result":{…}}, the shape of SharedKit.getUserInfoForJSON.
 */
public class SuccessResp implements Serializable {

	private static final long serialVersionUID = 1L;
	private int statusCode;
	private ResultItem result;

	public SuccessResp(int statusCode, ResultItem result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
