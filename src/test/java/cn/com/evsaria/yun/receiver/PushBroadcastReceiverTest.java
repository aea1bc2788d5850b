/*
 * Tests push registration through broadcasts to PushBroadcastReceiver. setUp starts the
 * replacement server, turns push on and stores an account. Each test sends a filter action, then
 * compares PushUtil.hasBind with the binds the server records under each device id.
 */
package cn.com.evsaria.yun.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.util.PushUtil;
import cn.com.evsaria.yun.util.SharedKit;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

/** Push registration through the manifest receiver, the push stand-in and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {
    private Application app;
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        SharedKit.setPush(app, true);
        SharedKit.setAccount(app, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startBindsTheDeviceAndStopUnbinds() throws Exception {
        app.sendBroadcast(new Intent(PushBroadcastReceiver.PUSH_START_FILTER));
        // Binding waits on the server's reply. The device id it used is then read from SharedKit
        // to find the server's record.
        TestBackend.await(() -> PushUtil.hasBind(app));
        String devId = SharedKit.getPushDevId(app);
        Map<String, String> bound = server.state().pushBinds.get(devId);
        assertEquals("13800000001", bound.get("account"));
        assertEquals(Build.MODEL, bound.get("model"));
        assertEquals("android" + Build.VERSION.SDK_INT, bound.get("os"));

        app.sendBroadcast(new Intent(PushBroadcastReceiver.PUSH_STOP_FILTER));
        // Unbinding is checked after only idling the main looper, without waiting for the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushUtil.hasBind(app));
    }

    @Test
    public void refusedBindDoesNotCountAsBound() throws Exception {
        SharedKit.setPushDevId(app, ""); // the server refuses a bind without a device id
        app.sendBroadcast(new Intent(PushBroadcastReceiver.PUSH_BIND_FILTER));
        // hasBind is false both before and after a refused bind. The wait therefore watches for
        // the pushBind key, which appears in the "statse" preferences once the reply arrives.
        TestBackend.await(() -> app.getSharedPreferences("statse", 0).contains("pushBind")); // the reply
        assertFalse(PushUtil.hasBind(app));
        assertTrue(server.state().pushBinds.isEmpty());
    }
}
