/*
 * Entry with setters as well as getters, so code building it can fill title and link one at a
 * time. In hot-service lists, link holds an item number, not an address.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * 政务公开条目：标题及链接（热点办事中链接为事项编号）
 */
public class OpenGovernmentItem implements Serializable {
	private static final long serialVersionUID = -4702351839271043785L;
	private String title;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
