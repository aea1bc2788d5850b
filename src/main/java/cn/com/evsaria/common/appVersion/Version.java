/*
 * Checks the update server for a newer build, downloads it and hands it to the system installer.
 * checkUpdate posts the package name and version and parses the JSON reply into appInfo. download
 * needs that appInfo, so it has to follow a successful check. It fetches the APK by app id into
 * appSavePath and reports success only if the file's package name and signing certificates match
 * the running app. Every result goes to the optional OnVersionListener, and each callback is
 * skipped when no listener is set.
 */
package cn.com.evsaria.common.appVersion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.com.evsaria.common.MLog;
import cn.com.evsaria.common.helper.SystemIntentHelper;
import cn.com.evsaria.common.http.HttpClientContext;
import cn.com.evsaria.common.util.AppInfoKit;
import cn.com.evsaria.common.util.ConvertUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

public class Version implements IVersion{
	private Context context;
	private OnVersionListener listener;
	private String appSavePath;
	private AppResp appInfo;
	private String indexUrl = "http://192.168.8.133:7001/AppCenter";
	
	/**
	 * A null appSavePath becomes "<package>.apk" in the app's external Downloads directory. Any
	 * path that does not end in ".apk" throws, for example ".../update.zip".
	 */
	public Version(Context context,String indexUrl,String appSavePath){
		this.context = context;
		this.indexUrl = indexUrl;
		this.appSavePath = appSavePath;
		if(this.appSavePath == null){
			this.appSavePath = getAppSavePath();
		}
		if(!this.appSavePath.endsWith(".apk")){
			throw new RuntimeException("appSavePath must be ends with .apk. Your appSavePath is " + appSavePath);
		}
	}

	public Version(Context context,String indexUrl){
		this(context,indexUrl,null);
		appSavePath = getAppSavePath();
	}
	private String getAppSavePath() {
		if (appSavePath == null){
			File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (downloads == null) {
				MLog.e("can not get downloads directory ");
			}
			if (!downloads.exists()) {
				downloads.mkdirs();
			}
			File desFile = new File(downloads, context.getPackageName() + ".apk");
			appSavePath = desFile.getAbsolutePath();
		}
		return appSavePath;
	}
	
	/**
	 * Unlike the constructor, this setter does not check for the ".apk" suffix.
	 */
	public void setAppSavePath(String appSavePath){
		this.appSavePath = appSavePath;
	}
	
	
	/**
	 * The fixed path is appended to indexUrl, so an indexUrl that already ends in "/AppCenter"
	 * yields ".../AppCenter/AppCenter/app/checkUpdate/0". Both URL builders are protected so
	 * subclasses can change the endpoints.
	 */
	protected String getUpdateUrl(){
		return indexUrl + "/AppCenter/app/checkUpdate/0";
	}
	
	protected String getAppDonwloadUrl(){
		return indexUrl + "/AppCenter/app/download";
	}
	
	@Override
	public void checkUpdate() {
		String appUrl = getUpdateUrl();
		RequestParams params = new RequestParams();
		params.add("package", AppInfoKit.getPackageInfo(context).packageName);
		params.add("version",AppInfoKit.getVesion(context));
		HttpClientContext.getInstance().post(appUrl,params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (listener !=null) {
					listener.onVersonInfo(false, null, OnVersionListener.VersionFailed);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A blank body, an unparsable body and an HTTP failure all report isUpdatable =
				// false with null info and VersionFailed. Only parsed JSON reports VersionOk, and
				// it passes the server's own isUpdatable flag.
				if (listener!=null && responseString != null && responseString.trim().length() > 0) {
					Gson gson = new Gson();
					try {
						appInfo = gson.fromJson(responseString, AppResp.class);
					} catch (JsonSyntaxException e) {
						listener.onVersonInfo(false, null, OnVersionListener.VersionFailed);
						return;
					}
					listener.onVersonInfo(appInfo.isUpdatable(), appInfo, OnVersionListener.VersionOk);
				}else if (listener != null){
					listener.onVersonInfo(false, null, OnVersionListener.VersionFailed);
				}
			}
			
		});
	}

	@Override
	public void download() {
		if(appInfo == null){
			throw new RuntimeException("you must call method \"checkUpdate()\" first!");
		}
		// For example, an APP_ID of 7 requests the download endpoint with "?appId=7".
		String donwloadUrl = getAppDonwloadUrl() + "?appId="+appInfo.getResult().getAPP_ID();
		HttpClientContext.getInstance().downFile(donwloadUrl, new FileAsyncHttpResponseHandler(new File(appSavePath)) {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				if(listener != null){
					// The second argument carries a status message rather than a length.
					listener.onDownloadFinished(appSavePath, "下载错误："+throwable.getMessage(), OnVersionListener.VersionFailed);
				}
			}

			@Override
			public void onProgress(int transfered, int total) {
				super.onProgress(transfered, total);
				if(listener!=null){
					StringBuffer doc=new StringBuffer();
					doc.append(ConvertUtil.getSizeStr(transfered));
					doc.append("/");
					doc.append(ConvertUtil.getSizeStr(total));
					listener.onProgress(transfered, total, doc.toString());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// Three outcomes: a status other than 200 fails; a file that is not this app or is
				// signed differently is deleted and fails; only a matching file reports "下载成功"
				// with VersionOk.
				if (statusCode != 200) {
					if(listener != null){
						listener.onDownloadFinished(appSavePath, "下载错误，状态码："+statusCode, OnVersionListener.VersionFailed);
					}
				}else if(!isSignedAsThisApp(file)){
					// 不是本应用、或不是本应用证书签名的安装包不予安装
					file.delete();
					if(listener != null){
						listener.onDownloadFinished(appSavePath, "下载错误：安装包签名不符", OnVersionListener.VersionFailed);
					}
				}else{
					if(listener != null){
						listener.onDownloadFinished(appSavePath, "下载成功", OnVersionListener.VersionOk);
					}
				}
			}
		});
	}

	/** 安装包是本应用，且与本应用的签名证书相同 */
	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo apk = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// The check fails if the archive cannot be parsed (apk is null), if the package names
			// differ, or if the signature arrays differ in length, order or content.
			return apk != null && own.packageName.equals(apk.packageName) && Arrays.equals(own.signatures, apk.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void setOnVersionListener(OnVersionListener listener) {
		this.listener = listener;
	}

	@Override
	public void installApk() {
		// Throws if nothing exists at the save path, for example when the download has not
		// completed.
		File file = new File(getAppSavePath());
		if(file == null || !file.exists()){
			throw new RuntimeException("This apk file you want to installing is not found. The path is " + getAppSavePath() +
					". Maybe you don't call method \"install()\" before");
		}
		
		SystemIntentHelper systemIntentHelper = new SystemIntentHelper(context);
		systemIntentHelper.startInstallApk(file);
		
	}
}
