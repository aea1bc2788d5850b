/*
 * Runs a one- or two-stage third-party portal login over HttpClient2 and reports it as a JSON
 * string. authenticate sends the caller's map to a base URL through requestThirdAuth, which reads
 * a JSON reply for a result flag, an optional follow-up URL and an optional third token. When a
 * follow-up URL comes back, a second request goes to it and only its status is checked. Either
 * stage's failure becomes one JSON object with Result, MessageCode and DetailMessage, and the
 * builders assemble flat parameter maps.
 */
package com.alsario.sdk.manager.auth;

import com.alsario.sdk.http.HttpClient2;
import com.alsario.sdk.http.RequestStatus;
import com.alsario.sdk.http.ResponseData;
import com.alsario.sdk.util.DataUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformAuth {

	/**
	 * Modes choose whether buildStatus must see response data and how the reply is read: auth and
	 * offline parse a JSON body, while online and logoff check only the status.
	 */
	final private int MODE_AUTH = 0;
	final private int MODE_ONLINE = 1;
	final private int MODE_OFFLINE = 2;
	final private int MODE_LOGOFF = 3;

	private HttpClient2 requester = null;

	public ThirdPlatformAuth(HttpClient2 client) {
		this.requester = client;
	}

	/**
	 * Sends one request and condenses it into an AuthResult with resultCode 0 or -1. A non-null
	 * body goes through requestWithText and params are ignored; otherwise params go through
	 * request.
	 */
	private AuthResult requestThirdAuth(HttpClient2 client, String url, String body, Map params, Map headers, int method, int mode) {
		AuthResult ar = new AuthResult(this);

		boolean needData = true;

		// needData starts true, so a mode outside the four constants also demands data.
		if ((mode == MODE_AUTH) || (mode == MODE_OFFLINE)) {
			needData = true;
		} else if (mode == MODE_ONLINE) {
			needData = false;
		} else if (mode == MODE_LOGOFF) {
			needData = false;
		}

		ResponseData rd = null;
		if (body != null) {
			rd = client.requestWithText(url, body, headers, method, null);
		} else {
			rd = client.request(url, params, headers, method, null);
		}
		RequestStatus rs = requester.buildStatus(rd, needData, false);

		if (rs.code == 0) {
			if ((mode == MODE_AUTH) || (mode == MODE_OFFLINE)) {
				// Auth mode reads online_url and offline mode reads offline_url from the same
				// reply shape.
				String key = "online_url";
				if (mode == MODE_OFFLINE) {
					key = "offline_url";
				}

				String responseData = (String) rd.data;
				try {
					JSONObject json = DataUtils.parseJson(responseData);

					String resultStr = json.getString("result");

					if (resultStr.equalsIgnoreCase("OK")) {
						Map m = new HashMap();

						String secondURL = null;
						if (json.has(key)) {
							secondURL = json.getString(key);
						}
						if (secondURL != null) {
							m.put("secondReqURL", secondURL);
						}

						// third_token is read only in auth mode, so offline replies never yield a
						// token even if one is present.
						String token = null;
						if (mode == MODE_AUTH) {
							if (json.has("third_token")) {
								token = json.getString("third_token");
							}
						}
						if (token != null) {
							m.put("thirdToken", token);
						}

						ar.resultCode = 0;
						ar.errorCode = 0;
						ar.message = "Third Platform " + (mode == MODE_AUTH ? "Authentication" : "Logoff") + " Success!";
						// Leaving extras null when neither key was present makes authenticate stop
						// after the first stage.
						if (m.size() > 0) {
							ar.extras = m;
						} else {
							ar.extras = null;
						}

					} else {
						// response status return failure.
						ar.resultCode = -1;
						// 41216 marks a reply whose result is not OK; the server's message field,
						// or else the raw body, is appended.
						ar.errorCode = 41216;
						ar.extras = null;

						String msg = json.has("message") ? json.getString("message") : responseData;

						ar.message = "Third platform " + (mode == MODE_AUTH ? "Authentication" : "Logoff") + " Request Access server Failed. More:" + msg;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ar.resultCode = -1;
					// Any exception while parsing or reading fields, such as a missing result key,
					// ends here with 20480 and the raw body.
					ar.errorCode = 20480;
					ar.message = "HTTP Request OK, Error accured when Parsing JSON ! More:" + responseData;
				}
			} else if ((mode == MODE_ONLINE) || (mode == MODE_LOGOFF)) {
				ar.resultCode = 0;
				ar.errorCode = 0;
				ar.extras = null;
				if (mode == MODE_ONLINE) {
					ar.message = "Third Platform Autentication Success!";
				} else {
					ar.message = "Third Platform Logoff Success!";
				}

			}

		} else {
			ar.resultCode = -1;
			ar.message = rs.message;
			ar.errorCode = rs.code;
			ar.extras = null;
		}

		return ar;
	}

	public String getAuthUrl() {
		return "http://portal.example/platform10/appauth.htm";
	}

	/**
	 * thirdAuthType records whether a second stage was attempted, and that picks the code base and
	 * message prefix.
	 */
	public String authenticate(String baseAuthUrl, Map params) {

		int thirdAuthType = 0;
		int finalResult = 0;
		int finalErrorCode = 0;
		String finalErrorMsg = null;
		String thirdToken = null;

		AuthResult ar1st = requestThirdAuth(requester, baseAuthUrl, null, params, null, 0, MODE_AUTH);

		if (ar1st.resultCode == 0) {
			// 1st authentication successful.
			if (ar1st.extras != null) {
				String secondReqURL = null;

				if (ar1st.extras.containsKey("thirdToken")) {
					thirdToken = (String) ar1st.extras.get("thirdToken");
				}
				if (ar1st.extras.containsKey("secondReqURL")) {
					secondReqURL = (String) ar1st.extras.get("secondReqURL");
				}

				if (secondReqURL != null) {
					String body = null;

					// The query after the first ? becomes the second body: a URL ending ?a=1&b=2
					// gives body a=1&b=2, and a URL with no ? gives an empty body.
					int indexS = secondReqURL.indexOf("?");
					body = indexS == -1 ? "" : secondReqURL.substring(indexS + 1);

					int reqMethod = 0;
					// Without get=1 the query is stripped and sent as a text body with method 1;
					// with get=1 the full URL is sent with method 0 and no params.
					if (!body.contains("get=1")) {
						if (indexS != -1) {
							secondReqURL = secondReqURL.substring(0, secondReqURL.indexOf("?"));
						}
						reqMethod = 1;
					}

					thirdAuthType = 1;
					AuthResult ar2nd = requestThirdAuth(requester, secondReqURL, reqMethod == 1 ? body : null, null, null, reqMethod, MODE_ONLINE);

					if (ar2nd.resultCode == 0) {
						// 2nd authentication successful.
						finalErrorCode = 0;
						finalErrorMsg = null;
					} else {
						finalErrorCode = ar2nd.errorCode;
						finalErrorMsg = ar2nd.message;
					}
				} else {
					// do nothing
					finalErrorCode = 0;
					finalErrorMsg = null;
				}
			} else {
				// do nothing
				finalErrorCode = 0;
				finalErrorMsg = null;
			}
		} else {
			finalErrorCode = ar1st.errorCode;
			finalErrorMsg = ar1st.message;
		}

		JSONObject json = new JSONObject();
		try {
			String prefix = "THIRD_AUTH||";
			int baseCode = 9175040;

			// Both bases have zero low 16 bits, so ORing a code below 65536 adds it: a first-stage
			// 41216 gives 9240576 | 41216 = 9281792. On success the code is the bare base.
			if (thirdAuthType == 0) {
				baseCode = 9240576;
				prefix = "THIRD_AUTH_1ST||";
			} else if (thirdAuthType == 1) {
				baseCode = 9306112;
				prefix = "THIRD_AUTH_2ND||";
			}

			// Failure is signaled by a non-null message, not by the error code.
			if (finalErrorMsg != null) {
				finalResult = -1;

				json.put("Result", finalResult);
				json.put("MessageCode", baseCode | finalErrorCode);
				json.put("DetailMessage", prefix + finalErrorMsg);

			} else {
				finalResult = 0;
				json.put("Result", finalResult);
				json.put("MessageCode", baseCode | finalErrorCode);
				json.put("DetailMessage", prefix + "Authentication Successful");
				if (thirdToken != null) {
					json.put("thirdToken", thirdToken);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}

		return json.toString();

	}

	/**
	 * 第三方接入方式1的参数组装
	 * @param authId 			 平台入驻ID
	 * @param terIp 			 终端IP地址
	 * @param thirdToken 		 第三方平台返回的临时token
	 * @param token 			 用户token
	 * @param platformCode 		 平台商家代号
	 * @param redirect_params    上网结束后跳转的地址
	 */
	public Map buildAuthParams(String authId, String terIp, String thirdToken, String token, String platformCode, String redirect_params) {
		// Every argument is stored as given, nulls included; auth_type and terminal_type are fixed
		// values.
		Map params = new HashMap();

		params.put("auth_id", authId);
		params.put("token", token);
		params.put("auth_type", "APPMOBILE");
		params.put("platform_code", platformCode);
		params.put("ter_ip", terIp);
		params.put("terminal_type", "android");
		params.put("third_token", thirdToken);
		params.put("redirect_params", redirect_params); // HttpClient2 encodes the query

		return params;
	}

	/**
	 * 含ter_mac, auth_unqid, imei, appauth_type的参数组装
	 * @param authId 			 平台入驻ID
	 * @param authUnqid			 device_token
	 * @param terMac 			 MAC地址
	 * @param terIp 			 终端IP地址
	 * @param imei 			     标识设备的IMEI
	 * @param token 			 用户token
	 * @param platformCode 		 平台商家代号
	 * @param redirect_params    上网结束后跳转的地址
	 */
	public Map buildAuthParamsWithMac(String authId,String authUnqid, String terMac, String terIp, String imei ,String token, String platformCode, String redirect_params) {
		// Unlike buildAuthParams, this adds auth_unqid, ter_mac, imei and appauth_type and omits
		// third_token.
		Map params = new HashMap();

		params.put("auth_id", authId);
		params.put("auth_unqid", authUnqid);
		params.put("auth_type", "APPMOBILE");
		params.put("ter_mac", terMac);
		params.put("ter_ip", terIp);
		params.put("terminal_type", "android");
		params.put("imei",imei);
		params.put("appauth_type","THIRD_AUTH");
		params.put("token", token);
		params.put("platform_code", platformCode);
		params.put("redirect_params", redirect_params); // HttpClient2 encodes the query

		return params;
	}

	public String getLogoffUrl() {
		return "http://portal.example/platform10/useroffline.htm";
	}

}
