/*
 * Keeps one process-wide instance that init fills with the application context and the server base
 * URL. init also passes both values to CrashHandler and re-sends any AppBug records still held in
 * the bug database, using one bug-service start. The feedback screen and the version calls read
 * the stored context and URL, so init must run before them. The VersionManager is built lazily on
 * first use, and a listener set before that point is attached when it is built.
 */
package cn.com.evsaria.common;

import android.content.Context;
import android.content.Intent;

import cn.com.evsaria.common.appInfo.BugIntentService;
import cn.com.evsaria.common.appInfo.CrashHandler;
import cn.com.evsaria.common.appVersion.OnVersionListener;
import cn.com.evsaria.common.appVersion.VersionManager;
import cn.com.evsaria.common.entity.AppBug;
import cn.com.evsaria.common.helper.IntentHelper;
import cn.com.evsaria.common.statistics.GeneralDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共模块入口：init后安装崩溃捕获并补传保存的BUG；意见反馈、版本检查/下载/安装。
 * 未init时getInstance()也可用，destory()无副作用。
 */
public class MCubeInterface {
	/** BUG日志在外部存储下的目录 */
	public static final String BUG_LOG_DIR = "evsaria" + java.io.File.separator + "bug";
	/**
	 * Created eagerly, so getInstance never returns null, even before init.
	 */
	private static MCubeInterface instance = new MCubeInterface();
	private Context context;
	private String baseUrl;
	private VersionManager versionManager;
	private OnVersionListener versionListener;

	private MCubeInterface() {
	}

	public static MCubeInterface getInstance() {
		return instance;
	}

	public static void init(Context context, String baseUrl) {
		// Stores the application context rather than the caller's one, so that no Activity is held
		// here; the given context is used only if getApplicationContext returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		instance.context = app;
		instance.baseUrl = baseUrl;
		// Dropping the old manager makes the next version() call build a new one with the new
		// context and URL when init is called again.
		instance.versionManager = null;
		CrashHandler.getInstance().init(app, BUG_LOG_DIR, baseUrl);
		// 补传上次上传失败、保存在数据库中的BUG
		GeneralDao<AppBug> dao = new GeneralDao<AppBug>(app, BugIntentService.DB_NAME, AppBug.class);
		List<AppBug> bugs = new ArrayList<AppBug>();
		AppBug bug;
		// Takes records one at a time until the DAO returns null, then collects them into one
		// list.
		while ((bug = dao.getAndDeleteFirstT(AppBug.class)) != null) {
			bugs.add(bug);
		}
		// Nothing is started when the database held no records.
		if (!bugs.isEmpty()) {
			CrashHandler.getInstance().startBugService(app, bugs, BUG_LOG_DIR, false, baseUrl);
		}
	}

	public void setOnVersionListener(OnVersionListener listener) {
		versionListener = listener;
		// If no manager exists yet, version() attaches the stored listener when it creates one.
		if (versionManager != null) versionManager.setOnVersionListener(listener);
	}

	/** 打开意见反馈界面 */
	public void adviceActivity(boolean hasName, boolean hasContact, boolean hasText, boolean isLogo) {
		Intent intent = IntentHelper.getAppAdviceIntent(context, baseUrl, hasName, hasContact, hasText, isLogo);
		// NEW_TASK is needed because the stored context is the application context, not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void checkUpdate() {
		version().checkUpdate();
	}

	public void download() {
		version().download();
	}

	public void install() {
		version().installApk();
	}

	/**
	 * Creates the manager on first use and attaches whatever listener is stored at that moment.
	 */
	private VersionManager version() {
		if (versionManager == null) {
			versionManager = new VersionManager(context, baseUrl);
			versionManager.setOnVersionListener(versionListener);
		}
		return versionManager;
	}

	/** 释放界面相关引用 */
	public void destory() {
		// Clears the listener in both places, so a manager created later also starts without one.
		versionListener = null;
		if (versionManager != null) versionManager.setOnVersionListener(null);
	}
}
