/*
 * Downloads an update package to temp.apk in the app cache directory while a notification shows
 * its progress. onHandleIntent builds the notification and calls downloadFile on the worker
 * thread. It then stops the progress task and removes the notification. A complete download is
 * announced by a broadcast that carries the file path, and a failed one deletes the partial file.
 * Progress is shared through fileLength and downloadLength: the read loop writes them and the run
 * task, posted on handler, reads them once a second.
 */
package cn.com.evsaria.yun.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import cn.com.evsaria.common.util.ConvertUtil;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.building.TestActivity;
import cn.com.evsaria.yun.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadService extends IntentService {

	private HttpURLConnection huc;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * Total bytes the server reported, or -1 when it sent no length.
	 */
	private int fileLength;
	/**
	 * Running count of bytes written; run reads it to show progress.
	 */
	private int downloadLength;

	private Handler handler = new Handler();

	public DownloadService() {
		super("cn.com.evsaria.yun.download");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The download address is taken from the "url" extra.
		String downloadUrl = intent.getStringExtra("url");
		File cacheDir = new File(FileUtil.getCacheDir());
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The file name is fixed, so each download truncates and overwrites the last one.
		File temp = new File(cacheDir,"temp.apk");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon_app, "正在下载更新...",
				System.currentTimeMillis());
		Intent i = new Intent(getApplicationContext(),TestActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, i, 0);
		notification.contentIntent = contentIntent;
		remoteViews = new RemoteViews(getPackageName(), R.layout.notification_download);
		remoteViews.setProgressBar(R.id.bar, 100, 0, false);
		notification.contentView = remoteViews;
		// Id 0 is shared with the updates in run and with the cancel below, so they all act on
		// this one notification.
		notificationManager.notify(0, notification);
		boolean done = downloadFile(downloadUrl, temp);
		// The repeating progress task is removed before cancelling, otherwise a pending run could
		// post the notification again after it was removed.
		handler.removeCallbacks(run);
		notificationManager.cancel(0);
		if (!done) {
			// 下载失败，不把不完整的安装包交出去
			temp.delete();
			return;
		}
		Intent broadcastIntent = new Intent("cn.com.evsaria.yun.ACTION_DOWNLOAD_FINISH");
		// Receivers find the finished package path under the "downloadFile" extra.
		broadcastIntent.putExtra("downloadFile",temp.getPath());
		sendBroadcast(broadcastIntent);
	}

	/** 下载完整时返回true */
	private boolean downloadFile(String downloadUrl, File file) {
		// The output file is opened before connecting, so if it cannot be created the method
		// returns false without touching the network.
		FileOutputStream fos = null;
		InputStream ips = null;
		try {
			 fos = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			URL url = new URL(downloadUrl);
			huc = (HttpURLConnection) url.openConnection();
			huc.setRequestMethod("GET");
			huc.setReadTimeout(10000);
			huc.setConnectTimeout(3000);
			// 分块传输时没有长度，为-1
			fileLength = huc.getContentLength();
			ips = huc.getInputStream();
			// Any response code other than 200 skips the read and falls through to return false.
			if (huc.getResponseCode() == 200) {
				// Progress updates start only once a body is actually being read.
				handler.post(run);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = ips.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					downloadLength += len;
				}
				// The finally block below still closes both streams after this return.
				return true;
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{
				if(fos!=null){
					fos.close();
				}
				if(ips!=null){
					ips.close();
				}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			
		}
		return false;
	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// 长度未知时进度条不定
			int progress = fileLength > 0 ? downloadLength * 100 / fileLength : 0;
			// For example, fileLength 2,000,000 and downloadLength 500,000 give
			// 500,000*100/2,000,000 = 25, so the bar shows 25%. An unknown length shows 0% with an
			// indeterminate bar.
			remoteViews.setProgressBar(R.id.bar, 100, progress, fileLength <= 0);
			remoteViews.setTextViewText(R.id.tv_progress, progress + "%");
			remoteViews.setTextViewText(R.id.tv_lenght,
					ConvertUtil.getSizeStr(downloadLength) + "/"
							+ ConvertUtil.getSizeStr(fileLength));
			notification.contentView = remoteViews;
			notificationManager.notify(0, notification);
			// The task reschedules itself every second until removeCallbacks stops it.
			handler.postDelayed(run, 1000);
		}
	};

	
	@Override
	public void onDestroy() {
		// Stops the repeating task so it does not keep posting notifications after the service is
		// gone.
		handler.removeCallbacks(run);
		super.onDestroy();
	}
}
