/*
 * Read-only window entry: order is an int rank, while code and windowName stay strings.
 */
package cn.com.evsaria.yun.entity;

/**
 * 可预约的政务中心窗口：编码、名称及排列顺序
 */
public class GAppoRespData {
	private String code;
	private String windowName;
	private int order;

	public String getCode() {
		return code;
	}

	public String getWindowName() {
		return windowName;
	}

	public int getOrder() {
		return order;
	}
}
