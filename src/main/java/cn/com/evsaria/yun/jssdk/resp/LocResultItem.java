package cn.com.evsaria.yun.jssdk.resp;

/**
 * A location fix for the page: WGS-84 coordinates as strings, time, fix type and address parts.
 */
public class LocResultItem extends ResultItem {

	private static final long serialVersionUID = 1L;
	private String latitude;
	private String longitude;
	private String time;
	private String locType;
	private String address;
	private String city;
	private String province;
	private String district;

	public LocResultItem(String latitude, String longitude, String time, String locType, String address,
			String city, String province, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.locType = locType;
		this.address = address;
		this.city = city;
		this.province = province;
		this.district = district;
	}
}
