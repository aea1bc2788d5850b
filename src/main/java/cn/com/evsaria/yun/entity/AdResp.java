/*
 * Read-only reply holder with no setters, so callers only read status and the AdItem list.
 */
package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * 广告列表的应答：{"status":200,"result":[AdItem...]}
 */
public class AdResp {
	private int status;
	private List<AdItem> result;

	public int getStatus() {
		return status;
	}

	public List<AdItem> getResult() {
		return result;
	}
}
