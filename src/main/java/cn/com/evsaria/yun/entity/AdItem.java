/*
 * Holds one record of six String fields, each with a plain getter and setter and no checks, so a
 * field stays null until its setter runs and keeps any value exactly as given.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class AdItem implements Serializable{
	private static final long serialVersionUID = -777667425164193946L;
	private String APP_PARAM;
	private String APP_NAME;
	private String APP;
	private String IMAGE;
	private String LINK_TYPE;
	private String TITLE;
	
	public String getAPP_PARAM() {
		return APP_PARAM;
	}
	/**
	 * The parameter starts with a lowercase letter so it differs from the upper-case field, which
	 * lets the assignment leave out this.
	 */
	public void setAPP_PARAM(String aPP_PARAM) {
		APP_PARAM = aPP_PARAM;
	}
	public String getAPP_NAME() {
		return APP_NAME;
	}
	public void setAPP_NAME(String aPP_NAME) {
		APP_NAME = aPP_NAME;
	}
	public String getAPP() {
		return APP;
	}
	public void setAPP(String aPP) {
		APP = aPP;
	}
	public String getIMAGE() {
		return IMAGE;
	}
	public void setIMAGE(String iMAGE) {
		IMAGE = iMAGE;
	}
	public String getLINK_TYPE() {
		return LINK_TYPE;
	}
	public void setLINK_TYPE(String lINK_TYPE) {
		LINK_TYPE = lINK_TYPE;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	
}
