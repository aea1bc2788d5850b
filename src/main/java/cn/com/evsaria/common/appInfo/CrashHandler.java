/*
 * Process-wide crash reporter installed as the default uncaught exception handler, so init must
 * run before any crash. On a crash it shows a toast and waits. It then builds an AppBug from
 * package, build and stack trace data, starts BugIntentService to upload it, and kills the
 * process. A null throwable goes to the previous handler instead, when there is one.
 */
package cn.com.evsaria.common.appInfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.com.evsaria.common.entity.AppBug;
import cn.com.evsaria.common.helper.IntentHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基于UncaughtExceptionHandler开发的异常处理类
 * 
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** Debug Log Tag */
	public static final String TAG = "CrashHandler";

	/** CrashHandler 实例 */
	private static CrashHandler INSTANCE = new CrashHandler();
	/** 程序的context对象 */
	private Context mContext;
	/** 用来存储设备信息和异常信息 */
	private AppBug bug = new AppBug();

	/** 保存bug信息的文件存放路径 */
	private String filePath;
	/** 保存设备信息的服务器路径 */
	private String serverIP;

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** 私有化构造器 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化 保存错误信息的文件存放地址与服务器地址
	 * 
	 * @param fileDirection
	 *            保存错误信息的文件存放地址
	 * @param serverIP
	 *            保存设备信息的服务器路径
	 */
	public void init(Context context, String fileDirection, String serverIP) {
		mContext = context;
		this.filePath = fileDirection;
		this.serverIP = serverIP;
		// The previous handler is saved before this one replaces it, so uncaughtException can
		// still delegate to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so only that case is delegated.
		// Every other crash ends with this process being killed, and the previous handler never
		// runs.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The two-second pause gives the toast thread time to show its message before the
				// process dies.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}

			// 收集设备参数信息
			collectBugInfo(mContext, ex);

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息， 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// A Toast needs a thread with a Looper, so a fresh thread prepares its own and keeps
		// looping until the process is killed.
		new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, "很抱歉，程序出现未知错误，即将退出。", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		ex.printStackTrace(); // 异常信息输入控制台，这样只有用户在打开console输出的情况下才可见
		return true;
	}

	/**
	 * 收集程序崩溃的设备信息
	 * 
	 * @param ctx
	 */
	public void collectBugInfo(Context ctx, Throwable ex) {
		try {
			// 获取应用程序信息
			PackageManager pm = ctx.getPackageManager();
			// If the package lookup throws NameNotFoundException, the rest of the collection is
			// skipped and no report is uploaded.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				bug.setAppPackage(pi.packageName);
				// Appending an empty string turns a null versionName into the text null.
				bug.setAppVersion(pi.versionName + "");
			}

			// 获取系统信息
			bug.setSystemVersion("android " + Build.VERSION.SDK_INT);
			StringBuffer sb = new StringBuffer();
			sb.append("BRAND=" + Build.BRAND);
			sb.append("\n");
			sb.append("MANUFACTURER=" + Build.MANUFACTURER);
			sb.append("\n");
			sb.append("FINGERPRINT=" + Build.FINGERPRINT);
			sb.append("\n");
			sb.append("HARDWARE=" + Build.HARDWARE);
			sb.append("\n");
			sb.append("HOST=" + Build.HOST);
			sb.append("\n");
			sb.append("DEVICE=" + Build.DEVICE);
			sb.append("\n");
			sb.append("DISPLAY=" + Build.DISPLAY);
			sb.append("\n");
			sb.append("CPU_ABI=" + Build.CPU_ABI);
			sb.append("\n");
			sb.append("CPU_ABI2=" + Build.CPU_ABI2);
			sb.append("\n");
			sb.append("MODEL=" + Build.MODEL);
			sb.append("\n");
			sb.append("PRODUCT=" + Build.PRODUCT);
			sb.append("\n");
			sb.append("ID=" + Build.ID);
			bug.setHardware(sb.toString());

			// 获取异常信息
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			// The full trace is written first, then each cause in the chain is printed again in
			// turn, all into one string.
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String bugBody = writer.toString();
			bug.setBugBody(bugBody);
			bug.setCreateTime(new Date().getTime());
			// The report goes out as a one-element list with isFirst set to true, so the service
			// also saves it to a file. The same bug field is reused on every call.
			List<AppBug> bugs = new ArrayList<AppBug>();
			bugs.add(bug);
			//启动错误上传service服务
			startBugService(mContext, bugs, filePath, true, serverIP);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
	}

	/**
	 * 启动错误上传service服务
	 * 
	 * @param context
	 * @param list
	 * @param filePath
	 * @param isFirst
	 *            是否第一次发送app bug信息
	 * @param serverIP
	 */
	public void startBugService(Context context, List<AppBug> list, String filePath, boolean isFirst, String serverIP) {
		// IntentHelper packs these values into the Intent whose extras BugIntentService reads.
		Intent intent = IntentHelper.getBugServiceIntent(context, list, filePath, isFirst,
				BugIntentService.ACTION_UPLOAD, serverIP);
		context.startService(intent);
	}
}
