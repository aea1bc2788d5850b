/*
 * Holds eight String fields for one message, each with a plain getter and setter and no checks, so
 * every value, including status and time, is kept as text exactly as set and is null until set.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class MyLetterItem implements Serializable {

	/**
	 * Pinned explicitly because Java serialization rejects stored objects whose class reports a
	 * different value; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 7222761130220262671L;

	private String msgCode;
	/**
	 * Stored separately from msgCode; nothing here derives one from the other, so each must be set
	 * on its own.
	 */
	private String msgCodeShow;
	private String msgType;
	private String msgTitle;
	private String msgCont;
	private String answCont;
	private String msgStatus;
	/**
	 * Kept as a String; nothing here parses or orders it.
	 */
	private String sentTime;

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getMsgCodeShow() {
		return msgCodeShow;
	}

	public void setMsgCodeShow(String msgCodeShow) {
		this.msgCodeShow = msgCodeShow;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgCont() {
		return msgCont;
	}

	public void setMsgCont(String msgCont) {
		this.msgCont = msgCont;
	}

	public String getAnswCont() {
		return answCont;
	}

	public void setAnswCont(String answCont) {
		this.answCont = answCont;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getSentTime() {
		return sentTime;
	}

	public void setSentTime(String sentTime) {
		this.sentTime = sentTime;
	}
}
