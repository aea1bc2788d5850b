/*
 * Bridges JavaScript in a WebActivity's page to native features: the page calls doSend with a
 * method number and a param object, and doSend dispatches to one handler. Most handlers answer
 * through IJSCallBack.call with the request's key and a JSON string built by
 * getSuccessJson4CallBack or getErrorJson4CallBack. A successful config sets the shared configured
 * flag that oAuth requires before it starts the OAuth activity. Location requests share one
 * listener and the activity's locationUtil, so a new request replaces the previous one.
 */
package cn.com.evsaria.yun.jssdk;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.jssdk.resp.ConfigResultItem;
import cn.com.evsaria.yun.jssdk.resp.ErrItem;
import cn.com.evsaria.yun.jssdk.resp.ErrResp;
import cn.com.evsaria.yun.jssdk.resp.LocResultItem;
import cn.com.evsaria.yun.jssdk.resp.NetworkTypeResultItem;
import cn.com.evsaria.yun.jssdk.resp.ResultItem;
import cn.com.evsaria.yun.jssdk.resp.SuccessResp;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.LocationUtil;
import cn.obvomex.expand.kit.YYSyncKit;
import cn.obvomex.expand.sys.YYNetworkType;
import cn.obvomex.expand.util.EncodeType;
import cn.obvomex.expand.util.EncryptUtil;
import cn.obvomex.expand.util.LocConvertUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS接口调用类
 * 
 */
public class JSInterface {

	/**
	 * Held weakly so the bridge does not keep the activity alive; the handlers call weak.get()
	 * directly each time they need it.
	 */
	WeakReference<WebActivity> weak;
	/**
	 * Single listener shared by getLocation and notifyLocChangeListener; each call overwrites its
	 * key and mode, so only the latest request's key receives fixes.
	 */
	protected MyBDLocationListener listener = new MyBDLocationListener();
	private IJSCallBack callBack;
	/**
	 * Written by the config response callback and read by oAuth on the JavaScript bridge thread;
	 * volatile makes the write visible across threads. It starts false, so oAuth answers 401 until
	 * a config succeeds.
	 */
	private volatile boolean configured;
	/** The app named by the last config token, passed on to the OAuth screen. */
	private String appKey, appSecret;

	public JSInterface(WebActivity context, IJSCallBack callBack) {
		this.weak = new WeakReference<WebActivity>(context);
		this.callBack = callBack;
	}

	/**
	 * 向Android发送一个请求
	 * 
	 * @param json
	 *            {"method":0,"param":{}}
	 */
	@JavascriptInterface
	public void doSend(String json) {
		// A parse failure, a missing method or param field, an unmapped method number (getType
		// returns null, and switching on null throws) or an exception from a handler all end in
		// the catch below, which only logs, so the page gets no reply for that key.
		try {
			JSONObject jsObject = new JSONObject(json);
			int method = jsObject.getInt("method");
			JSONObject jsParam = jsObject.getJSONObject("param");

			EnumInterfaceType methodType = EnumInterfaceType.getType(method);

			switch (methodType) {
			case METHOD_CONFIG:
				config(jsParam);
				break;
			case METHOD_OAUTH:
				oAuth(jsParam);
				break;
			case METHOD_QRCODE:
				qrCode(jsParam);
				break;
			case METHOD_NETWORK_TYPE:
				getNetworkType(jsParam);
				break;
			case METHOD_LOCATION:
				getLocation(jsParam);
				break;
			case METHOD_SHOWMENU:
				showOptionMenu(jsParam);
				break;
			case METHOD_HIDEMENU:
				hideOptionMenu(jsParam);
				break;
			case METHOD_SHOWMENUITEMS:
				showMenuItems(jsParam);
				break;
			case METHOD_HIDEMENUITEMS:
				hideMenuItems(jsParam);
				break;
			case METHOD_EXIT:
				exit();
				break;
			case METHOD_MONITOR_BACK_KEY:
				monitorBackKey();
				break;
			case METHOD_HIDE_NAV_BAR:
				hideNavBar(jsParam);
				break;
			case METHOD_NOTIFY_LOC_CHANGE:
				notifyLocChangeListener(jsParam);
				break;
			case METHOD_STOP_NOTIFY_LOC_CHANGE:
				stopNotifyLocChange(jsParam);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 鉴权认证
	 * 
	 * @param jsParam
	 * @throws JSONException
	 * @throws IOException
	 */
	private void config(JSONObject jsParam) throws JSONException, IOException {
		// The param must contain token and key; getString throws if either is absent, which ends
		// in doSend's catch with no reply.
		String token = jsParam.getString("token");
		final String key = jsParam.getString("key");
		String decodeStr = EncryptUtil.decodeWithBase64(token);

		Gson gson = new Gson();
		@SuppressWarnings("unchecked")
		Map<String, String> map = gson.fromJson(decodeStr, Map.class);
		appKey = map.get("appKey");
		appSecret = map.get("appSecret");
		// The outgoing payload adds the current time in milliseconds as timeStr and replaces rands
		// with its SHA1 encoding, then is re-encoded and sent to checkToken.
		map.put("timeStr", new Date().getTime() + "");
		String rands = map.get("rands");
		rands = EncryptUtil.encodeWithType(EncodeType.ENCODE_TYPE_SHA1, rands);
		map.put("rands", rands);
		String encodeStr = EncryptUtil.encodeWithBase64(gson.toJson(map));

		HttpClientContext.getInstance().checkToken(encodeStr,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						StringBuffer sb = new StringBuffer();
						try {
							JSONObject jsObject = new JSONObject(responseString);
							// The reply must be JSON with a boolean success; on false the server's
							// tokenMsg becomes the 401 message, and configured is reset so an
							// earlier success no longer counts.
							if (jsObject.getBoolean("success")) {
								configured = true;
								ConfigResultItem item = new ConfigResultItem(
										"验证通过");
								String result = getSuccessJson4CallBack(item);
								sb.append(result);
							} else {
								configured = false;
								String result = getErrorJson4CallBack(
										EnumsStatusCode.STATUS_CODE_401,
										jsObject.getString("tokenMsg"));
								sb.append(result);
							}
						} catch (Exception e) {
							e.printStackTrace();
							String result = getErrorJson4CallBack(
									EnumsStatusCode.STATUS_CODE_500, null);
							sb.append(result);
							Toast.makeText(weak.get(), "服务器数据异常，请联系管理员",
									Toast.LENGTH_SHORT).show();
						}
						callBack.call(key, sb.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Any transport failure is reported as 408 whatever HTTP status was
						// received.
						Toast.makeText(weak.get(), "请检查您的网络设置",
								Toast.LENGTH_SHORT).show();
						String result = getErrorJson4CallBack(
								EnumsStatusCode.STATUS_CODE_408, null);
						callBack.call(key, result);
					}
				});
	}

	/**
	 * 获取当前身份信息的授权
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void oAuth(JSONObject jsParam) throws JSONException {
		String key = jsParam.getString("key");
		// Without a successful config the page gets 401 with the default message and no activity
		// is started.
		if (!configured) {
			callBack.call(key, getErrorJson4CallBack(
					EnumsStatusCode.STATUS_CODE_401, null));
			return;
		}
		Intent intent = new Intent("cn.com.evsaria.yun.ACTION_APP_OAUTH");
		intent.putExtra("jsKey", key);
		intent.putExtra("appKey", appKey);
		intent.putExtra("appSecret", appSecret);
		// The result returns to the activity under request code INTENT_WITH_LOGIN. The jsKey extra
		// lets the reply be tagged with the page's key.
		weak.get().startActivityForResult(intent, WebActivity.INTENT_WITH_LOGIN);
	}

	/**
	 * 扫一扫二维码（带参数识别）
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void qrCode(JSONObject jsParam) throws JSONException {
		// Always answers 705 with its default message; no scanner is started.
		String result = getErrorJson4CallBack(
				EnumsStatusCode.STATUS_CODE_705, null);
		callBack.call(jsParam.getString("key"), result);
	}

	/**
	 * 获取手机网络状态
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void getNetworkType(JSONObject jsParam) throws JSONException {
		YYNetworkType type = new YYNetworkType(weak.get());
		NetworkTypeResultItem item = new NetworkTypeResultItem(
				type.getNetworkTypeStr());
		callBack.call(jsParam.getString("key"), getSuccessJson4CallBack(item));
	}

	/**
	 * 显示当前页导航菜单
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void showOptionMenu(JSONObject jsParam) throws JSONException {
		// The success reply is sent before the menu is shown; the showing happens later in the
		// sync kit's onCompleted, so the reply does not confirm it took effect.
		String result = getSuccessJson4CallBack(new ResultItem());
		callBack.call(jsParam.getString("key"), result);
		weak.get().sync.execute(new YYSyncKit.OnSyncTaskListener() {

			@Override
			public void onCompleted() {
				weak.get().menuView.showOptionMenu();
			}
		});
	}

	/**
	 * 隐藏当前页导航菜单
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void hideOptionMenu(JSONObject jsParam) throws JSONException {
		// Same order as showOptionMenu: reply first, then hide when the sync task completes.
		String result = getSuccessJson4CallBack(new ResultItem());
		callBack.call(jsParam.getString("key"), result);
		weak.get().sync.execute(new YYSyncKit.OnSyncTaskListener() {

			@Override
			public void onCompleted() {
				weak.get().menuView.hideOptionMenu();
			}
		});
	}

	/**
	 * 在当前页面显示一组操作菜单
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void showMenuItems(JSONObject jsParam) throws JSONException {
		String result = getErrorJson4CallBack(
				EnumsStatusCode.STATUS_CODE_705, null);
		callBack.call(jsParam.getString("key"), result);
	}

	/**
	 * 在当前页面隐藏一组操作菜单
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void hideMenuItems(JSONObject jsParam) throws JSONException {
		String result = getErrorJson4CallBack(
				EnumsStatusCode.STATUS_CODE_705, null);
		callBack.call(jsParam.getString("key"), result);
	}

	/**
	 * 关闭当前网页
	 */
	public void exit() {
		// Closes the activity from the sync task's onCompleted; no reply is sent for this method.
		weak.get().sync.execute(new YYSyncKit.OnSyncTaskListener() {

			@Override
			public void onCompleted() {
				weak.get().finish();
			}
		});
	}

	/**
	 * 监听返回按键
	 * */
	public void monitorBackKey() {
		// Only sets the activity's flag; what back presses then do is handled in WebActivity, and
		// no reply is sent.
		weak.get().setMonitorBackKey(true);
	}

	/**
	 * 隐藏自定义title
	 * */
	public void hideNavBar(JSONObject jsParam) throws JSONException {
		final String key = jsParam.getString("key");
		// Unlike the menu methods, the reply is sent only after the nav bar is set to GONE inside
		// onCompleted.
		weak.get().sync.execute(new YYSyncKit.OnSyncTaskListener() {

			@Override
			public void onCompleted() {
				weak.get().navBar.setVisibility(View.GONE);
				String result = getSuccessJson4CallBack(new ResultItem());
				callBack.call(key, result);
			}
		});
	}

	/**
	 * 监听地理位置变化通知
	 * */
	public void notifyLocChangeListener(JSONObject jsParam)
			throws JSONException {
		// Notify mode keeps monitoring after each fix, so the same key may receive many replies
		// until stopNotifyLocChange.
		listener.setJSKey(jsParam.getString("key"));
		listener.setNotify(true);
		// Stops the previous monitor before replacing it so the old instance no longer feeds the
		// shared listener.
		if (weak.get().locationUtil != null) {
			weak.get().locationUtil.stopMonitor();
		}
		weak.get().locationUtil = new LocationUtil(weak.get());
		weak.get().locationUtil.setBDLocationListener(listener);
		weak.get().locationUtil.startMonitor();
	}

	/**
	 * 停止监听地理位置变化通知
	 * */
	public void stopNotifyLocChange(JSONObject jsParam) throws JSONException {
		// Stops monitoring but leaves locationUtil in place; the reply uses an empty
		// ConfigResultItem as its success item.
		if (weak.get().locationUtil != null) {
			weak.get().locationUtil.stopMonitor();
		}
		String result = getSuccessJson4CallBack(new ConfigResultItem());
		callBack.call(jsParam.getString("key"), result);
	}

	/**
	 * 获取地理位置
	 * 
	 * @param jsParam
	 * @throws JSONException
	 */
	private void getLocation(JSONObject jsParam) throws JSONException {
		listener.setJSKey(jsParam.getString("key"));
		listener.setNotify(false);
		if (weak.get().locationUtil != null) {
			weak.get().locationUtil.stopMonitor();
		}
		weak.get().locationUtil = new LocationUtil(weak.get());
		weak.get().locationUtil.setBDLocationListener(listener);
		weak.get().locationUtil.startMonitor();
	}

	/**
	 * locationListener
	 * 
	 */
	private class MyBDLocationListener implements BDLocationListener {

		private String jKey;
		private boolean isNotify;

		public MyBDLocationListener() {
			super();
		}

		public void setJSKey(String key) {
			jKey = key;
		}

		public void setNotify(boolean isNotify) {
			this.isNotify = isNotify;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer result = new StringBuffer();
			// Both failure paths reply 701 and leave monitoring running, in either mode.
			if (location == null) {
				result.append(getErrorJson4CallBack(
						EnumsStatusCode.STATUS_CODE_701, "location is null"));
				callBack.call(jKey, result.toString());
			} else {
				// 判断返回的定位结果
				// 定位失败的类型：67、63、68、62
				int locType = location.getLocType();
				if (locType == 67
						|| locType == 63
						|| locType == 68
						|| locType == 62) {
					result.append(getErrorJson4CallBack(
							EnumsStatusCode.STATUS_CODE_701, "请求定位失败"));
					callBack.call(jKey, result.toString());
				} else {
					// Maps the SDK type constant to a label; any other type not in the failure
					// list is still reported as a success, labelled unknown.
					String locTypeStr;
					if (locType == BDLocation.TypeGpsLocation) {
						locTypeStr = "GPS";
					} else if (locType == BDLocation.TypeNetWorkLocation) {
						locTypeStr = "Network";
					} else if (locType == BDLocation.TypeCacheLocation) {
						locTypeStr = "CacheLoc";
					} else if (locType == BDLocation.TypeOffLineLocation) {
						locTypeStr = "OffLine";
					} else {
						locTypeStr = "unknown";
					}
					// In one-shot mode the monitor is stopped before the reply is built, so later
					// fixes do not repeat the reply.
					if (!isNotify) {
						// 获取定位后需立即停止
						weak.get().locationUtil.stopMonitor();
					}

					// baidu坐标转wgs
					double[] gpsCoord = LocConvertUtil.convert2Wgs(
							location.getLatitude(), location.getLongitude());

					// The first two elements of the converted coordinate pair go out as strings,
					// along with the SDK's time, the type label and the address fields.
					LocResultItem item = new LocResultItem(gpsCoord[0] + "",
							gpsCoord[1] + "", location.getTime(), locTypeStr,
							location.getAddress().address, location.getCity(),
							location.getProvince(), location.getDistrict());
					result.append(getSuccessJson4CallBack(item));
					callBack.call(jKey, result.toString());
				}
			}

		}
	}

	/**
	 * 获取失败结果
	 * 
	 * @param code
	 * @param errMsg
	 *            如果为null则取code对应的msg
	 * @return
	 */
	private String getErrorJson4CallBack(EnumsStatusCode code, String errMsg) {
		// A non-null errMsg wins over the code's default; for example STATUS_CODE_705 with null
		// gives an ErrItem holding 705 and 暂未开放此功能, wrapped in an ErrResp whose flag is false.
		String msg;
		if (errMsg != null) {
			msg = errMsg;
		} else {
			msg = code.getMsg();
		}
		ErrItem item = new ErrItem(msg, code.getStatusCode());
		ErrResp resp = new ErrResp(false, item);
		Gson gson = new Gson();
		return gson.toJson(resp);
	}

	/**
	 * 获取成功的返回结果
	 * 
	 * @param item
	 * @return
	 */
	private String getSuccessJson4CallBack(ResultItem item) {
		// Every success reply carries code 200 with the given item; a bare ResultItem is used when
		// there is nothing to return.
		SuccessResp resp = new SuccessResp(200, item);
		Gson gson = new Gson();
		return gson.toJson(resp);
	}
}
