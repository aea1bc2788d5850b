/*
 * Holds one record of seven String fields, from nd to code, each with a plain getter and setter;
 * nothing is parsed or checked, so values stay text exactly as set and are null until set.
 */
package cn.com.evsaria.yun.entity;

import java.io.Serializable;

public class HospitalBillItem implements Serializable {
	
	private static final long serialVersionUID = 6955873728883974713L;
	
	private String nd;
	private String jf_bn_gr_bj;
	private String jf_bn_dw_bj;
	private String zc_bn_ylf_lj;
	private String jy_zhye;
	private String jy_cxye;
	private String code;

	public String getNd() {
		return nd;
	}

	public void setNd(String nd) {
		this.nd = nd;
	}

	public String getJf_bn_gr_bj() {
		return jf_bn_gr_bj;
	}

	/**
	 * The parameter has the same name as the field, so this. is required; without it the
	 * assignment would only overwrite the parameter and the field would stay null.
	 */
	public void setJf_bn_gr_bj(String jf_bn_gr_bj) {
		this.jf_bn_gr_bj = jf_bn_gr_bj;
	}

	public String getJf_bn_dw_bj() {
		return jf_bn_dw_bj;
	}

	public void setJf_bn_dw_bj(String jf_bn_dw_bj) {
		this.jf_bn_dw_bj = jf_bn_dw_bj;
	}

	public String getZc_bn_ylf_lj() {
		return zc_bn_ylf_lj;
	}

	public void setZc_bn_ylf_lj(String zc_bn_ylf_lj) {
		this.zc_bn_ylf_lj = zc_bn_ylf_lj;
	}

	public String getJy_zhye() {
		return jy_zhye;
	}

	public void setJy_zhye(String jy_zhye) {
		this.jy_zhye = jy_zhye;
	}

	public String getJy_cxye() {
		return jy_cxye;
	}

	public void setJy_cxye(String jy_cxye) {
		this.jy_cxye = jy_cxye;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
