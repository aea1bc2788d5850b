/*
 * Category list reply marked by a boolean success rather than a numeric code.
 */
package cn.com.evsaria.yun.entity;

import java.util.List;

/**
 * 办事指南类别列表（个人、企业）
 */
public class LZApproveResp {
	private boolean success;
	private List<LZApproveItem> result;

	public boolean isSuccess() {
		return success;
	}

	public List<LZApproveItem> getResult() {
		return result;
	}
}
