/*
 * Holds eight String fields about one entry, settable either all at once through the full
 * constructor or one by one through setters after the empty one. Nothing is validated or derived,
 * so each value is read back exactly as given, and fields not set stay null. The class is
 * Serializable with a pinned serialVersionUID.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class MyCollectItem implements Serializable {

	private static final long serialVersionUID = -4292142232515247967L;

	/**
	 * Leaves every field null so an instance can be filled through setters one at a time.
	 */
	public MyCollectItem() {
	}

	/**
	 * Arguments are positional in the order note, title, time, type, id, attr, body, account;
	 * swapping two String arguments still compiles but fills the wrong fields.
	 */
	public MyCollectItem(String cOLLECTION_NOTE, String cOLLECTION_TITLE,
			String cOLLECTION_TIME, String cOLLECTION_TYPE,
			String cOLLECTION_ID, String cOLLECTION_ATTR,
			String cOLLECTION_BODY, String uSER_ACCOUNT) {
		this.COLLECTION_NOTE = cOLLECTION_NOTE;
		this.COLLECTION_TITLE = cOLLECTION_TITLE;
		this.COLLECTION_TIME = cOLLECTION_TIME;
		this.COLLECTION_TYPE = cOLLECTION_TYPE;
		this.COLLECTION_ID = cOLLECTION_ID;
		this.COLLECTION_ATTR = cOLLECTION_ATTR;
		this.COLLECTION_BODY = cOLLECTION_BODY;
		this.USER_ACCOUNT = uSER_ACCOUNT;
	}

	/**
	 * The fields are declared after the constructors; in Java that order does not affect when they
	 * are assigned.
	 */
	private String COLLECTION_NOTE;
	private String COLLECTION_TITLE;
	private String COLLECTION_TIME;
	private String COLLECTION_TYPE;
	private String COLLECTION_ID;
	private String COLLECTION_ATTR;
	private String COLLECTION_BODY;
	private String USER_ACCOUNT;

	public String getCOLLECTION_NOTE() {
		return COLLECTION_NOTE;
	}

	public void setCOLLECTION_NOTE(String cOLLECTION_NOTE) {
		this.COLLECTION_NOTE = cOLLECTION_NOTE;
	}

	public String getCOLLECTION_TITLE() {
		return COLLECTION_TITLE;
	}

	public void setCOLLECTION_TITLE(String cOLLECTION_TITLE) {
		this.COLLECTION_TITLE = cOLLECTION_TITLE;
	}

	public String getCOLLECTION_TIME() {
		return COLLECTION_TIME;
	}

	public void setCOLLECTION_TIME(String cOLLECTION_TIME) {
		this.COLLECTION_TIME = cOLLECTION_TIME;
	}

	public String getCOLLECTION_TYPE() {
		return COLLECTION_TYPE;
	}

	public void setCOLLECTION_TYPE(String cOLLECTION_TYPE) {
		this.COLLECTION_TYPE = cOLLECTION_TYPE;
	}

	public String getCOLLECTION_ATTR() {
		return COLLECTION_ATTR;
	}

	public void setCOLLECTION_ATTR(String cOLLECTION_ATTR) {
		this.COLLECTION_ATTR = cOLLECTION_ATTR;
	}

	public String getCOLLECTION_BODY() {
		return COLLECTION_BODY;
	}

	public void setCOLLECTION_BODY(String cOLLECTION_BODY) {
		this.COLLECTION_BODY = cOLLECTION_BODY;
	}

	public String getUSER_ACCOUNT() {
		return USER_ACCOUNT;
	}

	public void setUSER_ACCOUNT(String uSER_ACCOUNT) {
		this.USER_ACCOUNT = uSER_ACCOUNT;
	}

	/**
	 * The accessors for COLLECTION_ID come last, though the field is fifth; order has no effect on
	 * behaviour.
	 */
	public String getCOLLECTION_ID() {
		return COLLECTION_ID;
	}

	public void setCOLLECTION_ID(String cOLLECTION_ID) {
		this.COLLECTION_ID = cOLLECTION_ID;
	}
}
