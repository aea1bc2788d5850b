/*
 * Puts dialogs and toasts around a Version instance to drive the in-app update flow. update()
 * creates the Version, registers a listener and starts the check. The listener either offers the
 * update through doUpdate or reports that none exists, and it shows download progress and an
 * install prompt. doUpdate's confirm button uses the version field set in update(), and the
 * progress callbacks use the proDialog created in doUpdate, so update() has to run first.
 */
package cn.com.evsaria.common.appVersion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class AppVersion {
	
	private Context context;

	protected Version version;

	private String indexUrl;

	protected ProgressDialog proDialog = null;

	public AppVersion(Context context,String indexUrl) {
		this.context = context;
		this.indexUrl=indexUrl;
	}
	
	public AppVersion(Context context) {
		this(context,"http://appcenter.example/AppCenter");
	}

	/**
	 * @desc 版本相关
	 */
	public void update() {
		version = new Version(this.context,indexUrl);
		
		version.setOnVersionListener(new OnVersionListener() {
			@Override
			public void onVersonInfo(boolean isUpdatable, AppResp info,
					int state) {
				// A non-empty APP_URL in the response means an external download address; an empty
				// or null one means the file is fetched through Version.download().
				if (isUpdatable) {
					//有更新信息
					if(info.getResult().getAPP_URL()!=null&&info.getResult().getAPP_URL().length()>0){
						//更新URL是外链
						doUpdate(true, info.getResult().getAPP_URL());
					}else{
						//更新URL是内置下载
						doUpdate(true, "");
					}
				} else {
					Toast.makeText(AppVersion.this.context, "暂无更新", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int totalSize,
					String progressDesc) {
				// progressDesc is the transferred/total size text built by Version, and it
				// replaces the dialog message on each progress callback.
				proDialog.setMessage(progressDesc);
			}

			@Override
			public void onDownloadFinished(String filePath, String downLenght,
					int state) {
				proDialog.cancel();
				// A failed download, including a bad status code or a signature mismatch, only
				// shows the network toast here; the reason text that Version passes is not
				// displayed.
				if (state == OnVersionListener.VersionFailed) {
					Toast.makeText(AppVersion.this.context, "网络无法连接", Toast.LENGTH_LONG).show();
				} else if (state == OnVersionListener.VersionOk) {
					proDialog.cancel();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AppVersion.this.context);
					builder.setMessage("最新版本已下载完成，是否安装？");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle("文件安装");
					builder.setCancelable(false);

					builder.setNegativeButton("下次再说",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("安装",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Starts the installer for the file that Version saved at its
									// save path.
									version.installApk();
								}
							});
					builder.create().show();
				}
			}
		});
		version.checkUpdate();
	}
	
	/**
	 * 询问是否升级，确定后开始下载；更新URL是外链时确定后由浏览器打开
	 * @param isUpdatable 是否有更新
	 * @param url 外链更新URL，内置下载时为空
	 */
	public void doUpdate(boolean isUpdatable,final String url) {
		if (isUpdatable){
			// A fresh progress dialog is created on each offer and replaces the previous one; it
			// is shown only if the user confirms a built-in download.
			proDialog = new ProgressDialog(context, 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("已检测到最新版本，是否升级？");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("版本更新");
			builder.setCancelable(false);
			builder.setNegativeButton("下次再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// When the URL is external, the browser opens it and the method
							// returns, so no built-in download or progress dialog starts.
							if (url != null && url.length() > 0) {
								//更新URL是外链，交给浏览器打开
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								return;
							}
							proDialog.setMessage("开始下载新版本程序");
							proDialog.setTitle("版本更新");
							// The download request is started before the dialog is shown; its
							// progress and finish callbacks then update and cancel that dialog.
							version.download();
							proDialog.show();
						}
					});
			builder.create().show();

		}else{
			Toast.makeText(context, "已是最新版本", Toast.LENGTH_LONG).show();
		}
	}
}
