/*
 * Shared login and logout service built on HttpClientContext that reports to one
 * OnLoginStatusListener. A login with respCode 100 stores the user's details through SharedKit,
 * uploads any stored wifi log, starts push, and then notifies the listener. Other codes and parse
 * errors become failure messages. A logout with respCode 100 clears the stored details. The
 * context from the first getInstance call is kept for every later caller.
 */
package cn.com.evsaria.yun.personal;

import android.content.Context;
import android.widget.Toast;

import cn.com.evsaria.yun.alsario.WifiLogHandler;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.entity.LoginResp;
import cn.com.evsaria.yun.entity.LoginRespData;
import cn.com.evsaria.yun.entity.LogoutResp;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.PushUtil;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 统一封装登录/注销操作，已单例模式提供<br>
 */
public class LoginSingleton {

	private static LoginSingleton single;
	private Context context;

	private LoginSingleton(Context context) {
		this.context = context;
	}

	/**
	 * 采用单例模式<br>
	 */
	public static LoginSingleton getInstance(Context context) {
		// Only the first caller's context is stored; contexts passed to later calls are ignored.
		if (single == null) {
			single = new LoginSingleton(context);
		}
		return single;
	}

	/**
	 * A single slot read when each response arrives, so results go to whichever listener is set at
	 * that moment, or nowhere if it is null.
	 */
	private OnLoginStatusListener listener;

	public void setOnLoginStatusListener(OnLoginStatusListener listener) {
		this.listener = listener;
	}

	/**
	 * 
	 * 登录<br>
	 * 
	 * void
	 */
	public void login(final String account, final String password) {
		HttpClientContext.getInstance().LZLogin(account, password, 0, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String data) {
				try {
					Gson gson = new Gson();
					LoginResp loginResp = gson.fromJson(data, LoginResp.class);
					// Any code other than 100 is reported as a wrong account or password.
					if (loginResp.getRespCode() == 100) {

						// These steps run before the listener is told. If any of them throws, the
						// catch below reports a failure instead of success.
						LoginRespData loginRespData = loginResp.getRespData();
						// 保存用户登录信息
						saveUserLoginInfo(account, password, loginRespData);

						// 上传wifi log
						uploadWifiLog(account);

						// 开始推送服务
						PushUtil.startPushSever(context);

						// 登录成功，切换界面
						if (null != listener) {
							listener.onLoginSuccess(loginRespData);
						}
					} else {
						if (listener != null) {
							listener.onFailure("用户名或密码错误", null);
						}
					}
				} catch (Exception e) {
					try {
						// Parses the body again to show the server's respMsg. Only a body that is
						// not valid JSON falls through to the generic data-error message.
						JsonParse jsonParse = new JsonParse(data);
						// json可以解析
						if (listener != null) {
							listener.onFailure((String) jsonParse.getAttr("respMsg"), null);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						if (listener != null) {
							listener.onFailure("数据异常", null);
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				if (listener != null) {
					// Passes the transport error on so the listener can inspect it.
					listener.onFailure("网络异常，请检查您的网络设置", arg3);
				}
			}
		});
	}

	/**
	 * 
	 * 注销<br>
	 * 
	 */
	public void logout(String uuid) {
		// Logout requires a listener up front, because its callbacks below use it without a null
		// check.
		if (listener == null) {
			throw new NullPointerException("OnLoginStatusListener can not be null,you must invoke setOnLoginStatusListener before");
		}

		HttpClientContext.getInstance().LZLogout(uuid, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String data) {
				try {
					Gson gson = new Gson();
					LogoutResp logoutResp = gson.fromJson(data, LogoutResp.class);

					// clearUserLoginInfo can throw; that case is caught below and reported as a
					// server data error.
					if (logoutResp.getRespCode() == 100) {
						// 清除用户登录信息
						clearUserLoginInfo();
						listener.onLogoutSuccess(logoutResp.getRespData());
					} else {
						listener.onFailure("操作失败，请稍后重试", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure("服务器数据异常，请稍后重试", null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String data, Throwable throwable) {
				listener.onFailure("网络异常，请检查您的网络设置", throwable);
			}
		});
	}

	/**
	 * 
	 * 上传wifi log到服务器<br>
	 * 
	 */
	private void uploadWifiLog(String account) {
		// Captured so the asynchronous callbacks below have a context to use.
		final Context uploadContext = context;
		String wifilog = WifiLogHandler.getInstance(context).getAllLog();
		// The upload is skipped when no log is stored.
		if (wifilog.length() >= 1) {
			HttpClientContext.getInstance().uploadWifiLog(context, wifilog, account, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String data) {
					try {
						JsonParse jsonParse = new JsonParse(data);
						// The log is deleted only when the reply says success is true; otherwise
						// it is kept and sent again on the next login.
						if (jsonParse.hasAttr("success") && ((Boolean) jsonParse.getAttr("success"))) {
							// 上传成功，删除掉wifi log
							WifiLogHandler.getInstance(uploadContext).deleteAllLog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					Toast.makeText(uploadContext, "网络异常，请检查您的网络设置", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 保存用户登录信息<br>
	 * 
	 * @param account
	 * @param password
	 * @param loginRespData
	 * @throws Exception
	 */
	private void saveUserLoginInfo(String account, String password, LoginRespData loginRespData) throws Exception {
		SharedKit.setLogin(context, true);
		SharedKit.setUUID(context, loginRespData.getUuid());
		SharedKit.setUserName(context, loginRespData.getFullName());
		SharedKit.setPassword(context, password);
		// Only a verifyFlag of 1 is stored as true; every other value is stored as false.
		SharedKit.setLZVerifyFlag(context, loginRespData.getVerifyFlag() == 1 ? true : false);
		SharedKit.setAccount(context, account);
		SharedKit.setUserPhone(context, loginRespData.getPhoneNumber());
	}

	/**
	 * 
	 * 清除用户登录信息<br>
	 * 
	 */
	private void clearUserLoginInfo() throws Exception {
		// 清除登录状态
		SharedKit.setLogin(context, false);
		// The stored account is not cleared, so LoginFragment can still pre-fill it after a
		// logout.
		SharedKit.setLZVerifyFlag(context, false);
		// 清除UUID
		SharedKit.setUUID(context, "");
		// 清除用户名
		SharedKit.setUserName(context, "");
		// 清除密码
		SharedKit.setPassword(context, "");
		SharedKit.setUserPhone(context, "");
	}

	/**
	 * The login outcome goes to onLoginSuccess, the logout outcome to onLogoutSuccess, and every
	 * failed request or error reply in either flow to onFailure.
	 */
	public interface OnLoginStatusListener {
		public void onLoginSuccess(LoginRespData loginRespData);

		public void onLogoutSuccess(String data);

		public void onFailure(String errMsg, Throwable throwable);
	}

}
