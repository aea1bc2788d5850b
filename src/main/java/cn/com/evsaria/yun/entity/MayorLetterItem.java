/*
 * One letter from a letter page, Serializable so it can be passed whole. Every field is read-only
 * except hasCollect.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * 市长信箱中的一封信件（字段同 MyLetterItem），hasCollect 为 1 时当前用户已收藏。
 * 不继承 MyLetterItem：信件详情先判断 MyLetterItem 决定是否可收藏。
 */
public class MayorLetterItem implements Serializable {
	private static final long serialVersionUID = -3395146710586349121L;
	private String msgCode;
	private String msgCodeShow;
	private String msgType;
	private String msgTitle;
	private String msgCont;
	private String answCont;
	private String msgStatus;
	private String sentTime;
	/**
	 * The only mutable field, so the collected state can be flipped in place through setHasCollect
	 * without reading the letter again.
	 */
	private int hasCollect;

	public String getMsgCode() {
		return msgCode;
	}

	public String getMsgCodeShow() {
		return msgCodeShow;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgCont() {
		return msgCont;
	}

	public String getAnswCont() {
		return answCont;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public String getSentTime() {
		return sentTime;
	}

	public int getHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(int hasCollect) {
		this.hasCollect = hasCollect;
	}
}
