/*
 * Drives SDKManager actions end to end against the local portal server from PortalTestBase. Each
 * test first seeds the server's state with hotspots, auth types and flags, then checks both the
 * JSON answer and what the server recorded: issued codes, online phones and crash reports. Most
 * calls go through run(action, args...), whose answer gives Result (0 on success and -1 on
 * failure, as these asserts read them), MessageCode and DetailMessage. A few tests build an
 * SDKManager, AuthRequest or UploadCrashTask directly, or repoint ApiConfig.URL or the default
 * uncaught-exception handler.
 */
package com.alsario.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alsario.sdk.crashcaught.AppExceptionHandler;
import com.alsario.sdk.crashcaught.CrashInfo;
import com.alsario.sdk.crashcaught.UploadCrashTask;
import com.alsario.sdk.http.ApiConfig;
import com.alsario.sdk.http.HttpClient2;
import com.alsario.sdk.manager.auth.AuthRequest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest extends PortalTestBase {

    @Test
    public void identifyCodeIsSentAfterPortalDetection() throws Exception {
        // The portal server keeps each issued code by phone and MAC, so the test reads the code
        // there rather than from the answer.
        server.state.hotspot("hs-ap", "AP_AUTH");
        JSONObject r = run(SDKManagerAction.SDK_GET_IDENTIFY_CODE, PHONE);
        // The whole answer is the failure message, so a wrong Result shows what the SDK replied.
        assertEquals(r.toString(), 0, r.getInt("Result"));
        assertTrue(server.state.code(PHONE, MAC).matches("\\d{6}"));
    }

    @Test
    public void verifyIdentifyCodeRejectsWrongCodeAndAcceptsTheSentOne() throws Exception {
        server.state.hotspot("hs-ap", "AP_AUTH");
        run(SDKManagerAction.SDK_GET_IDENTIFY_CODE, PHONE);
        String code = server.state.code(PHONE, MAC);
        // Picks a code sure to differ from the sent one: a sent 000000 gets 111111, and any other
        // code gets 000000.
        JSONObject wrong = run(SDKManagerAction.SDK_VERIFY_IDENTIFY_CODE, PHONE, code.equals("000000") ? "111111" : "000000");
        assertEquals(-1, wrong.getInt("Result"));
        // The three parts share no bits, so the OR equals their sum: 8585216 + 16384 + 1002 =
        // 8602602.
        assertEquals(8585216 | 16384 | 1002, wrong.getInt("MessageCode"));
        // The right code still succeeds after a wrong try, so one mismatch does not use up the
        // code.
        assertEquals(0, run(SDKManagerAction.SDK_VERIFY_IDENTIFY_CODE, PHONE, code).getInt("Result"));
    }

    @Test
    public void authenFailsForUnverifiedPhoneAndUnknownAuthType() throws Exception {
        server.state.hotspot("hs-x", "FOO_AUTH");
        // Runs before verifyPhone, so the failure comes from the token step, as the TOKEN|| prefix
        // shows.
        JSONObject r = run(SDKManagerAction.SDK_AUTHEN, PHONE, "1.0");
        assertEquals(-1, r.getInt("Result"));
        assertTrue(r.getString("DetailMessage").startsWith("TOKEN||"));
        verifyPhone();
        // The same call after verification gets past the token step and now fails on the unknown
        // type, which the detail names.
        r = run(SDKManagerAction.SDK_AUTHEN, PHONE, "1.0");
        assertEquals(-1, r.getInt("Result"));
        assertTrue(r.getString("DetailMessage").contains("FOO_AUTH"));
        assertFalse(server.state.online(PHONE));
    }

    @Test
    public void aThirdPlatformAnswerWithoutATokenStillTakesTheOnlineStep() throws Exception {
        server.state.hotspot("hs-third", "THIRD_AUTH");
        // Makes the third-platform reply carry no token; the call must still bring the phone
        // online.
        server.state.thirdWithoutToken = true;
        verifyPhone();
        JSONObject r = run(SDKManagerAction.SDK_AUTHEN, PHONE, "1.0");
        assertEquals(r.toString(), 0, r.getInt("Result"));
        assertTrue(server.state.online(PHONE));
    }

    @Test
    public void wisprGatewayRefusesAWrongToken() throws Exception {
        server.state.hotspot("hs-aaa", "AAA_AUTH");
        verifyPhone();
        // Built directly so that a made-up token reaches the gateway, without the SDKManager path
        // supplying its own.
        AuthRequest aaa = new AuthRequest(HttpClient2.getInstance(context));
        JSONObject r = new JSONObject(aaa.authenticate(server.base() + "/portal?dev_id=hs-aaa",
                aaa.buildAuthParams(PHONE, "not-a-token")));
        assertEquals(-1, r.getInt("Result"));
        // 100 is 0x64 and the low byte of 0x8b9200 is zero, so the expected code is 0x8b9264.
        assertEquals(0x8b9200 | 100, r.getInt("MessageCode")); // WISPr 100: login failed
        assertFalse(server.state.online(PHONE));
    }

    @Test
    public void logoffOfUnknownTokenOrTypeFails() throws Exception {
        server.state.hotspot("hs-ap", "AP_AUTH");
        // The host in the portal URL carries no port; the server's port is given only as gw_port.
        String portal = "http://127.0.0.1/portal?gw_port=" + server.port() + "&dev_id=hs-ap";
        // The server does not know the token bad, so even the known type fails; the second call
        // has an unknown type as well.
        assertEquals(-1, run(SDKManagerAction.SDK_LOGOFF, PHONE, "AP_AUTH", "", "bad", "", "", "", portal).getInt("Result"));
        assertEquals(-1, run(SDKManagerAction.SDK_LOGOFF, PHONE, "FOO_AUTH", "", "bad", "", "", "", portal).getInt("Result"));
    }

    @Test
    public void ssidListAndDebugMode() throws Exception {
        server.state.hotspot("hs-1", "AP_AUTH");
        server.state.hotspot("hs-2", "AC_AUTH");
        JSONObject r = run(SDKManagerAction.SDK_GET_SSIDLIST);
        assertEquals(0, r.getInt("Result"));
        // Each SSID is the hotspot id with the alsario- prefix, in the order the hotspots were
        // added.
        assertEquals("[\"alsario-hs-1\",\"alsario-hs-2\"]", r.getJSONObject("data").getJSONArray("ssid_list").toString());
        assertEquals("SSIDLIST||Successful", r.getString("DetailMessage"));
        // With debug mode off, answers lose DetailMessage; the next two calls show this for a
        // success and for a failure.
        SDKManager.SDK_setDebugMode(false);
        r = run(SDKManagerAction.SDK_GET_SSIDLIST);
        assertEquals(0, r.getInt("Result"));
        assertFalse(r.has("DetailMessage"));
        ApiConfig.URL = "http://127.0.0.1:1/request"; // nothing listens: a failure, still without DetailMessage
        r = run(SDKManagerAction.SDK_GET_SSIDLIST);
        assertEquals(-1, r.getInt("Result"));
        assertFalse(r.has("DetailMessage"));
    }

    @Test
    public void crashReportReachesThePortalWithNoFileWritten() throws Exception {
        // Storage is mounted, so a crash file could be written; the last assertion shows that none
        // is.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashInfo info = new CrashInfo("testClient");
        info.captureException(new IllegalStateException("boom", new IOException("disk")));
        // MIN_VALUE marks that the callback has not run yet; any code it passes replaces it.
        int[] code = {Integer.MIN_VALUE};
        // as AppExceptionHandler.reportCrash starts it, with a callback to see the answer
        new UploadCrashTask(info, UploadCrashTask.buildPayload(info.appId, info.osType, info.osVersion, info.manufacturer,
                info.date, info.time, info.exceptionType, info.exceptionMessage), c -> code[0] = c).execute();
        idleUntil(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        assertEquals(1, server.state.crashes.size());
        assertEquals("testClient", server.state.crashes.get(0).get("app_id"));
        // The report carries the cause's type and message, not those of the outer
        // IllegalStateException.
        assertEquals("java.io.IOException: disk", server.state.crashes.get(0).get("exception_type"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VendorSdk/Client/Exception").exists());
    }

    @Test
    public void twoActionsOnOneManagerAnswerEachItsOwn() throws Exception {
        server.state.hotspot("hs-ap", "AP_AUTH");
        List<SDKManagerAction> got = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        // The callback records each action with its raw answer, letting the test match answers to
        // actions.
        SDKManager sdk = new SDKManager(context, (a, r) -> {
            got.add(a);
            answers.add(r);
        });
        sdk.excuteAction(SDKManagerAction.SDK_GET_SSIDLIST);
        sdk.excuteAction(SDKManagerAction.SDK_GET_IDENTIFY_CODE, PHONE);
        idleUntil(() -> got.size() == 2);
        // Answers arrive in the order the actions were started.
        assertEquals(List.of(SDKManagerAction.SDK_GET_SSIDLIST, SDKManagerAction.SDK_GET_IDENTIFY_CODE), got);
        assertTrue(new JSONObject(answers.get(0)).getJSONObject("data").has("ssid_list"));
        assertTrue(server.state.code(PHONE, MAC) != null);
    }

    @Test
    public void anAnswerWithoutAResultCodeIsAFailure() throws Exception {
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", x -> {
            // Length 2 is the byte count of {}, the body written below.
            x.sendResponseHeaders(200, 2);
            try (OutputStream out = x.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        bare.start();
        try {
            String at = "http://127.0.0.1:" + bare.getAddress().getPort();
            ApiConfig.URL = at + "/bare"; // neither the body nor a header carries Result-Code
            // An empty JSON object with no Result-Code header must count as a failure.
            assertEquals(-1, run(SDKManagerAction.SDK_GET_SSIDLIST).getInt("Result"));
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void anUncaughtCrashIsReportedBeforeThePreviousHandlerRuns() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        int[] reported = {-1};
        // Records how many crashes the server held when this handler ran; -1 stays if it never
        // runs.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reported[0] = server.state.crashes.size());
        try {
            // init runs after the handler above is installed; the first assertion expects
            // uncaughtException to reach that handler with the report already stored.
            AppExceptionHandler.getInstance().init(context);
            AppExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertEquals("the report is in when the platform's handler ends the process", 1, reported[0]);
            assertEquals("a crash with no cause is reported by its own type",
                    "java.lang.IllegalStateException: boom", server.state.crashes.get(0).get("exception_type"));
        } finally {
            // Puts back the handler found before, so later tests see the usual one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
