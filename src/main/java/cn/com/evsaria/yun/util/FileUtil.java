/*
 * Builds directory paths under an evsaria folder at the external storage root, resolved once when
 * the class loads. The methods only return strings and create nothing on disk.
 */
package cn.com.evsaria.yun.util;

import android.os.Environment;

import java.io.File;

/**
 * @category 文件相关
 * 
 */
public class FileUtil {
	private static final String DIR_GEN = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "evsaria";
	private static final String DIR_CACHE = "/cache";
	private static final String DIR_BUG = "/bug";


	/** 获取缓存目录 */
	public static String getCacheDir() {
		return DIR_GEN + File.separator + DIR_CACHE;
	}

	/** 获取BUG日志存放目录 */
	public static String getBugDir() {
		return DIR_GEN + File.separator + DIR_BUG;
	}
}
