/*
 * Module list reply keyed by an int status, unlike the respCode family of RespBase.
 */
package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * 模块列表的应答：{"status":200,"result":[PlateApp...]}
 */
public class RequestApp {
	private int status;
	private List<PlateApp> result;

	public int getStatus() {
		return status;
	}

	public List<PlateApp> getResult() {
		return result;
	}
}
