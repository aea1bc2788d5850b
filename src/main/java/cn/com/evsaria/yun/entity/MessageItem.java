package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * A message of the user's message centre; status 0 unread, 1 read. Two items are the same message
 * when their codes are equal.
 */
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String title;
	private String sender;
	private String sendTime;
	private String content;
	private int status;

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getSender() {
		return sender;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MessageItem && code != null && code.equals(((MessageItem) o).code);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
