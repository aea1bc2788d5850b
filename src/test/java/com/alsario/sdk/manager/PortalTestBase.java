package com.alsario.sdk.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alsario.sdk.http.ApiConfig;
import com.alsario.sdk.manager.auth.PortalAuthManager;
import com.alsario.sdk.util.DeviceInfo;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.portal.PortalServer;

/** Starts the replacement portal (free port + port 80) and points the SDK at it: settings, DHCP gateway, MAC. */
@Config(application = Application.class) // the SDK needs no app Application
public abstract class PortalTestBase {
    static final String PHONE = "13800000000", MAC = "02:11:22:33:44:55";
    PortalServer server;
    Context context;

    @Before
    public void startPortal() throws Exception {
        for (long end = System.currentTimeMillis() + 120000; server == null;) {
            try {
                server = new PortalServer(0, 80);
            } catch (BindException busy) { // port 80 held by another build on this machine: wait for it
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
        ApiConfig.URL = server.base() + "/request";
        SDKConfig.portalUrl = server.base();
        SDKManager.SDK_setDebugMode(true);
        Application app = RuntimeEnvironment.getApplication();
        context = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(MAC);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // the SDK's singletons keep the first test's Context (and so its WifiManager)
        for (Class<?> c : new Class<?>[] {DeviceInfo.class, PortalAuthManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void stopPortal() {
        server.stop();
    }

    /** Runs the action as the app does and returns the answer handed to the main thread. */
    JSONObject run(SDKManagerAction action, String... params) throws Exception {
        final SDKManagerAction[] got = new SDKManagerAction[1];
        final String[] result = new String[1];
        new SDKManager(context, (a, r) -> {
            got[0] = a;
            result[0] = r;
        }).excuteAction(action, params);
        idleUntil(() -> got[0] != null);
        assertTrue(action + " answered", got[0] == action);
        return new JSONObject(result[0]);
    }

    /** Runs the main looper until done holds, for at most 60 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** SMS code requested and confirmed: the phone is verified. */
    void verifyPhone() throws Exception {
        run(SDKManagerAction.SDK_GET_IDENTIFY_CODE, PHONE);
        run(SDKManagerAction.SDK_VERIFY_IDENTIFY_CODE, PHONE, server.state.code(PHONE, MAC));
    }
}
