/*
 * Sends the SDK's portal and API requests through a shared HttpClient2 and turns each response
 * into one JSON result string holding Result, MessageCode, an optional DetailMessage and optional
 * data. Each public request method makes one call and hands the raw ResponseData to buildResponse
 * along with a request type. That type picks the message-code base, the debug label and how the
 * body is read. Portal fetches read a redirect target or an HTML page; the other types read a JSON
 * body whose Result-Code decides success. The portalUrl field is shared with PortalUrlCallback:
 * the callback fills it during a redirect, buildResponse reads it, and fetchPortalPage clears it
 * afterwards.
 */
package com.alsario.sdk.manager.auth;

import android.content.Context;

import com.alsario.sdk.http.ApiConfig;
import com.alsario.sdk.http.HttpClient2;
import com.alsario.sdk.http.RequestStatus;
import com.alsario.sdk.http.ResponseData;
import com.alsario.sdk.manager.SDKConfig;
import com.alsario.sdk.manager.parser.PortalUrlParser;
import com.alsario.sdk.util.DataUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public abstract class BaseAuthManager {
    /**
     * Kept for subclasses, which pass it to DeviceInfo; the base class itself only uses it to
     * obtain the HTTP client.
     */
    public Context context = null;
    /**
     * Shared client from HttpClient2.getInstance; every request and the status check in
     * buildResponse go through it, and subclasses hand it to their handlers.
     */
    protected HttpClient2 apiClient = null;
    /**
     * Redirect target captured by PortalUrlCallback while a portal page is fetched,
     * package-private so the callback can write it. When non-null, buildResponse takes it as the
     * portal URL without parsing the page, and fetchPortalPage resets it to null once the response
     * is built.
     */
    String portalUrl = null;

    /**
     * The request types, the case labels of typeLabel, getMessageBase and buildResponse.
     */
    protected final int typeSmsCodePortal = 0;
    /**
     * These are final ints with constant initializers, so they are compile-time constants, which
     * is what lets them serve as switch case labels.
     */
    protected final int typeAuthPortal = 1;
    protected final int typeToken = 2;
    protected final int typeSmsCode = 3;
    protected final int typeVerifyCode = 4;
    protected final int typeSsidList = 5;
    /**
     * No switch has a case for this value, so it gets base 0 and the bare label "||".
     */
    protected final int typeReserved = 6;

    /**
     * Starts with no captured portal URL; the client comes from HttpClient2.getInstance with the
     * same context.
     */
    public BaseAuthManager(Context context) {
        this.context = context;
        this.apiClient = HttpClient2.getInstance(context);
        this.portalUrl = null;
    }

    /**
     * Builds the prefix put before DetailMessage in debug mode: the type's name followed by "||".
     * For example, typeToken gives "TOKEN||", and any value without a case, such as typeReserved,
     * gives just "||".
     */
    private String typeLabel(int type) {
        String s = "";

        switch (type) {
            case typeSmsCodePortal:
                s += "SMSCODE_PORTAL";
                break;
            case typeAuthPortal:
                s += "AUTH_PORTAL";
                break;
            case typeToken:
                s += "TOKEN";
                break;
            case typeSmsCode:
                s += "SMSCODE";
                break;
            case typeVerifyCode:
                s += "VERIFYCODE";
                break;
            case typeSsidList:
                s += "SSIDLIST";
                break;
            default:
                break;
        }
        return s + "||";
    }

    /**
     * Result is -1 only when detailMessage was set, and 0 otherwise, even when code holds a
     * non-zero status such as the already-online one. MessageCode is base | code; OR-ing the base
     * a second time changes nothing.
     */
    private String buildResponse(HttpClient2 httpclient, int type, ResponseData res) {
        // The result is built in two phases: first code, detailMessage and data are worked out
        // from the HTTP status and the body, then they are packed into JSON. In the second phase,
        // a non-null detailMessage is the only failure signal checked.
        JSONObject returnJSON = null;

        int code = 0;
        String detailMessage = null;
        Map data = null;

        int base = getMessageBase(type);

        String label = typeLabel(type);

        // 先检查HTTP状况
        RequestStatus rs = httpclient.buildStatus(res, true, false);

        // Request Looks OK
        if (rs.code == 0) {
            // 根据请求类型进行判断
            String respData = (String) res.data;

            // Portal types read a redirect or a page; every other type, including typeSmsCode and
            // typeVerifyCode, is read as JSON carrying Result-Code.
            switch (type) {
                case typeSmsCodePortal: // 门户页
                case typeAuthPortal: // 认证页
                    // This local shadows the field of the same name; the field is only read here,
                    // never changed.
                    String portalUrl = null;
                    if (this.portalUrl != null) { // 这种情况（页面302重定向至另一页面，获取值时portalUrl就有值）：
                        portalUrl = this.portalUrl;
                    } else { // 这种情况（页面没有301重定向，ajax跳转，解析页面信息获取值）：
                        // check Content-Type
                        String contentType = (String) res.headers.get("Content-Type");
                        // Only text/html bodies are searched for a portal URL; a missing
                        // Content-Type header counts as unknown and fails with the content-type
                        // message.
                        if (contentType != null && contentType.startsWith("text/html")) {
                            Document doc = DataUtils.parseHtml(respData);
                            portalUrl = PortalUrlParser.findPortalUrl(doc);
                            // The parser may return the marker string instead of a URL; it is
                            // matched in any case and normalised to this exact spelling, which
                            // PortalAuthManager compares against.
                            if ("Already onLine"
                                    .equalsIgnoreCase(portalUrl)) {
                                code = 24832 | base;
                                portalUrl = "Already onLine";
                            } else if (portalUrl == null
                                    || portalUrl.equalsIgnoreCase("")) {
                                // A null or empty result means the page held no portal link the
                                // parser knows; the whole parsed document goes into detailMessage,
                                // and portalUrl is reset so no data is returned.
                                code = 25088 | base;
                                detailMessage = "HTTP Request OK, but resposne is an unknown portal web. More: " + doc.toString();
                                portalUrl = null;
                            }
                        } else {
                            // A non-HTML answer leaves portalUrl null, so data stays null as well.
                            code = 12288 | base;
                            detailMessage = "HTTP Request OK, but unknown content-type. More: "
                                    + contentType;
                        }
                    }
                    // data is only created when a URL or the online marker was found; on the
                    // failure paths above it stays null and would be dropped anyway because
                    // detailMessage is set.
                    if (portalUrl != null) {
                        data = new HashMap();
                        data.put("portalURL", portalUrl);
                    }
                    break;
                default:
                    try {
                        // 接口返回的结果是否正确（Result-Code = 0）
                        JSONObject json = new JSONObject(respData);
                        String errorCode = null;

                        if (json.has("Result-Code")) {
                            errorCode = json
                                    .getString("Result-Code");
                        }
                        // The body's Result-Code wins; the response header of the same name is
                        // only consulted when the body has none.
                        if (errorCode == null) {
                            errorCode = (String) res.headers
                                    .get("Result-Code");
                        }
                        // With neither, the answer can't be read: the parse failure below.
                        if (errorCode == null) {
                            throw new JSONException("no Result-Code");
                        }

                        // On success the token and SSID-list types copy fields out. Keys absent
                        // from the body are left out of data rather than stored as null.
                        if (errorCode.equals("0")) { // 成功
                            // typeSmsCode and typeVerifyCode succeed with data left null, so their
                            // result carries no data key.
                            switch (type) {
                                case typeToken: // token
                                    data = new HashMap();
                                    if (json.has("token")) {
                                        data.put("token",
                                                json
                                                        .getString("token"));
                                    }
                                    if (json
                                            .has("appauth_type")) {
                                        data.put("appauth_type",
                                                json
                                                        .getString("appauth_type"));
                                    }
                                    if (json
                                            .has("platform_code")) {
                                        data.put("platform_code",
                                                json
                                                        .getString("platform_code"));
                                    }
                                    if (json
                                            .has("accountid")) {
                                        data.put("accountid",
                                                json
                                                        .getString("accountid"));
                                    }
                                    if (json
                                            .has("dev_id")) {
                                        data.put("dev_id",
                                                json
                                                        .getString("dev_id"));
                                    }
                                    break;
                                case typeVerifyCode: // 验证码验证
                                    break;
                                case typeSsidList: // SSID列表
                                    data = new HashMap();
                                    if (json.has("ssid_list")) {
                                        // Stored as a JSONArray, so it stays an array when data is
                                        // wrapped into the result's data object.
                                        data.put("ssid_list", json.getJSONArray("ssid_list"));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else { // 失败（来自SDK）
                            String errorMessage = null;
                            if (json.has("message")) {
                                errorMessage = json
                                        .getString("message");
                            }
                            // The server's error code is OR-ed with 16384 here and with the base
                            // later; for Result-Code "3" the code becomes 16387 before the base is
                            // added.
                            code = 16384 | Integer.parseInt(errorCode);
                            detailMessage = "HTTP Request OK, but SDK server response error! More:"
                                    + errorCode;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // This code carries no base yet; the base is still OR-ed in when
                        // MessageCode is written.
                        code = 20480;
                        detailMessage = "HTTP Request OK, Error accured when Parsing JSON ! More:"
                                + respData;
                    }
                    break;
            }
        } else {
            // Transport or HTTP failure: the status code and message are used as they are, so
            // MessageCode becomes base | rs.code.
            code = rs.code;
            detailMessage = rs.message;
        }

        // 封装结果Json
        JSONObject returnResult = new JSONObject();
        // A successful JSON-type call leaves code 0, so its MessageCode is just the type's base.
        try {
            if (detailMessage != null) {
                returnResult.put("Result", -1);
                returnResult.put("MessageCode",
                        base | code);

                // DetailMessage exists only in debug mode, so outside it a failed result holds
                // just Result and MessageCode.
                if (SDKConfig.debugMode) {
                    returnResult.put("DetailMessage",
                            label + detailMessage);
                }
            } else {
                returnResult.put("Result", 0);
                returnResult.put("MessageCode",
                        base | code);

                if (SDKConfig.debugMode) {
                    returnResult.put("DetailMessage", label + "Successful");
                }

                // data is only written in this success branch, so anything collected on a failure
                // path is dropped.
                if (data != null) {
                    JSONObject childData = new JSONObject(data);
                    returnResult.put("data", childData);
                }
            }

            returnJSON = returnResult;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // returnJSON stays null only if building the object threw; then the raw detailMessage is
        // returned instead, which is null on a path that set none.
        if (returnJSON != null) {
            return returnJSON.toString();
        } else {
            return detailMessage;
        }
    }

    /**
     * Maps each request type to the value OR-ed into every MessageCode that type produces; a type
     * without a case, such as typeReserved, gets 0 and so reports its codes unchanged.
     */
    private int getMessageBase(int type) {
        int base = 0;
        switch (type) {
            case typeSmsCodePortal:
                base = 8454144;
                break;
            case typeAuthPortal:
                base = 8650752;
                break;
            case typeToken:
                base = 8716288;
                break;
            case typeSmsCode:
                base = 8519680;
                break;
            case typeVerifyCode:
                base = 8585216;
                break;
            case typeSsidList:
                base = 9764864;
                break;
            default:
                break;
        }
        return base;
    }

    /**
     * 获取SSID列表
     * @return
     */
    public String getSsidList() {
        // Asks the API endpoint for the SSID list with version 1.0; on success the result's data
        // holds ssid_list when the server sent one.
        Map params = new HashMap();
        params.put("version", "1.0");

        // buildHeaders takes the operation name; each API method here passes its own name and
        // nulls for the other two arguments.
        Map headers = apiClient.buildHeaders("GetAlsarioSsidList", null, null);

        ResponseData res = apiClient.performRequest(ApiConfig.URL, params,
                headers, 1, 2, null);
        return buildResponse(apiClient, typeSsidList, res);
    }

    /**
     * 获取portalUrl地址
     * @param targetUrl
     * @return
     */
    public String fetchPortalPage(int portalType, String targetUrl) {
        // Any portalType other than typeAuthPortal is treated as the SMS-code portal fetch.
        int typeCode = typeSmsCodePortal;
        if (portalType == typeAuthPortal) {
            typeCode = typeAuthPortal;
        }

        // Only a User-Agent header and no parameters are sent, and the request goes to targetUrl
        // directly rather than to ApiConfig.URL.
        Map headers = new HashMap();
        headers.put("User-Agent", "CDMA+WLAN");

        // The callback writes any redirect target into portalUrl while this request runs, before
        // buildResponse reads it.
        ResponseData res = apiClient.performRequest(targetUrl, null, headers,
                0, 0, new PortalUrlCallback(this));

        String rtn = buildResponse(apiClient, typeCode, res);
        // Reset after the result is built so this fetch's redirect target cannot carry over into
        // the next one.
        if (this.portalUrl != null) {
            this.portalUrl = null;
        }

        return rtn;
    }

    /**
     * 发送手机短信验证码
     * @param username
     * @param userMac
     * @return
     */
    public String sendRegisterCode(String username, String userMac, String portalUrl) {
        // portal_url is sent as given; loginFromPortal passes an empty string when no portal URL
        // was found or the device was already online.
        Map params = new HashMap();
        params.put("phone", username);
        params.put("ter_mac", userMac);
        params.put("portal_url", portalUrl);

        Map headers = apiClient.buildHeaders("SendRegisterCode",
                null, null);

        ResponseData res = apiClient.performRequest(ApiConfig.URL, params,
                headers, 1, 2, null);
        return buildResponse(apiClient, typeSmsCode, res);
    }

    /**
     * 获取token
     * @param phone                手机号
     * @param authUnqid            认证编号
     * @param mac                  客户端的mac地址
     * @param ter_ip               客户端获取的IP地址
     * @param ter_muid             客户端唯一码
     * @param appId                AppId
     * @param portalUrl            客户端被重定向至登录页面的portalUrl
     * @return
     */
    public String getToken(String phone, String authUnqid, String mac,
                           String ter_ip, String ter_muid, String appId, String portalUrl) {
        // Each argument goes under the API's own parameter name, for example ter_muid as imei. On
        // success, buildResponse copies token, appauth_type, platform_code, accountid and dev_id
        // into data.
        Map params = new HashMap();
        params.put("phone", phone);
        params.put("auth_unqid", authUnqid);
        params.put("ter_mac", mac);
        params.put("ter_ip", ter_ip);
        params.put("imei", ter_muid);
        params.put("app_id", appId);
        params.put("portal_url", portalUrl);

        Map headers = apiClient.buildHeaders("GetToken",
                null, null);

        ResponseData res = apiClient.performRequest(ApiConfig.URL, params,
                headers, 1, 2, null);
        return buildResponse(apiClient, typeToken, res);
    }

    /**
     * 校验手机短信验证码
     * @param username
     * @param code
     * @param userMac
     * @return
     */
    public String registerNewUser(String username, String code, String userMac) {
        // Checks the SMS code for the phone; a successful result carries no data, only Result 0
        // and the type's base as MessageCode.
        Map params = new HashMap();
        params.put("phone", username);
        params.put("code", code);
        params.put("ter_mac", userMac);

        Map headers = apiClient.buildHeaders("RegisterNewUser",
                null, null);

        ResponseData res = apiClient.performRequest(ApiConfig.URL, params,
                headers, 1, 2, null);
        return buildResponse(apiClient, typeVerifyCode, res);
    }

}
