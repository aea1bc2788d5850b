/*
 * Asks the server for update information through HttpClientContext and reports to one listener. An
 * update gives onSuccess(true, bundle) and no update gives onSuccess(false, null). A parse error,
 * a failed request or a NameNotFoundException raised while starting the request gives onFailure
 * with a user-facing message.
 */
package cn.com.evsaria.yun.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.com.evsaria.yun.net.HttpClientContext;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 检查版本更新
 * 
 */
public class CheckUpdateVersion {

	private Context context;
	private OnUpdateVersionListener updateListener;

	public CheckUpdateVersion(Context context) {
		this.context = context;
	}

	public interface OnUpdateVersionListener {
		public void onSuccess(boolean updatable, Bundle data);

		public void onFailure(Throwable arg0, String errMsg);
	}

	private void setUpdateVersionListener(OnUpdateVersionListener listener) {
		this.updateListener = listener;
	}

	/** 请求更新的网络操作 */
	public void checkUpdate(OnUpdateVersionListener listener) {
		// Every path calls the listener without a null check, so it must not be null.
		setUpdateVersionListener(listener);
		try {
			HttpClientContext.getInstance().checkUpdateVersion(context,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								// Expects an object with a boolean updatable and, when that is
								// true, a result object holding the four strings and two ints
								// copied below. Any missing key or wrong type throws
								// JSONException, which ends in onFailure with a null throwable.
								JSONObject jsonObject = new JSONObject(
										responseString);
								if (jsonObject.getBoolean("updatable")) {
									Bundle data = new Bundle();
									JSONObject jsObject = jsonObject
											.getJSONObject("result");
									data.putString("APP_URL",
											jsObject.getString("APP_URL"));
									data.putString("CREATE_TIME",
											jsObject.getString("CREATE_TIME"));
									data.putString("UPDATE_TIME",
											jsObject.getString("UPDATE_TIME"));
									data.putString("APP_VERSION",
											jsObject.getString("APP_VERSION"));
									data.putInt("IS_ONLINE",
											jsObject.getInt("IS_ONLINE"));
									data.putInt("FORCE_UPDATE",
											jsObject.getInt("FORCE_UPDATE"));
									updateListener.onSuccess(true, data);
								} else {
									updateListener.onSuccess(false, null);
								}
							} catch (Exception e) {
								e.printStackTrace();
								updateListener.onFailure(null,
										"获取版本信息失败，请稍候重试");
							}
						}

						@Override
						public void onFailure(int arg0, Header[] headers,
								String responseString, Throwable throwable) {
							updateListener.onFailure(throwable,
									"网络异常，请检查您的网络设置");
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			updateListener.onFailure(null, "版本信息获取失败，建议重装应用");
		}
	}
}
