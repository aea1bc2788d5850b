/*
 * Drives a Wisper login and logoff over HttpClient2 and returns each outcome as a JSON string with
 * Result, MessageCode and DetailMessage. sendStep performs one numbered step: it sends the request
 * with a fixed User-Agent header, has a new WisperParser read the reply for that step's stage, and
 * packs the outcome into a StepResult. authenticate chains step 1, which yields a login URL, into
 * step 2, which sends the credentials there and yields a logoff URL. logoff runs step 5 against
 * that URL. Failure codes come from a fixed base per step, some combined with a status or response
 * code.
 */
package com.alsario.sdk.manager.auth.wisper;

import com.alsario.sdk.http.HttpClient2;
import com.alsario.sdk.http.RequestStatus;
import com.alsario.sdk.http.ResponseData;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wisper认证的Redirect，Auth，Logoff,整个流程
 *
 */
public class WisperClient {

    /**
     * Step 2 uses method 1 and all others method 0. On success detailMessage carries the step's
     * data (login URL, logoff URL or response code text); on failure it carries labeled error text
     * that callers pass along.
     */
    private StepResult sendStep(HttpClient2 c, String url, Map params, int step) {
        int method = step == 2 ? 1 : 0;
        Map h = new HashMap();
        h.put("User-Agent", "CDMA+WLAN");
        ResponseData rd = c.request(url, params, h, method, null);
        RequestStatus rs = c.buildStatus(rd, true, false);

        StepResult sr = new StepResult(this);
        if (rs.code == 0) {
            String responseData = (String) rd.data;
            // getBytes encodes with the platform default charset before the parser reads it.
            ByteArrayInputStream bis = new ByteArrayInputStream(responseData.getBytes());

            WisperParser wsp = new WisperParser();

            switch (step) {
                case 1: {
                    ParsedResponse r = wsp.parse(bis, WisperStage.STAGE_REDIRECT);
                    // A null result or payload counts as a parse failure, each stage with its own
                    // fixed code.
                    if (r == null || r.payload == null) {
                        sr.result = -1;
                        sr.detailMessage = "WisperGetLoginURL||XML parsing failed";
                        sr.messageCode = 9081088;
                    } else {
                        RedirectResponse res = (RedirectResponse) r.payload;
                        sr.result = 0;
                        sr.detailMessage = res.loginUrl;
                        sr.messageCode = 0;
                    }

                    break;
                }
                case 2: {
                    ParsedResponse r = wsp.parse(bis, WisperStage.STAGE_AUTHEN);
                    if (r == null || r.payload == null) {
                        sr.result = -1;
                        sr.detailMessage = "WisperAuthenticaiton||XML parsing failed";
                        sr.messageCode = 9146624;
                    } else {

                        AuthenResponse res = (AuthenResponse) r.payload;
                        // Only response code 50 counts as a successful login; the logoff URL can
                        // still be null.
                        if (50 == res.responseCode) {
                            sr.result = 0;
                            sr.detailMessage = res.logoffUrl;
                            sr.messageCode = 0;
                        } else {
                            sr.result = -1;
                            sr.detailMessage = "WisperAuthenticaiton||Wisper response failed. ResponseCode is " + res.responseCode;
                            // Rejection codes are ORed into a fixed base: response code 100 gives
                            // 0x8b9200 | 0x64 = 0x8b9264.
                            sr.messageCode = 0x8b9200
                                    | res.responseCode;
                        }


                    }
                    break;
                }
                case 5: {

                    ParsedResponse r = wsp.parse(bis, WisperStage.STAGE_LOG_OFF);
                    if (r == null || r.payload == null) {
                        sr.result = -1;
                        sr.detailMessage = "WisperLogoff||XML parsing failed";
                        sr.messageCode = 9539840;
                    } else {

                        LogoffResponse res = (LogoffResponse) r.payload;
                        // Logoff succeeds only on response code 150, whose text form becomes
                        // detailMessage.
                        if (150 == res.responseCode) {
                            sr.result = 0;
                            sr.messageCode = 0;
                            sr.detailMessage = "" + res.responseCode;
                        } else {
                            sr.result = -1;
                            sr.detailMessage = "WisperLogoff||Wisper logoff response failed. ResponseCode is " + res.responseCode;
                            sr.messageCode = 0x919200
                                    | res.responseCode;
                        }


                    }

                    break;
                }
                default: {
                    // Any step other than 1, 2 or 5 fails here after its request has already been
                    // sent.
                    sr.result = -1;
                    sr.detailMessage = "Wisper operations unknown step: " + step;
                    sr.messageCode = 9539584;
                }
            }
        } else {
            String message = rs.message;
            int code = rs.code;
            sr.result = -1;
            // Status failures OR buildStatus's code into a base per step and keep its message
            // behind a step label.
            if (step == 1) {
                sr.detailMessage = "WisperGetLoginURL||" + message;
                sr.messageCode = 0x8a0000 | code;
            } else if (step == 2) {
                sr.detailMessage = "WisperAuthenticaiton||" + message;
                sr.messageCode = 0x8b0000 | code;
            } else if (step == 5) {
                sr.detailMessage = "WisperLogoff||" + message;
                sr.messageCode = 0x910000 | code;
            } else {
                sr.detailMessage = "WisperUnknownStep:" + step + "||" + message;
                sr.messageCode = 0x880000 | code;
            }

        }


        return sr;

    }


    /**
     * Step 1 is sent without params; only step 2 carries the form fields.
     */
    public String authenticate(HttpClient2 c, String aURL, String userName, String password, String loginLATService) {
        String failureDetail = null;
        String logoffUrl = null;

        int messageCode = 0;

        // A null redirect URL fails at once without any request.
        if (aURL == null) {
            messageCode = 9015296;
            failureDetail = "AAA_AUTH||" + "Redirect url is null";
        } else {
            Map params = new HashMap();
            params.put("UserName", userName);
            params.put("Password", password);
            params.put("Login_LAT_Service", loginLATService);
            params.put("button", "Login");
            params.put("FNAME", "0");
            // Fixed form values sent with the credentials in step 2.
            params.put("OriginatingServer", "http://www.baidu.com");

            StepResult r1st = sendStep(c, aURL, null, 1);
            if (r1st.result == 0) {
                // The login URL from step 1's detailMessage is step 2's target.
                StepResult r2nd = sendStep(c, r1st.detailMessage, params, 2);
                if (r2nd.result == 0) {
                    // authentication successful.
                    messageCode = r2nd.messageCode;
                    logoffUrl = r2nd.detailMessage;
                } else {
                    messageCode = r2nd.messageCode;
                    failureDetail = r2nd.detailMessage;
                }
            } else {
                messageCode = r1st.messageCode;
                failureDetail = r1st.detailMessage;
            }
        }

        JSONObject jo = new JSONObject();
        try {
            // Failure is marked by a non-null detail; logoffURL is added only on success when the
            // server supplied one.
            if (failureDetail != null) {
                jo.put("Result", -1);
                jo.put("MessageCode", messageCode);
                jo.put("DetailMessage", "AAA_AUTH||" + failureDetail);
            } else {

                jo.put("Result", 0);
                jo.put("MessageCode", messageCode);
                jo.put("DetailMessage", "AAA_AUTH||" + "Authenticaiton Successful");
                if (logoffUrl != null) {
                    jo.put("logoffURL", logoffUrl);
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the partly filled object is still returned.
            e.printStackTrace();
        }


        return jo.toString();
    }

    /**
     * Result stays -1 unless step 5 succeeds; a null URL gives MessageCode 0 and sends no request.
     */
    public String logoff(HttpClient2 c, String logoffURL) {
        int finalResult = -1;

        StepResult sr = null;
        int messageCode = 0;
        String detailMessage = "AAA_LOGOFF||" + "Successful";

        if (logoffURL == null) {
            detailMessage = "AAA_LOGOFF||" + "logoff url is null";
        } else {
            sr = sendStep(c, logoffURL, null, 5);
            // On success the default detail is kept and sendStep's response code text is dropped.
            if (sr.result == 0) {
                finalResult = 0;
                messageCode = sr.messageCode;
            } else {
                finalResult = -1;
                messageCode = sr.messageCode;
                detailMessage = "AAA_LOGOFF||" + sr.detailMessage;
            }
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("Result", finalResult);
            jo.put("MessageCode", messageCode);
            jo.put("DetailMessage", detailMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
