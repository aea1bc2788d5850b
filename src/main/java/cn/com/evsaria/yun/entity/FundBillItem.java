package cn.com.evsaria.yun.entity;

import java.io.Serializable;

/**
 * A month of a housing fund or housing subsidy account: ny the month, grjce/dwjce the personal and
 * employer parts, yjce the month's total, zhye the balance afterwards.
 */
public class FundBillItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String ny;
	private String grjce;
	private String dwjce;
	private String yjce;
	private String zhye;

	public String getCode() {
		return code;
	}

	public String getNy() {
		return ny;
	}

	public String getGrjce() {
		return grjce;
	}

	public String getDwjce() {
		return dwjce;
	}

	public String getYjce() {
		return yjce;
	}

	public String getZhye() {
		return zhye;
	}
}
