/*
 * Formats a byte count as B, KB or MB text with one decimal place.
 */
package cn.com.evsaria.common.util;

import java.text.DecimalFormat;

public class ConvertUtil {

	/**
	 * 获取字节大小的字符串 
	 * @param size 字节大小
	 * @return 字面量
	 */
	public static String getSizeStr(long size){
		// Example: 512 gives 512B, 1536 gives 1.5KB, 1048576 gives 1.0MB.
		DecimalFormat df = new DecimalFormat("#.0");
		
		double baseKB = 1* 1024L;
		double baseMB = 1024 * baseKB;
		
		String strSize = "";
		
		if (size < baseKB) {
			// Byte.
			strSize = size + "B";
		} else if (size >= baseKB && size < baseMB) {
			// KB.
			strSize = df.format(size / baseKB) + "KB";
		} else if (size >= baseMB) {
			// MB.
			strSize = df.format(size / baseMB) + "MB";
		}
		return strSize;
	}
}
