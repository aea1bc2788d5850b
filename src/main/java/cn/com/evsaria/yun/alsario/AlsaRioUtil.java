/*
 * Static helpers that recognise certain Wi-Fi SSIDs by prefix and read SDK JSON replies for
 * success and online state.
 */
package cn.com.evsaria.yun.alsario;

import cn.com.evsaria.yun.entity.JsonParse;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaRioUtil {

    /**
     * 判断SSID是不是aWifi的联网方式
     * @param ssid
     * @return
     */
    public static boolean isAlsaRio(String ssid) {
        // The lower-cased copy makes the check case-insensitive, so "AlsaRio-U" matches. A null
        // ssid throws NullPointerException.
        String lowerStr = ssid.toLowerCase();
        //alsario alsario-U alsario_user
        return lowerStr.startsWith("alsario") || lowerStr.startsWith("@i-柳州");
    }

    /**
     * Returns true only when the "Result" attribute's string form equals "0", as either the number
     * 0 or the text "0". Any parse exception is printed and gives false.
     */
    public static boolean isSuccess(String result) {
        boolean bResult = false;
        try {
            JsonParse jp = new JsonParse(result);
            String strSuc = String.valueOf(jp.getAttr("Result"));
            if (strSuc.equalsIgnoreCase("0")) {
                bResult = true; //验证通过
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  bResult;
    }

    /**
     * Returns true only when data.portalUrl equals "Already onLine", ignoring case. Malformed JSON
     * is printed and gives false.
     */
    public static boolean isOnline(String result) {
        boolean bOnline = false;
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(result);
            if (jsObj.has("data")
                    && jsObj.optJSONObject("data").optString("portalUrl").equalsIgnoreCase("Already onLine")) {
                bOnline = true; // 一键认证成功后上线
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bOnline;
    }

}
