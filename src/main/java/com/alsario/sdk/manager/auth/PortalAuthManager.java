/*
 * Runs the portal login flows on top of BaseAuthManager's requests and reports outcomes as JSON
 * strings built by buildResultJson. authenticate chains three steps. It fetches the portal page to
 * learn the portal URL, requests a token with the device's MAC, IP and device ID, then passes the
 * token to the AP, AC, AAA or third-platform handler named by appauth_type. logoff picks the same
 * kind of handler from the caller's auth_type; loginFromPortal fetches the portal page and then
 * asks for an SMS code, and login checks that code. In authenticate and logoff, step results are
 * read back from their JSON strings, and a JSONException while reading them turns the outcome into
 * Result -1.
 */
package com.alsario.sdk.manager.auth;

import android.content.Context;

import com.alsario.sdk.manager.SDKConfig;
import com.alsario.sdk.util.DataUtils;
import com.alsario.sdk.util.DeviceInfo;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalAuthManager extends BaseAuthManager {
    /**
     * Single shared instance, created on the first getInstance call with that call's context;
     * contexts passed to later calls are ignored.
     */
    private static PortalAuthManager instance = null;

    /**
     * Private so instances only come from getInstance.
     */
    private PortalAuthManager(Context context) {
        super(context);
    }

    /**
     * 单例模式
     * @param context
     * @return
     */
    public static PortalAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new PortalAuthManager(context);
        }
        return instance;
    }

    // 组装返回结果
    public static String buildResultJson(int Result, int MessageCode,
                                          String DetailMessage, Map data) {
        // Null and empty DetailMessage are treated alike: both leave the key out, as does running
        // outside debug mode. For example, (-1, 0, null, null) gives an object holding only Result
        // -1 and MessageCode 0.
        if (DetailMessage == null) {
            DetailMessage = "";
        }
        JSONObject returnJson = new JSONObject();
        // Fallback returned unchanged, instead of a JSON object, if any put throws.
        String returnString = "aabbcc";

        try {
            returnJson.put("Result", Result);
            returnJson.put("MessageCode", MessageCode);

            if (SDKConfig.debugMode) {
                if (!"".equals(DetailMessage)) {
                    returnJson.put("DetailMessage", DetailMessage);
                }
            }

            // An empty map is treated like null, so no empty data object is written.
            if (data != null && data.size() > 0) {
                JSONObject childData = new JSONObject(data);
                returnJson.put("data", childData);
            }
        } catch (JSONException e) {
            return returnString;
        }

        returnString = returnJson.toString();
        return returnString;
    }

    // 组装认证参数
    public static Map buildAuthParams(String authen_type, String dev_id,
                                       String platform_code, String logoffUrl, String token,
                                       String thirdToken, String ac_name, String accountId, String portalUrl) {
        // Nulls are first turned into empty strings so one test per key covers both. A key is
        // written only when its value is non-empty, so buildAuthParams("AP_AUTH", null, …, null)
        // gives a map holding only authen_type, which is what logoff returns as data.
        if (authen_type == null) {
            authen_type = "";
        }
        if (dev_id == null) {
            dev_id = "";
        }
        if (platform_code == null) {
            platform_code = "";
        }
        if (logoffUrl == null) {
            logoffUrl = "";
        }
        if (token == null) {
            token = "";
        }
        if (thirdToken == null) {
            thirdToken = "";
        }
        if (ac_name == null) {
            ac_name = "";
        }
        if (accountId == null) {
            accountId = "";
        }
        if (portalUrl == null) {
            portalUrl = "";
        }

        // Each key is spelled exactly as its parameter, so the map mirrors the arguments that were
        // non-empty.
        Map authParams = new HashMap();
        if (!"".equals(authen_type)) {
            authParams.put("authen_type", authen_type);
        }
        if (!"".equals(dev_id)) {
            authParams.put("dev_id", dev_id);
        }
        if (!"".equals(platform_code)) {
            authParams.put("platform_code", platform_code);
        }
        if (!"".equals(logoffUrl)) {
            authParams.put("logoffUrl", logoffUrl);
        }
        if (!"".equals(token)) {
            authParams.put("token", token);
        }
        if (!"".equals(thirdToken)) {
            authParams.put("thirdToken", thirdToken);
        }
        if (!"".equals(ac_name)) {
            authParams.put("ac_name", ac_name);
        }
        if (!"".equals(accountId)) {
            authParams.put("accountId", accountId);
        }
        if (!"".equals(portalUrl)) {
            authParams.put("portalUrl", portalUrl);
        }

        return authParams;
    }

    /**
     * 下发手机号码请求
     * @param username
     * @return
     */
    public String loginFromPortal(String username) {
        int Result = 0;
        String DetailMessage = null;

        String returnString = null;

        try {
            // The portal fetch starts from a fixed URL, and the portal URL comes from the redirect
            // or page it produces.
            String getPortalResult = fetchPortalPage(typeSmsCodePortal,
                    "http://www.baidu.com/");
            // The raw portal result stays the return value until the SMS request replaces it. Any
            // failure before that point, including a JSONException, returns the portal result
            // unchanged.
            returnString = getPortalResult;

            JSONObject jo_getPortalResult = new JSONObject(getPortalResult);
            Result = jo_getPortalResult.getInt("Result");

            if (Result == 0) {
                JSONObject jo_data = jo_getPortalResult.getJSONObject("data");

                String portalUrl = null;
                if (jo_data.has("portalURL")) {
                    portalUrl = jo_data.getString("portalURL");
                } else {
                    portalUrl = "";
                }

                // When the device is already online the SMS code is still requested, with an empty
                // portal URL.
                if (portalUrl
                        .equalsIgnoreCase("Already onLine")) {
                    portalUrl = "";
                }

                returnString = sendRegisterCode(username,
                        DeviceInfo.getInstance(this.context).getMacAddress(), portalUrl);
            } else {
                // DetailMessage exists only in debug mode; outside it getString throws and the
                // catch absorbs it, and the portal result is returned either way.
                DetailMessage = jo_getPortalResult
                        .getString("DetailMessage");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return returnString;
    }

    /**
     * 验证码登录
     * @param username
     * @param verifyCode
     * @return
     */
    public String login(String username, String verifyCode) {
        // Verifies the SMS code against this device's MAC address and returns registerNewUser's
        // result as is.
        return registerNewUser(username, verifyCode, DeviceInfo
                .getInstance(this.context).getMacAddress());
    }

    /**
     * 注销
     * @param username 用户名
     * @param auth_type 认证类型
     * @param accountID 第三方账号ID
     * @param token token值
     * @param appId AppId
     * @param acName AC名称
     * @param platformCode 第三方平台名称
     * @param portalURL 门户页URL; for AAA_AUTH the WISPr logoff URL (data.logoffUrl of SDK_AUTHEN)
     * @return
     */
    public String logoff(String username, String auth_type, String accountID,
                         String token, String appId, String acName, String platformCode,
                         String portalURL) {
        // These start as success with no message and are overwritten from the handler's answer; an
        // unknown type or a read failure sets Result -1.
        int Result = 0;
        int MessageCode = 0;
        String DetailMessage = null;
        Map data = null;

        String returnString = null;
        String tmp = "";

        try {

            DeviceInfo deviceInfo = DeviceInfo
                    .getInstance(context);
            // The IP is only used by the AC and third-platform branches.
            String ip = deviceInfo.getIpAddress();

            if ("AP_AUTH".equals(auth_type)) {
                ApHandler ap = new ApHandler(apiClient);
                String ptAddress = deviceInfo.getGatewayAddress();
                // The gateway port comes from the gw_port parameter of portalURL; when none is
                // found, 2060 is used, the same default authenticate applies.
                String portValue = DataUtils.extractParamValue(portalURL,
                        "gw_port=");

                if (portValue == null) {
                    portValue = "2060";
                }

                String ptLogoffUrl = ap.buildLogoffUrl(ptAddress, portValue);
                Map ptLogoffParams = ap.buildLogoffParams(
                        username, token);

                tmp = ap.apLogoff(ptLogoffUrl, ptLogoffParams);
                JSONObject logoffAPResult = new JSONObject(tmp);
                // data only records the logoff type. Because it is built before the answer's keys
                // are read, a failed read below still returns it.
                data = buildAuthParams(auth_type, null, null,
                        null, null, null, null,
                        null, null);

                Result = logoffAPResult.getInt("Result");
                MessageCode = logoffAPResult.getInt("MessageCode");
                // If the answer lacks Result, MessageCode or DetailMessage, the getter throws and
                // the catch reports a failed logoff; a MessageCode already read is kept.
                DetailMessage = logoffAPResult
                        .getString("DetailMessage");

            } else if ("AC_AUTH"
                    .equals(auth_type)) {
                AcHandler ac = new AcHandler(apiClient);

                // The AC logoff URL comes from the handler itself, not from portalURL; acName and
                // the device IP go into its parameters.
                String acLogoffUrl = ac.getAcLogoffUrl();
                Map acLogoffParams = ac.buildLogoffParams(
                        username, token, acName, ip);
                tmp = ac.acLogoff(acLogoffUrl, acLogoffParams);

                JSONObject logoffACResult = new JSONObject(tmp);
                data = buildAuthParams(auth_type, null, null,
                        null, null, null, null,
                        null, null);

                Result = logoffACResult.getInt("Result");
                MessageCode = logoffACResult.getInt("MessageCode");
                DetailMessage = logoffACResult
                        .getString("DetailMessage");

            } else if ("AAA_AUTH"
                    .equals(auth_type)) {
                AuthRequest authRequest = new AuthRequest(
                        apiClient);
                // No parameter map is built in this branch; portalURL goes to the handler as the
                // target.
                tmp = authRequest.logoff(portalURL, null);
                JSONObject logoffAAAResult = new JSONObject(tmp);
                data = buildAuthParams(auth_type, null, null,
                        null, null, null, null,
                        null, null);

                Result = logoffAAAResult.getInt("Result");
                MessageCode = logoffAAAResult.getInt("MessageCode");
                DetailMessage = logoffAAAResult
                        .getString("DetailMessage");

            } else if ("THIRD_AUTH"
                    .equals(auth_type)) {

                String tmpUrl = URLDecoder.decode(portalURL);
                if (DataUtils.extractParamValue(tmpUrl,
                        "platform_code=") == null) {
                }

                if (platformCode != null && !platformCode.equals("")) {
                }

                ThirdPlatformAuth thirdPlatformAuth = new ThirdPlatformAuth(apiClient);

                // The third-platform logoff goes through the handler's authenticate call, sending
                // its logoff URL with parameters from the handler's buildAuthParams.
                String logoffURL = thirdPlatformAuth.getLogoffUrl();
                Map params = thirdPlatformAuth
                        .buildAuthParams(username, ip, appId,
                                token, platformCode, portalURL);

                tmp = thirdPlatformAuth.authenticate(logoffURL,
                        params);

                JSONObject logoffThirdPlatformResult = new JSONObject(tmp);
                data = buildAuthParams(auth_type, null, null,
                        null, null, null, null,
                        null, null);

                Result = logoffThirdPlatformResult.getInt("Result");
                MessageCode = logoffThirdPlatformResult
                        .getInt("MessageCode");
                DetailMessage = logoffThirdPlatformResult
                        .getString("DetailMessage");
            } else {
                // An unrecognised or null auth_type makes no request; MessageCode stays 0 and data
                // stays null, so the result holds only Result -1 and, in debug mode, this message.
                Result = -1;
                DetailMessage = "unknown Logoff type: " + auth_type;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tmp = "Logoff Failed because Json parser error: "
                    + e.getMessage();
            // A handler answer that can't be read is a failed logoff.
            Result = -1;
            DetailMessage = tmp;
        }

        // Every path that finishes, including the catch, ends here, so the result is always shaped
        // by buildResultJson.
        returnString = buildResultJson(Result, MessageCode, DetailMessage,
                data);

        return returnString;
    }

    /**
     * 获取SSID列表
     * @return
     */
    public String fetchSsidList() {
        // Public name for the inherited getSsidList; its result is passed through unchanged.
        return getSsidList();
    }

    /**
     * 认证入口
     * @param phone 手机号
     * @param authCode 认证编号
     * @return
     */
    public String authenticate(String phone, String authCode) {
        // step is raised right after each request returns and before its answer is parsed, so the
        // catch names the stage whose answer could not be read; -1 marks the early already-online
        // return.
        int step = 0; // 1: get portalUrl, 2:get token, 3: Auth by XX

        String username = phone;
        int Result = 0;
        int MessageCode = 0;
        String DetailMessage = null;
        Map data = null;

        String returnResult = null;

        try {
            // This fetch uses the auth-portal type, so its MessageCode carries that type's base,
            // unlike the fetch in loginFromPortal.
            String respWapPortal = fetchPortalPage(typeAuthPortal,
                    "http://www.baidu.com/");
            step = 1;
            JSONObject jo_respWapPortal = new JSONObject(respWapPortal);

            int returnCode = jo_respWapPortal.getInt("Result");
            if (returnCode == 0) {
                JSONObject jo_data = jo_respWapPortal.getJSONObject("data");

                String portalUrl = null;
                if (jo_data.has("portalURL")) {
                    portalUrl = jo_data.getString("portalURL");
                } else {
                    portalUrl = "";
                }

                // The early return keeps the portal response's Result and MessageCode, which for
                // the parsed-page marker are 0 and base | 24832. It also returns the marker under
                // portalUrl in data.
                if (portalUrl
                        .equalsIgnoreCase("Already onLine")) {
                    step = -1;
                    Result = jo_respWapPortal.getInt("Result");
                    MessageCode = jo_respWapPortal.getInt("MessageCode");
                    DetailMessage = "Already onLine";
                    data = buildAuthParams(null, null, null, null, null, null, null, null, "Already onLine");

                    returnResult = buildResultJson(Result, MessageCode, DetailMessage, data);
                    return returnResult;
                }

                // These are read from the still-encoded portal URL, while the data returned later
                // carries the decoded form.
                String dev_id = DataUtils.extractParamValue(portalUrl,
                        "dev_id=");
                String platform_code = null;
                String ac_name = DataUtils.extractParamValue(portalUrl,
                        "ac_name=");
                String gw_port = DataUtils.extractParamValue(portalUrl,
                        "gw_port=");

                // Without a gw_port parameter, port 2060 is used for the AP branch.
                if (gw_port == null) {
                    gw_port = "2060";
                }

                String logoffUrl = null;
                String mac = null;
                String ter_ip = null;
                String ter_muid = null;

                DeviceInfo deviceInfo = DeviceInfo
                        .getInstance(context);
                mac = deviceInfo.getMacAddress();
                ter_ip = deviceInfo.getIpAddress();
                ter_muid = deviceInfo.getDeviceId();

                // The token request carries the phone, the caller's authCode, this device's MAC,
                // IP and device ID, and the portal URL as found.
                String authResult = getToken(username, authCode, mac,
                        ter_ip, ter_muid, "YOUR_APP_ID", portalUrl);
                step = 2;

                JSONObject jo_authResult = new JSONObject(authResult);

                returnCode = jo_authResult.getInt("Result");
                // Only a successful token response goes on to a handler; a failed one is returned
                // with its own Result and MessageCode.
                if (returnCode == 0) {
                    JSONObject jo_data_authResult = jo_authResult
                            .getJSONObject("data");

                    String token = null;
                    if (jo_data_authResult.has("token")) {
                        token = jo_data_authResult.getString("token");
                    }

                    String appauth_type = null;
                    if (jo_data_authResult.has("appauth_type")) {
                        appauth_type = jo_data_authResult
                                .getString("appauth_type");
                    }

                    // platform_code is only filled from the token response, never from the portal
                    // URL.
                    platform_code = null;
                    if (jo_data_authResult.has("platform_code")) {
                        platform_code = jo_data_authResult
                                .getString("platform_code");
                    }

                    String accountid = null;
                    if (jo_data_authResult.has("accountid")) {
                        accountid = jo_data_authResult.getString("accountid");
                    }

                    String tmp = "";

                    // The handler is chosen by appauth_type from the token response, not by the
                    // caller.
                    if ("AP_AUTH"
                            .equals(appauth_type)) {
                        ApHandler ap = new ApHandler(apiClient);
                        String ptAddress = deviceInfo
                                .getGatewayAddress();
                        String ptAuthUrl = ap.buildAuthUrl(ptAddress,
                                gw_port);
                        Map ptAuthParams = ap.buildAuthParams(username,
                                token, dev_id, portalUrl);
                        // AP authentication goes to the gateway address on gw_port with dev_id and
                        // the encoded portal URL; this branch never sets logoffUrl, so data
                        // carries none.
                        tmp = ap.apAuth(ptAuthUrl, ptAuthParams);
                        step = 3;

                        JSONObject jo_ptAuthResult = new JSONObject(tmp);

                        // data is built before the handler's keys are read, so a missing Result or
                        // DetailMessage still returns the collected parameters, with Result -1
                        // from the catch.
                        data = buildAuthParams(appauth_type, dev_id,
                                platform_code, logoffUrl, token, null,
                                ac_name, null,
                                URLDecoder.decode(portalUrl));

                        Result = jo_ptAuthResult.getInt("Result");
                        MessageCode = jo_ptAuthResult.getInt("MessageCode");
                        DetailMessage = jo_ptAuthResult
                                .getString("DetailMessage");

                    } else if ("AC_AUTH"
                            .equals(appauth_type)) {
                        AcHandler ac = new AcHandler(apiClient);

                        String acAuthUrl = ac.getAcAuthUrl();
                        Map acAuthParams = ac.buildAuthParams(username,
                                token, ac_name, ter_ip);
                        tmp = ac.authenticate(acAuthUrl, acAuthParams);
                        step = 3;

                        JSONObject jo_acAuthResult = new JSONObject(tmp);

                        // Only the AC and AAA answers may supply a logoff URL; it is saved under
                        // the data key logoffUrl.
                        if (jo_acAuthResult.has("logoffURL")) {
                            logoffUrl = jo_acAuthResult.getString("logoffURL");
                        }

                        data = buildAuthParams(appauth_type, dev_id,
                                platform_code, logoffUrl, token, null,
                                ac_name, null,
                                URLDecoder.decode(portalUrl));

                        Result = jo_acAuthResult.getInt("Result");
                        MessageCode = jo_acAuthResult.getInt("MessageCode");
                        DetailMessage = jo_acAuthResult
                                .getString("DetailMessage");

                    } else if ("AAA_AUTH"
                            .equals(appauth_type)) {
                        AuthRequest authRequest = new AuthRequest(
                                apiClient);

                        Map aaaAuthParams = authRequest.buildAuthParams(username,
                                token);
                        // For AAA the portal URL itself is the authentication target.
                        tmp = authRequest.authenticate(portalUrl, aaaAuthParams);
                        step = 3;

                        JSONObject jo_aaaAuthResult = new JSONObject(tmp);

                        if (jo_aaaAuthResult.has("logoffURL")) {
                            logoffUrl = jo_aaaAuthResult
                                    .getString("logoffURL");
                        }

                        data = buildAuthParams(appauth_type, dev_id,
                                platform_code, logoffUrl, token, null,
                                ac_name, null,
                                URLDecoder.decode(portalUrl));

                        Result = jo_aaaAuthResult.getInt("Result");
                        MessageCode = jo_aaaAuthResult.getInt("MessageCode");
                        DetailMessage = jo_aaaAuthResult
                                .getString("DetailMessage");

                    } else if ("THIRD_AUTH"
                            .equals(appauth_type)) {
                        int _index = portalUrl.indexOf("?");
                        String params = "";

                        if (_index != -1) {
                            params = portalUrl
                                    .substring(_index + 1);
                        }

                        ThirdPlatformAuth thirdPlatformAuth = new ThirdPlatformAuth(apiClient);
                        String thirdPlatformAuthURL = thirdPlatformAuth.getAuthUrl();
                        // This branch alone sends the caller's authCode and the device identifiers
                        // to the handler alongside the token.
                        Map thirdPlatformAuthParams = thirdPlatformAuth.buildAuthParamsWithMac(
                                username, authCode, mac, ter_ip, ter_muid,
                                token, platform_code, params);
                        tmp = thirdPlatformAuth.authenticate(
                                thirdPlatformAuthURL, thirdPlatformAuthParams);
                        step = 3;

                        JSONObject jo_postThirdPlatformResult = new JSONObject(
                                tmp);
                        String thirdToken = null;

                        // A thirdToken from the platform answer reaches data only when present and
                        // non-empty.
                        if (jo_postThirdPlatformResult.has("thirdToken")) {
                            thirdToken = jo_postThirdPlatformResult
                                    .getString("thirdToken");
                        }

                        data = buildAuthParams(appauth_type, dev_id,
                                platform_code, logoffUrl, token,
                                thirdToken, ac_name, null,
                                URLDecoder.decode(portalUrl));

                        Result = jo_postThirdPlatformResult
                                .getInt("Result");
                        MessageCode = jo_postThirdPlatformResult
                                .getInt("MessageCode");
                        DetailMessage = jo_postThirdPlatformResult
                                .getString("DetailMessage");
                    } else {
                        // An unknown or missing appauth_type leaves data null and MessageCode 0.
                        Result = -1;
                        DetailMessage = "Authentication||unknown Authentication type: "
                                + appauth_type;
                    }
                } else {
                    // Outside debug mode buildResponse writes no DetailMessage, so this getString
                    // throws. The catch then reports a token failure with Result -1, while
                    // MessageCode keeps the value just read.
                    Result = jo_authResult.getInt("Result");
                    MessageCode = jo_authResult.getInt("MessageCode");
                    DetailMessage = jo_authResult.getString("DetailMessage");

                    returnResult = buildResultJson(Result, MessageCode,
                            DetailMessage, null);
                    return returnResult;
                }
            } else {
                // As with the token failure, outside debug mode the missing DetailMessage sends
                // control to the catch with step 1.
                Result = jo_respWapPortal.getInt("Result");
                MessageCode = jo_respWapPortal.getInt("MessageCode");
                DetailMessage = jo_respWapPortal.getString("DetailMessage");

                returnResult = buildResultJson(Result, MessageCode,
                        DetailMessage, null);
                return returnResult;
            }
        } catch (JSONException je) {
            // A JSONException can only occur once step has been set: 1 to 3 name the stage, while
            // -1 from the already-online path matches no branch and leaves DetailMessage null.
            if (step == 1) {
                returnResult = "Authentication||Get portal url Failed "
                        + je.getMessage();
            } else if (step == 2) {
                returnResult = "Authentication||Get token Failed "
                        + je.getMessage();
            } else if (step == 3) {
                returnResult = "Authentication||Authentication Failed "
                        + je.getMessage();
            }
            // A step answer that can't be read is a failed authentication.
            Result = -1;
            DetailMessage = returnResult;
        }

        // Handler paths and the catch share this exit; the catch keeps any data a handler branch
        // already built.
        returnResult = buildResultJson(Result, MessageCode, DetailMessage,
                data);
        return returnResult;
    }

}
