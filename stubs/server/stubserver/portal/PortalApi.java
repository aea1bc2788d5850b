/* Replacement server (stubs/server): the portal's JSON API behind ApiConfig.URL. POST /request, the operation
 * in the Action header, a JSON body; answers 200 with "Result-Code" "0" on success or a failure code and a
 * "message" (in the body, or for ACOnline/ACOffline and UpdateCrashInfo in the Result-Code response header).
 * UpdateCrashInfo keeps each crash report (a body with app_id and exception_type) in the state. */
package stubserver.portal;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the JSON body into a map and picks a branch by the Action header. Most branches only set a
 * result code, a message or answer fields and share the closing reply, while ACOnline/ACOffline
 * and UpdateCrashInfo send their own reply and return early. Codes, verified phones, tokens,
 * sessions and hotspots are kept in the shared PortalState.
 */
final class PortalApi {
    private static final Gson GSON = new Gson();

    static void handle(PortalServer server, PortalServer.Call c) throws IOException {
        PortalState st = server.state;
        Map<?, ?> in = c.body.isEmpty() ? null : GSON.fromJson(c.body, Map.class);
        Map<String, Object> out = new LinkedHashMap<>();
        String action = String.valueOf(c.ex.getRequestHeaders().getFirst("Action"));
        String phone = in == null ? null : (String) in.get("phone");
        String result = "0", message = null;
        switch (action) {
            case "SendRegisterCode":
                if (phone == null || !phone.matches("1\\d{10}")) {
                    result = "1001";
                    message = "手机号码格式不正确";
                } else {
                    st.issueCode(phone, (String) in.get("ter_mac"));
                }
                break;
            case "RegisterNewUser":
                if (!st.verify(phone, (String) in.get("code"), (String) in.get("ter_mac"))) {
                    result = "1002";
                    message = "验证码错误或已过期";
                }
                break;
            case "GetToken": {
                String devId = param((String) in.get("portal_url"), "dev_id");
                PortalState.Hotspot h = devId == null ? null : st.hotspots.get(devId);
                if (!st.verified(phone)) {
                    result = "1003";
                    message = "手机号码未验证";
                } else if (h == null) {
                    result = "1004";
                    message = "未知的热点";
                } else {
                    PortalState.Session s = st.newToken(phone, (String) in.get("ter_mac"), (String) in.get("ter_ip"), h);
                    out.put("token", s.token);
                    out.put("appauth_type", h.type);
                    if ("THIRD_AUTH".equals(h.type)) {
                        out.put("platform_code", h.platformCode);
                    }
                    out.put("accountid", st.accountId(phone));
                    out.put("dev_id", h.devId);
                }
                break;
            }
            case "GetAlsarioSsidList":
                out.put("ssid_list", st.ssids());
                break;
            case "ACOnline":
            case "ACOffline": {
                PortalState.Session s = st.session((String) in.get("token"), phone, "AC_AUTH");
                boolean on = action.equals("ACOnline");
                String code = s == null || !st.hotspots.get(s.devId).acName.equals(in.get("ac_name")) ? "2001"
                        : s.online == on ? "2002" : "0";
                if (code.equals("0")) {
                    s.online = on;
                }
                c.send(200, "application/json; charset=utf-8", "{}", "Result-Code", code);
                return;
            }
            case "UpdateCrashInfo": {
                boolean report = in != null && in.get("app_id") != null && in.get("exception_type") != null;
                if (report) {
                    st.crashes.add(in);
                }
                c.send(200, "application/json; charset=utf-8", "{}", "Result-Code", report ? "0" : "1005");
                return;
            }
            default:
                result = "1000";
                message = "unknown action " + action;
        }
        out.put("Result-Code", result);
        if (message != null) {
            out.put("message", message);
        }
        c.send(200, "application/json; charset=utf-8", GSON.toJson(out));
    }

    /** A parameter of the query of an (undecoded) URL, or null. */
    static String param(String url, String key) {
        int q = url == null ? -1 : url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                if (pair.startsWith(key + "=")) {
                    return PortalServer.Call.decode(pair.substring(key.length() + 1));
                }
            }
        }
        return null;
    }
}
