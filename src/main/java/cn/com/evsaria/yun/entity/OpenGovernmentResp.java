/*
 * A page of entries plus the total page count, filled through setPages and the list that getItems
 * returns.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 政务公开的一页：总页数及条目（可增删的列表）
 */
public class OpenGovernmentResp implements Serializable {
	private static final long serialVersionUID = 1873364091856322407L;
	private int pages;
	/**
	 * Starts empty, and getItems hands out this same list, so adding to that list adds here.
	 */
	private List<OpenGovernmentItem> items = new ArrayList<OpenGovernmentItem>();

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public List<OpenGovernmentItem> getItems() {
		return items;
	}
}
