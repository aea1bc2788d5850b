/*
 * Read-only result of a place lookup, holding two strings.
 */
package cn.com.evsaria.yun.entity.location;

/**
 * 坐标所在地：区县名与完整描述（省市区）。
 */
public class PlaceInfo {
	private String district;
	private String description;

	public String getDistrict() {
		return district;
	}

	public String getDescription() {
		return description;
	}
}
