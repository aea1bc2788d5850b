/*
 * Posts a crash report as JSON and falls back to writing it to a local file when the server does
 * not confirm it. buildPayload turns the CrashInfo fields into the JSON body. doInBackground posts
 * that body and, on any result other than 0, saves the CrashInfo through SaveCrashTask.saveCrash
 * on the same background thread. onPostExecute then passes the result code to the optional
 * callback.
 */
package com.alsario.sdk.crashcaught;

import android.os.AsyncTask;
import android.util.Log;

import com.alsario.sdk.crashcaught.http.HttpHelper;
import com.alsario.sdk.crashcaught.http.HttpMethod;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCrashTask extends AsyncTask<String, Integer, Boolean> {

	private JSONObject payload = null;
	private CrashInfo info = null;
	private int resultCode = -1;
	private UploadCallback callback = null;

	public UploadCrashTask(CrashInfo info, JSONObject payload, UploadCallback callback) {
		this.info = info;
		this.payload = payload;
		this.callback = callback;
	}

	/**
	 * Returns -1 unless the reply is HTTP 200 and carries a Result-Code header. That header's
	 * value is parsed as an int, and 0 means the upload succeeded.
	 */
	private int postPayload(JSONObject payload) {
		int result = -1;
		Map headers = new HashMap();
		 headers.put("Client-Agent", "android/1.0/aabb");
		 headers.put("APIVersion", "1.0.0");
		 headers.put("Action", "UpdateCrashInfo");
		HttpResponse resp = HttpHelper.request("http://pre-sdk.vendor.example/request",
				HttpHelper.createJsonEntity(payload), headers, HttpMethod.POST);

		if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
			Header codeHeader = resp.getFirstHeader("Result-Code");
			if (codeHeader != null && codeHeader.getValue() != null) {
				result = Integer.parseInt(codeHeader.getValue());
			}
		}
		return result;
	}

	/**
	 * A null argument leaves its key out of the object, since JSONObject drops keys put with null.
	 * A JSONException is only printed, and the partly filled object is still returned.
	 */
	public static JSONObject buildPayload(String appId, String osType, String osVersion, String manuInfo, String date,
			String time, String exType, String exMsg) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("app_id", appId);
			payload.put("os_type", osType);
			payload.put("os_version", osVersion);
			payload.put("manu_info", manuInfo);
			payload.put("date", date);
			payload.put("time", time);
			payload.put("exception_type", exType);
			payload.put("exception_msg", exMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}

	/**
	 * Any code other than 0 triggers the local save, including -1 from a failed request or a
	 * missing header. resultCode keeps the upload code, not the save code.
	 */
	protected Boolean runUpload(String... params) {
		 resultCode = postPayload(payload);
		if (resultCode == 0) {
			Log.v(AppExceptionHandler.TAG, "Uploading crash information " + "successed");
		} else {
			Log.v(AppExceptionHandler.TAG, "Ahaha,There is an error (" + resultCode + ")" + " accured when uploading crash infos");
			// Upload failed, fall back to saving the crash locally
			SaveCrashTask task = new SaveCrashTask();
			int code = task.saveCrash(info);
			if (code != 0) {
				Log.v(AppExceptionHandler.TAG, "Ahaha,There is an error (" + code + ")" + " accured when uploading crash infos");
			} else {
				Log.v(AppExceptionHandler.TAG, "Saving Crash information " + "successed");
			}
		}
		return null;
	}

	/**
	 * Runs on the main thread after runUpload, and gives the callback the stored upload code.
	 */
	protected void onUploadFinished(Boolean result) {
		super.onPostExecute(result);
		try {
			if (this.callback != null) {
				this.callback.onUploadResult(resultCode);
			}
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return runUpload(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onUploadFinished(result);
	}

}
