/*
 * Appends crash records to a file named Exception under external storage, and rolls that file over
 * once it grows past 5 MiB. saveCrash does the work and returns a code, and it can be called
 * directly on any thread. The AsyncTask path runs it on the info field in the background and then
 * hands the stored code to the callback from onPostExecute.
 */
package com.alsario.sdk.crashcaught;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveCrashTask extends AsyncTask<String, Integer, Boolean> {

	private boolean enabled = true;
	private CrashInfo info = null;

	private int resultCode = 0;
	private SaveCallback callback = null;

	public SaveCrashTask() {
		this.info = null;
		this.callback = null;
	}

	/**
	 * Counts the names that contain "Exception", the live file included, so the count gives the
	 * next free suffix. With only Exception present the count is 1 and the file becomes
	 * Exception_1. With Exception and Exception_1 it becomes Exception_2.
	 */
	private int countExceptionFiles(String exceptionDirPath) {
		int count = 0;
		File dir = new File(exceptionDirPath);
		if (dir.exists()) {
			String files[] = dir.list();
			int size = files.length;
			for (int i = 0; i < size; i++) {
				if (files[i].contains("Exception")) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Writes the eight fields joined by "|" and then a blank line, encoded in the platform
	 * charset. The file is opened for append, so earlier records stay.
	 */
	private void writeCrashEntry(File file, CrashInfo info) throws IOException {
		FileOutputStream writer = new FileOutputStream(file, true);
		StringBuilder builder = new StringBuilder();
		builder.append(info.appId);
		builder.append("|");
		builder.append(info.osType);
		builder.append("|");
		builder.append(info.osVersion);
		builder.append("|");
		builder.append(info.manufacturer);
		builder.append("|");
		builder.append(info.date);
		builder.append("|");
		builder.append(info.time);
		builder.append("|");
		builder.append(info.exceptionType);
		builder.append("|");
		builder.append(info.exceptionMessage);
		writer.write(builder.toString().getBytes());
		writer.write("\n\n".getBytes());
		writer.flush();
		writer.close();
	}

	/**
	 * Returns 0 on success, -2 when external storage is not mounted and -1 on an IOException. The
	 * two directory levels are created on demand, the parent first.
	 */
	public int saveCrash(CrashInfo info) {
		int result = 0;
		// 检查sd状态
		String filename = "Exception";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			result = -2;
		} else {
			try {
				// 获取sd卡路径
				String sdPath = Environment.getExternalStorageDirectory().getPath();
				String filePath = sdPath + File.separator + "VendorSdk" + File.separator + "Client";
				File dir = new File(filePath);
				if (!dir.exists()) {
					File vendorDir = new File(sdPath + File.separator + "VendorSdk");
					if (!vendorDir.exists()) {
						vendorDir.mkdir();
					}
					dir.mkdir();
				}

				// 异常文件大于5M时,重命名并生成新的文件
				File file = new File(filePath, filename);
				if (!file.exists()) {
					file.createNewFile();
				}
				long size = file.length();
				// 5242880 bytes is 5 MiB. The size is checked before the write, so a file can end
				// up larger by one record.
				if (size > 5242880) {
					int count = countExceptionFiles(filePath);
					file.renameTo(new File(filePath, filename + "_" + count));
					file = new File(filePath, filename);
					file.createNewFile();

				}
				// 写入异常信息
				writeCrashEntry(file, info);
			} catch (IOException e) {
				result = -1;
				e.printStackTrace();
				Log.e(AppExceptionHandler.TAG, "Accured unCatched Exception and Failed to Write file --- e: " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Keeps the code for onSaveFinished. It returns null, so the Boolean passed on is always null.
	 */
	protected Boolean runSave(String... params) {
		resultCode = saveCrash(info);
		return null;
	}

	/**
	 * Runs on the main thread after runSave, and gives the callback the code that was stored.
	 */
	protected void onSaveFinished(Boolean result) {
		super.onPostExecute(result);
		try {
			if (this.callback != null) {
				this.callback.onSaveResult(resultCode);
			}
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return runSave(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSaveFinished(result);
	}

}
