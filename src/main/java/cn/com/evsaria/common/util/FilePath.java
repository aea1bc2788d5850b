/*
 * Shared storage directories and server addresses; ROOT is resolved once from external storage
 * when the class loads, and DOWNLOAD_DIR lies beneath it.
 */
package cn.com.evsaria.common.util;

import android.os.Environment;

import java.io.File;

public class FilePath
{
	
	public static final String ROOT = Environment
			.getExternalStorageDirectory().toString() + File.separator
			+ "evsaria";
	public static final String DOWNLOAD_DIR = ROOT + File.separator
			+ "download";

	/** 
	 * 版本升级的URL
	 */
	public static final String UPDATE_URL = "http://203.0.113.20:7001/AppCenter/app/checkUpdate/0?package=cn.com.evsaria.oa&version=4";
	
	/** 
	 * 下载URL
	 */
	public static final String DOWNLOAD_URL = "http://203.0.113.20:7001/AppCenter/app/download?appId=";
	
	/**
	 * The advice and bug paths are built from this prefix and carry no host, so callers must
	 * prepend a server base.
	 */
	private static final String APP_INFO_INDEX = "/AppCenter/info";
	
	/**
	 * 保存意见反馈的URL
	 */
	public static final String SAVE_APP_ADVICE_URL = APP_INFO_INDEX + "/saveAdvice";
	
	/**
	 * 保存BUG信息的URL
	 */
	public static final String SAVE_APP_BUG_URL = APP_INFO_INDEX + "/saveBug";
	

}
