/*
 * Holds one record of seven String fields, ny, cbrq, syzs, byzs, byjfs, bcqf and code, each with a
 * getter and setter and no conversion, so a caller that needs any of them as a number must parse
 * it outside this class.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class GasBillItem implements Serializable {
	
	/**
	 * Pinned explicitly because Java serialization rejects stored objects whose class reports a
	 * different value; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6848711618414487106L;
	
	private String ny;
	private String cbrq;
	private String syzs;
	private String byzs;
	private String byjfs;
	private String bcqf;
	private String code;

	public String getNy() {
		return ny;
	}

	public void setNy(String ny) {
		this.ny = ny;
	}

	public String getCbrq() {
		return cbrq;
	}

	public void setCbrq(String cbrq) {
		this.cbrq = cbrq;
	}

	public String getSyzs() {
		return syzs;
	}

	public void setSyzs(String syzs) {
		this.syzs = syzs;
	}

	public String getByzs() {
		return byzs;
	}

	public void setByzs(String byzs) {
		this.byzs = byzs;
	}

	public String getByjfs() {
		return byjfs;
	}

	public void setByjfs(String byjfs) {
		this.byjfs = byjfs;
	}

	public String getBcqf() {
		return bcqf;
	}

	public void setBcqf(String bcqf) {
		this.bcqf = bcqf;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
