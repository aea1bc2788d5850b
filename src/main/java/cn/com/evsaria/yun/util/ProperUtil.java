package cn.com.evsaria.yun.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 获取properties文件
 *
 */
public class ProperUtil {
	
	/**
	 * Maps a route name to a class through the nativeUrl.properties asset. A missing file, key or
	 * class is caught and printed and null is returned, so callers must check for null.
	 */
	public static Class<?> getActivity(Context context, String route) { 
		Properties pro = new Properties();
		Class<?> cls = null;
		try { 
			InputStream stream = context.getAssets().open("nativeUrl.properties");
			pro.load(stream);
			String value = pro.getProperty(route);
			cls = Class.forName(value);   
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return cls;
	}
}
