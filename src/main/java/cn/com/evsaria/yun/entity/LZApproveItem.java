/*
 * Guide category as read. categoryId identifies it, categoryName labels it, and meIconNum stays a
 * string that forms the icon name's suffix.
 */
package cn.com.evsaria.yun.entity;

/**
 * 办事指南的一个类别，meIconNum 对应图标 lzsm_&lt;n&gt;
 */
public class LZApproveItem {
	private String categoryId;
	private String categoryName;
	private String meIconNum;

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getMeIconNum() {
		return meIconNum;
	}
}
