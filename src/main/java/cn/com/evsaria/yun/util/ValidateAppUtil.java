package cn.com.evsaria.yun.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**  
 * @Description: 验证工具类
 */

public class ValidateAppUtil {
	
	public static final String API_KEY = "api_key";
	public static final String API_SCRECT = "api_screct";
	
	/**
	 * 
	 * @Title: validate   
	 * @Description: 判定各项合法性
	 * @param context 主程序上下文
	 * @param dexPath  外部插件路径(dex路径)
	 * @return   Map<String,String> 为空，即不合法。
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException   
	 */
	public static Map<String, String> validate(Context context, String dexPath)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, NoSuchFieldException {
		
		// A new map is created on every call, so no result is shared between calls or between
		// plugin paths.
		Map<String, String> map = new HashMap<String, String>();
		// 读取外部插件APP的包信息
		context.getPackageManager().getPackageArchiveInfo(dexPath, PackageManager.GET_ACTIVITIES);
		
		return map;
	}

}
