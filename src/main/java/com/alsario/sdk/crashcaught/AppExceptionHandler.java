package com.alsario.sdk.crashcaught;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "AppExceptionHandler";

	private Thread.UncaughtExceptionHandler defaultHandler;
	private static AppExceptionHandler instance = null;

	private AppExceptionHandler() {

	}

	/**
	 * Uploads the report (or saves it when the upload fails) and waits for that, at most 5
	 * seconds; true once it has finished.
	 */
	private boolean reportCrash(CrashInfo crashinfo) {
		boolean processed = false;
		if (crashinfo != null) {
			JSONObject payload = UploadCrashTask.buildPayload(crashinfo.appId, crashinfo.osType, crashinfo.osVersion,
					crashinfo.manufacturer, crashinfo.date, crashinfo.time, crashinfo.exceptionType,
					crashinfo.exceptionMessage);
			try {
				new UploadCrashTask(crashinfo, payload, null).execute().get(5, TimeUnit.SECONDS);
				processed = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return processed;
	}

	public static AppExceptionHandler getInstance() {
		if (instance == null) {
			instance = new AppExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The previous default handler is kept, so crashes still reach it after the report is
		// started.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// appId is fixed to "testClient" for every crash.
		CrashInfo crash = new CrashInfo("testClient");
		crash.captureException(ex);
		boolean processed = reportCrash(crash);
		Log.v(TAG, "Crash report " + (processed ? "finished" : "not finished") + " before the crash goes on");
		// The report is done before the crash goes on. With no previous handler, the process is
		// killed here and exits with code 10; else the previous handler ends it as usual.
		if (this.defaultHandler == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} else {
			this.defaultHandler.uncaughtException(thread, ex);
		}
	}
}
