/*
 * Background service that uploads crash reports passed in through an Intent and falls back to
 * local storage. onHandleIntent reads the extras, and collect builds the upload URL and hands the
 * list to InfoServer. For each report, the callback writes a log file on a first attempt, stores
 * the report in the database if the upload failed, and stops the service.
 */
package cn.com.evsaria.common.appInfo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.com.evsaria.common.appInfo.pattern.ProxyObject;
import cn.com.evsaria.common.entity.AppBug;
import cn.com.evsaria.common.statistics.GeneralDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

public class BugIntentService extends IntentService {

	public static final String DB_NAME = "APP_INFO";
	
	/**
	 * Action: 上传bug
	 */
	public static final String ACTION_UPLOAD = "cn.com.evsaria.common.appinfo.action.upload";
	/**
	 * 保存bug信息的参数名
	 */
	public static final String PARAM_NAME = "bug";

	public BugIntentService() {
		super("cn.com.evsaria.common.bug");
	}

	/**
	 * 收集app bug
	 * 
	 * @param context
	 */
	private void collect(String serverIP, final Context context, List<AppBug> bugs, final String filePath, final boolean isFirst) {
		// A null or empty server address throws IllegalArgumentException before any request is
		// made. Otherwise the address becomes the prefix of the fixed upload path.
		StringBuffer serverUrl = new StringBuffer();
		if(serverIP != null && !serverIP.equals("")){
			serverUrl.append(serverIP);
		}else{
			throw new IllegalArgumentException();
		}
		serverUrl.append("/AppCenter/info/saveBug");
		// The callback runs once per report, so a list of several reports calls stopSelf after
		// each reply.
		InfoServer<AppBug> infoServer = new InfoServer<AppBug>(serverUrl.toString(), PARAM_NAME, bugs, new ProxyObject<AppBug>() {
			@Override
			public void resultForCollect(boolean isSuccess, int statusCode, String message, AppBug bug) {
				if(isFirst){
					// 第一次上传时保存到文件
					saveCrashInfo2File(bug, filePath);
				}
				if (!isSuccess) {
					//上传失败，存数据库
					GeneralDao<AppBug> dao = new GeneralDao<AppBug>(context, DB_NAME, AppBug.class);
					dao.save(bug);
				}
				BugIntentService.this.stopSelf(); //到这里，说明bug上传服务已经完成，注销之  
			}
		});
		infoServer.sendInfoToServer();
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param bug
	 * @param filePath
	 */
	private void saveCrashInfo2File(AppBug bug, String filePath) {
		StringBuffer sb = new StringBuffer();
		// The log holds key=value lines, then the stored hardware text as it is, then the stack
		// trace body.
		sb.append("SYS_VERSION=" + bug.getSystemVersion() + "\n");
		sb.append("APP_PACKAGE=" + bug.getAppPackage() + "\n");
		sb.append("APP_VERSION=" + bug.getAppVersion() + "\n");
		sb.append(bug.getHardware() + "\n");
		sb.append("TIME=" + bug.getCreateTime() + "\n");
		sb.append(bug.getBugBody());
		try {
			// A random UUID name keeps each report in its own file. Nothing is written when
			// external storage is not mounted, and any IO error is only printed.
			String fileName = UUID.randomUUID() + ".log";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + filePath + File.separator;
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null && action.equals(ACTION_UPLOAD)) {
				String filePath = intent.getStringExtra("filePath");
				List<AppBug> list = (List<AppBug>) intent.getSerializableExtra("listName");
				// An Intent without isFirst counts as a first attempt, so the report is also
				// written to a file.
				boolean isFirst = intent.getBooleanExtra("isFirst", true);
				String serverUrl = intent.getStringExtra("serverUrl");
				collect(serverUrl, BugIntentService.this, list, filePath, isFirst); //开始处理请求
			}
		}

	}

}
