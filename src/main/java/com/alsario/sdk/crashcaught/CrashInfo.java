/*
 * Captures one crash as plain strings. The constructor fills in the app id and the OS and device
 * fields from Build, and captureException adds the date, the time, the exception type and a text
 * stack trace. Callers read the public fields directly to build an upload payload or a saved file
 * entry.
 */
package com.alsario.sdk.crashcaught;

import android.os.Build;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class CrashInfo {

	public String appId;
	public String osType;
	public String osVersion;
	public String manufacturer;
	public String date;
	public String time;
	public String exceptionType;
	public String exceptionMessage;

	public CrashInfo(String appId) {
		this.appId = appId;
		this.osType = "Android";
		this.osVersion = Build.VERSION.RELEASE;
		this.manufacturer = Build.MODEL;
	}

	/**
	 * A null throwable changes nothing, so date, time and both exception fields stay null.
	 */
	public void captureException(Throwable ex) {
		if (ex != null) {
			StackTraceElement[] elems = ex.getStackTrace();
			StackTraceElement[] causeElems = null;
			String message = ex.getMessage();
			Throwable cause = ex.getCause();
			String causeStr = "";
			if (cause != null) {
				causeStr = cause.toString();
				causeElems = cause.getStackTrace();
			}

			// Both formats use the default locale and time zone. The same instant feeds both, so
			// date and time always match.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			this.date = dateFormat.format(date);
			this.time = timeFormat.format(date);
			// exceptionType is the cause's toString, not the top-level exception. With no cause it
			// is the exception's own toString.
			if (causeStr == null || causeStr.equals("")) {
				this.exceptionType = ex.toString();
			} else {
				this.exceptionType = causeStr;
			}
			// The text starts with the top-level message, which is the word null when there is
			// none. One "at Class.method(File:line)" line follows per frame. Only the direct cause
			// is added, not the causes below it.
			StringBuilder builder = new StringBuilder();
			builder.append(message).append("\n");
			for (int i = 0; i < elems.length; i++) {
				builder.append("at ").append(elems[i].getClassName()).append(".").append(elems[i].getMethodName())
						.append("(").append(elems[i].getFileName()).append(":").append(elems[i].getLineNumber())
						.append(")\n");
			}

			if (cause != null) {
				if (causeStr != null) {
					builder.append("Caused by: ").append(causeStr).append("\n");
				}

				for (int i = 0; i < causeElems.length; i++) {
					builder.append("at ").append(causeElems[i].getClassName()).append(".")
							.append(causeElems[i].getMethodName()).append("(").append(causeElems[i].getFileName())
							.append(":").append(causeElems[i].getLineNumber()).append(")\n");
				}
			}
			this.exceptionMessage = builder.toString();
		}
	}
}
