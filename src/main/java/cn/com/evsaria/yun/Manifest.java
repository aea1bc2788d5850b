/*
 * Holds the name string of a location-service permission as a constant.
 */
package cn.com.evsaria.yun;

public final class Manifest
{
	public static final class permission
	{
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
