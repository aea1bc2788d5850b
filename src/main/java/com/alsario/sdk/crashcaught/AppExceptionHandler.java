package com.alsario.sdk.crashcaught;

import android.content.Context;

import org.json.JSONObject;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "AppExceptionHandler";

	private Thread.UncaughtExceptionHandler defaultHandler;
	private static AppExceptionHandler instance = null;

	private AppExceptionHandler() {

	}

	/**
	 * Starts an asynchronous upload; true once started, so the process waits for it.
	 */
	private boolean reportCrash(CrashInfo crashinfo) {
		boolean processed = false;
		if (crashinfo != null) {
			JSONObject payload = UploadCrashTask.buildPayload(crashinfo.appId, crashinfo.osType, crashinfo.osVersion,
					crashinfo.manufacturer, crashinfo.date, crashinfo.time, crashinfo.exceptionType,
					crashinfo.exceptionMessage);
			new UploadCrashTask(crashinfo, payload, null).execute();
			processed = true;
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
		// Once the report is started (or with no previous handler), waits 5 seconds so the upload can run, then kills the process
		// and exits with code 10.
		if (processed || this.defaultHandler == null) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} else {
			this.defaultHandler.uncaughtException(thread, ex);
		}
	}
}
