/*
 * Holds one record of six String fields, code, queryMonth, zjdked, yshbjje, jxrq and ljWhyqqs,
 * with a getter and setter each and no conversion, so values stay text exactly as set.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class LoanBillItem implements Serializable {
	
	/**
	 * Pinned explicitly because Java serialization rejects stored objects whose class reports a
	 * different value; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 8030628601505747979L;
	
	private String code;
	private String queryMonth;
	private String zjdked;
	private String yshbjje;
	private String jxrq;
	private String ljWhyqqs;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getQueryMonth() {
		return queryMonth;
	}

	public void setQueryMonth(String queryMonth) {
		this.queryMonth = queryMonth;
	}

	public String getZjdked() {
		return zjdked;
	}

	public void setZjdked(String zjdked) {
		this.zjdked = zjdked;
	}

	public String getYshbjje() {
		return yshbjje;
	}

	public void setYshbjje(String yshbjje) {
		this.yshbjje = yshbjje;
	}

	public String getJxrq() {
		return jxrq;
	}

	public void setJxrq(String jxrq) {
		this.jxrq = jxrq;
	}

	public String getLjWhyqqs() {
		return ljWhyqqs;
	}

	public void setLjWhyqqs(String ljWhyqqs) {
		this.ljWhyqqs = ljWhyqqs;
	}
}
