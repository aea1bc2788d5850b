/*
 * Builds each backend request from one of four base addresses, a path and name-value pairs, then
 * hands it to the shared common.http.HttpClientContext. Reads go through get, which encodes the
 * pairs into the query string. Submissions go through post as form parameters. Both drop pairs
 * whose value is null, and fields turns an entity into such pairs with Gson, so unset request
 * fields simply vanish. Until its setter runs a base is empty, so a call made then targets the
 * bare path.
 */
package cn.com.evsaria.yun.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.evsaria.yun.entity.CollectLetterRequest;
import cn.com.evsaria.yun.entity.MayorLetterRequest;
import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.entity.WriteLetterRequest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 应用后台接口：每个请求方法拼出 {基地址}/路径 并交给 common.http.HttpClientContext 发出。
 * 四个基地址（首页/网上办事/推送/云应用）由 YunApplication 与 IPSettingActivity 设置，
 * 请求时才拼接，因此改设置后的请求即走新地址。路径表见 stubs/server/README.md。
 * 读取用 GET（参数 UTF-8 编码进 URL），提交用 POST 表单。
 */
public class HttpClientContext {

	/**
	 * Created on the first getInstance and kept from then on, so base addresses set once are seen
	 * by every later caller.
	 */
	private static HttpClientContext instance;

	/**
	 * Empty until set, in which case url yields the path alone.
	 */
	private String indexUrl = "";
	private String wsbsUrl = "";
	private String pushUrl = "";
	private String yunUrl = "";

	public static HttpClientContext getInstance() {
		if (null == instance)
			instance = new HttpClientContext();
		return instance;
	}

	/**
	 * Stored as given. One trailing slash does no harm because url strips it.
	 */
	public void setIndexURL(String url) {
		indexUrl = url;
	}

	public void setWSBSUrl(String url) {
		wsbsUrl = url;
	}

	public void setPushUrl(String url) {
		pushUrl = url;
	}

	public void setYunUrl(String url) {
		yunUrl = url;
	}

	// ---------------------------------------------------------------- 云应用 (yun)

	/** 检查新版本：带上本应用的包名与版本 */
	public void checkUpdateVersion(Context context, AsyncHttpResponseHandler h)
			throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException before any request is sent if the package is not found.
		// versionCode is sent as its decimal string.
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		get(yunUrl, "/app/version", h, "platform", "android", "package", info.packageName,
				"versionName", info.versionName, "versionCode", String.valueOf(info.versionCode));
	}

	public void getAdvertisement(AsyncHttpResponseHandler h) {
		get(yunUrl, "/app/ads", h);
	}

	public void getModuleList(AsyncHttpResponseHandler h) {
		get(yunUrl, "/app/modules", h);
	}

	public void getPublicApp(AsyncHttpResponseHandler h) {
		get(yunUrl, "/app/public", h);
	}

	/** location 为 "经度,纬度" */
	public void getWeather(String location, AsyncHttpResponseHandler h) {
		get(yunUrl, "/geo/weather", h, "location", location);
	}

	public void getLocation(double lng, double lat, AsyncHttpResponseHandler h) {
		get(yunUrl, "/geo/place", h, "lng", String.valueOf(lng), "lat", String.valueOf(lat));
	}

	public void oAuth(String uuid, String appId, String appSecret, AsyncHttpResponseHandler h) {
		post(yunUrl, "/oauth/grant", h, "uuid", uuid, "appId", appId, "appSecret", appSecret);
	}

	public void validateAuth(String uuid, String appId, String appSecret, AsyncHttpResponseHandler h) {
		get(yunUrl, "/oauth/check", h, "uuid", uuid, "appId", appId, "appSecret", appSecret);
	}

	public void checkToken(String token, AsyncHttpResponseHandler h) {
		post(yunUrl, "/jssdk/token", h, "token", token);
	}

	public void collect(MyCollectItem item, AsyncHttpResponseHandler h) {
		// Each non-null field of the item becomes a form parameter named after that field.
		post(yunUrl, "/collect/add", h, fields(item));
	}

	public void deleteCollectItem(String collectionId, AsyncHttpResponseHandler h) {
		post(yunUrl, "/collect/delete", h, "collectionId", collectionId);
	}

	public void getCollectItem(String account, int rows, int page, AsyncHttpResponseHandler h) {
		get(yunUrl, "/collect/list", h, "account", account, "rows", String.valueOf(rows),
				"page", String.valueOf(page));
	}

	public void uploadWifiLog(Context context, String log, String account, AsyncHttpResponseHandler h) {
		post(yunUrl, "/wifi/log", h, "log", log, "account", account);
	}

	public void saveWifiAdvice(String advice, String phone, AsyncHttpResponseHandler h) {
		post(yunUrl, "/wifi/advice", h, "advice", advice, "phone", phone);
	}

	public void testNetwork(AsyncHttpResponseHandler h) {
		get(yunUrl, "/wifi/ping", h);
	}

	// ---------------------------------------------------------------- 首页/应用服务器 (index)

	public void LZLogin(String account, String password, int type, AsyncHttpResponseHandler h) {
		post(indexUrl, "/user/login", h, "account", account, "password", password,
				"type", String.valueOf(type));
	}

	public void LZLogout(String uuid, AsyncHttpResponseHandler h) {
		post(indexUrl, "/user/logout", h, "uuid", uuid);
	}

	public void registerAccount(String phone, String password, String code, AsyncHttpResponseHandler h) {
		post(indexUrl, "/user/register", h, "phone", phone, "password", password, "code", code);
	}

	/** 发送短信验证码，smsType 为短信模板（注册 / 找回密码 / 实名认证） */
	public void getAuthenticode(String phone, String smsType, AsyncHttpResponseHandler h) {
		post(indexUrl, "/sms/send", h, "phone", phone, "type", smsType);
	}

	public void submitAuthenticode(String code, AsyncHttpResponseHandler h) {
		post(indexUrl, "/sms/check", h, "code", code);
	}

	public void isAuthenticated(String phone, AsyncHttpResponseHandler h) {
		get(indexUrl, "/user/certified", h, "phone", phone);
	}

	public void resetPwd(String phone, String code, String newPwd, String idNumber,
			AsyncHttpResponseHandler h) {
		// A null idNumber is left out of the form, so a reset can be sent with phone, code and new
		// password alone.
		post(indexUrl, "/user/resetPwd", h, "phone", phone, "code", code, "newPwd", newPwd,
				"idNumber", idNumber);
	}

	public void getModifyPwdinfo(String uuid, String oldPwd, String newPwd, AsyncHttpResponseHandler h) {
		post(indexUrl, "/user/modifyPwd", h, "uuid", uuid, "oldPwd", oldPwd, "newPwd", newPwd);
	}

	public void certificate(String account, String code, String name, String cardNum, String idCard,
			AsyncHttpResponseHandler h) {
		post(indexUrl, "/user/certificate", h, "account", account, "code", code, "name", name,
				"cardNum", cardNum, "idCard", idCard);
	}

	public void getMyBillList(String uuid, AsyncHttpResponseHandler h) {
		get(indexUrl, "/bill/list", h, "uuid", uuid);
	}

	public void getLZBillDetailList(String uuid, String billCode, AsyncHttpResponseHandler h) {
		get(indexUrl, "/bill/detail", h, "uuid", uuid, "billCode", billCode);
	}

	public void getLZMessaageList(String uuid, AsyncHttpResponseHandler h) {
		get(indexUrl, "/message/list", h, "uuid", uuid);
	}

	public void getLZReadMessage(String msgCode, AsyncHttpResponseHandler h) {
		post(indexUrl, "/message/read", h, "msgCode", msgCode);
	}

	public void getMyAppointmentList(String uuid, AsyncHttpResponseHandler h) {
		get(indexUrl, "/appo/mine", h, "uuid", uuid);
	}

	public void cancelAppo(String uuid, String appoCode, AsyncHttpResponseHandler h) {
		post(indexUrl, "/appo/cancel", h, "uuid", uuid, "appoCode", appoCode);
	}

	public void getGovernmentList(AsyncHttpResponseHandler h) {
		get(indexUrl, "/appo/windows", h);
	}

	public void getAppoList(String windowCode, AsyncHttpResponseHandler h) {
		get(indexUrl, "/appo/schedule", h, "windowCode", windowCode);
	}

	public void confirmAppo(String uuid, String scheduleId, String date, AsyncHttpResponseHandler h) {
		post(indexUrl, "/appo/confirm", h, "uuid", uuid, "scheduleId", scheduleId, "date", date);
	}

	/**
	 * The request's non-null fields come first, then uuid. A null uuid is dropped like any other
	 * null value.
	 */
	public void getMayorLetter(String uuid, MayorLetterRequest request, AsyncHttpResponseHandler h) {
		get(indexUrl, "/letter/list", h, with(fields(request), "uuid", uuid));
	}

	public void getPersonalLetter(String uuid, MayorLetterRequest request, AsyncHttpResponseHandler h) {
		get(indexUrl, "/letter/mine", h, with(fields(request), "uuid", uuid));
	}

	public void getCollectLetter(String uuid, MayorLetterRequest request, AsyncHttpResponseHandler h) {
		get(indexUrl, "/letter/collected", h, with(fields(request), "uuid", uuid));
	}

	public void writeLetter(String uuid, WriteLetterRequest request, AsyncHttpResponseHandler h) {
		// with appends uuid after the entity's fields. WriteLetterRequest has no uuid field, so no
		// parameter name repeats.
		post(indexUrl, "/letter/write", h, with(fields(request), "uuid", uuid));
	}

	public void collectLetter(String uuid, boolean collect, CollectLetterRequest request,
			AsyncHttpResponseHandler h) {
		// collect goes out as "true" or "false" through String.valueOf, beside the letter code
		// taken from the request.
		post(indexUrl, "/letter/collect", h,
				with(fields(request), "uuid", uuid, "collect", String.valueOf(collect)));
	}

	// ---------------------------------------------------------------- 网上办事 (wsbs)，GBK 办事指南与政务公开 XML

	/** flag：0 个人类别，1 企业类别，2 部门 */
	public void getApproveList(int flag, AsyncHttpResponseHandler h) {
		get(wsbsUrl, "/guide/categories", h, "flag", String.valueOf(flag));
	}

	/** 按受理编号查询办件进度 */
	public void getCategoryApprove(String key, AsyncHttpResponseHandler h) {
		get(wsbsUrl, "/guide/case", h, "key", key);
	}

	public void getLZCategoryItem(String approveItemId, AsyncHttpResponseHandler h) {
		get(wsbsUrl, "/guide/item", h, "id", approveItemId);
	}

	/** flag：3 按类别，1 按部门；page 从 1 开始 */
	public void getLZItemList(String categoryId, int page, int flag, AsyncHttpResponseHandler h) {
		get(wsbsUrl, "/guide/items", h, "categoryId", categoryId, "page", String.valueOf(page),
				"flag", String.valueOf(flag));
	}

	public void getLZSearchProgramName(String key, AsyncHttpResponseHandler h) {
		get(wsbsUrl, "/guide/search", h, "key", key);
	}

	/** page 从 0 开始 */
	public void getOpenGovernment(int page, AsyncHttpResponseHandler h) {
		get(wsbsUrl, "/open/list", h, "page", String.valueOf(page));
	}

	// ---------------------------------------------------------------- 推送 (push)

	public void bindYunServe(String devId, String model, String os, String account, String appVersion,
			AsyncHttpResponseHandler h) {
		// The only method that uses pushUrl.
		post(pushUrl, "/bind", h, "devId", devId, "model", model, "os", os, "account", account,
				"appVersion", appVersion);
	}

	// ---------------------------------------------------------------- 传输

	private static String url(String base, String path) {
		// Drops one trailing slash from the base so that it joins cleanly with paths, which all
		// start with "/": base "a/" and path "/bind" give "a/bind". A base ending in two slashes
		// keeps one of them.
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
	}

	/** 名值成对；值为 null 的不发送 */
	private void get(String base, String path, AsyncHttpResponseHandler h, String... nameValues) {
		StringBuilder sb = new StringBuilder(url(base, path));
		// The first kept pair opens the query with '?' and later ones join with '&'. A call whose
		// values are all null therefore gets no '?' at all.
		char sep = '?';
		try {
			for (int i = 0; i < nameValues.length; i += 2) {
				// nameValues must have an even length, because pairs are read two at a time and an
				// odd count would reach past the end at i + 1.
				if (nameValues[i + 1] == null)
					continue;
				// Only values are encoded and names go in as written, so keyWord "a b" is sent as
				// keyWord=a+b.
				sb.append(sep).append(nameValues[i]).append('=')
						.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Java must support UTF-8, so this should not happen. It is rethrown unchecked rather
			// than swallowed.
			throw new IllegalStateException(e);
		}
		// The URL already carries the query, so the shared client gets no separate parameters.
		cn.com.evsaria.common.http.HttpClientContext.getInstance().get(sb.toString(), h);
	}

	private void post(String base, String path, AsyncHttpResponseHandler h, String... nameValues) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Same null rule as get, with encoding left to RequestParams.
			if (nameValues[i + 1] != null)
				params.put(nameValues[i], nameValues[i + 1]);
		}
		cn.com.evsaria.common.http.HttpClientContext.getInstance().post(url(base, path), params, h);
	}

	/** 实体的非空字段，按名值成对 */
	private static String[] fields(Object entity) {
		// By default Gson leaves null fields out of the tree, so an unset field adds no pair, and
		// the isJsonNull check covers any JsonNull that does appear. A number field comes back
		// through getAsString as its text.
		JsonObject json = new Gson().toJsonTree(entity).getAsJsonObject();
		// Two slots per entry, with names at even indexes and values at odd ones, which is the
		// layout get and post read.
		String[] out = new String[json.size() * 2];
		int i = 0;
		for (Map.Entry<String, JsonElement> e : json.entrySet()) {
			out[i++] = e.getKey();
			out[i++] = e.getValue().isJsonNull() ? null : e.getValue().getAsString();
		}
		return out;
	}

	private static String[] with(String[] nameValues, String... more) {
		// Joins the two arrays without removing duplicates: if an entity field shared a name with
		// an appended pair, both pairs would be sent.
		String[] out = new String[nameValues.length + more.length];
		System.arraycopy(nameValues, 0, out, 0, nameValues.length);
		System.arraycopy(more, 0, out, nameValues.length, more.length);
		return out;
	}
}
