/*
 * Parameterized over the portal's auth types, with THIRD_AUTH run twice: its online URL is sent
 * once by POST and once by GET. Each case sets up a hotspot of that type in the shared server
 * state, verifies the phone by SMS code, and runs SDK_AUTHEN through the base class helper. The
 * tests check the returned data fields, that a repeat login succeeds, and that logoff works once
 * and then fails.
 */
package com.alsario.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** SDK_AUTHEN and SDK_LOGOFF for each auth type the portal hands out (THIRD_AUTH with a POSTed and a GET online URL). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AuthTypesTest extends PortalTestBase {
    private final String type;
    private final boolean onlineByGet;

    /**
     * The runner builds one instance per row of types, passing its two values here.
     */
    public AuthTypesTest(String type, boolean onlineByGet) {
        this.type = type;
        this.onlineByGet = onlineByGet;
    }

    /**
     * The name template puts both values into each test's name, so the two THIRD_AUTH rows can be
     * told apart.
     */
    @Parameters(name = "{0} get={1}")
    public static Collection<Object[]> types() {
        return Arrays.asList(new Object[][] {{"AP_AUTH", false}, {"AC_AUTH", false}, {"AAA_AUTH", false},
                {"THIRD_AUTH", false}, {"THIRD_AUTH", true}});
    }

    private JSONObject authen() throws Exception {
        // The hotspot id is derived from the type so that dev_id and the portal URL can be matched
        // against it.
        server.state.hotspot("hs-" + type, type);
        server.state.thirdOnlineByGet = onlineByGet;
        // The phone must be verified before SDK_AUTHEN.
        verifyPhone();
        JSONObject r = run(SDKManagerAction.SDK_AUTHEN, PHONE, "1.0");
        // The whole reply is the failure message, so a bad Result shows what the SDK returned.
        assertEquals(r.toString(), 0, r.getInt("Result"));
        assertTrue(server.state.online(PHONE));
        return r.getJSONObject("data");
    }

    @Test
    public void authenBringsTheDeviceOnline() throws Exception {
        JSONObject data = authen();
        assertEquals(type, data.getString("authen_type"));
        assertEquals("hs-" + type, data.getString("dev_id"));
        assertTrue(data.getString("portalUrl").contains("dev_id=hs-" + type));
        // Only AAA_AUTH returns a logoffUrl, and only THIRD_AUTH returns a thirdToken.
        assertEquals(type.equals("AAA_AUTH"), data.has("logoffUrl"));
        assertEquals(type.equals("THIRD_AUTH"), data.has("thirdToken"));
        JSONObject again = run(SDKManagerAction.SDK_AUTHEN, PHONE, "1.0");
        assertEquals(0, again.getInt("Result"));
        // Logging in while already online still returns 0, with "Already onLine" in place of a
        // portal URL.
        assertEquals("Already onLine", again.getJSONObject("data").getString("portalUrl"));
    }

    @Test
    public void logoffTakesTheDeviceOffline() throws Exception {
        JSONObject data = authen();
        // AAA_AUTH logs off through its logoffUrl, the other types through portalUrl; optString
        // gives "" for absent keys, so missing fields are passed as empty.
        String url = data.optString(type.equals("AAA_AUTH") ? "logoffUrl" : "portalUrl");
        JSONObject r = run(SDKManagerAction.SDK_LOGOFF, PHONE, type, "", data.getString("token"),
                data.optString("thirdToken"), data.optString("ac_name"), data.optString("platform_code"), url);
        assertEquals(r.toString(), 0, r.getInt("Result"));
        assertFalse(server.state.online(PHONE));
        JSONObject twice = run(SDKManagerAction.SDK_LOGOFF, PHONE, type, "", data.getString("token"),
                data.optString("thirdToken"), data.optString("ac_name"), data.optString("platform_code"), url);
        // A second logoff on a device that is already offline fails with -1, and DetailMessage
        // must not end in "Successful".
        assertEquals(twice.toString(), -1, twice.getInt("Result"));
        assertFalse("a failed logoff tells why", twice.getString("DetailMessage").endsWith("Successful"));
    }
}
