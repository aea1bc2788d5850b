package cn.com.evsaria.yun.entity;

/**
 * nameCertFlag "1" means the account is real-name verified.
 */
public class IsAuthItem {
	private String nameCertFlag;

	public String getNameCertFlag() {
		return nameCertFlag;
	}
}
