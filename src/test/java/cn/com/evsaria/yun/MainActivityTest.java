/*
 * Launches the yun app's MainActivity under Robolectric against a replacement server that
 * TestBackend starts for each test. setUp clears the first-launch flag and stamps the update time
 * with now, so a plain launch shows neither the guide nor an update dialog; tests that need those
 * reset the flags first. launch builds the activity and drains the main looper so posted work
 * finishes. The tests cover the tab bar and its kept fragments, the first-launch guide, the centre
 * "status" panel with back presses and activity results, the update dialog's two buttons, and the
 * Wi‑Fi service start.
 */
package cn.com.evsaria.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import static android.content.Context.CONNECTIVITY_SERVICE;
import static android.content.Context.WIFI_SERVICE;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.evsaria.yun.alsario.AlsaRioActivity;
import cn.com.evsaria.yun.home.HomeFragment;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.personal.AuthActivity;
import cn.com.evsaria.yun.personal.LoginFragment;
import cn.com.evsaria.yun.personal.PersonCenterFragment;
import cn.com.evsaria.yun.publicserve.PublicServeFragment;
import cn.com.evsaria.yun.util.SharedKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The launcher as the app starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        SharedKit.setFirst(app, false);
        // A recent update time suppresses the update check; the update test sets it to 0 to force
        // the dialog.
        SharedKit.setUpdateTime(app, System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The centre panel is the fragment tagged "status"; this returns null while the panel is
     * closed.
     */
    private static Fragment panel(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("status");
    }

    @Test
    public void opensOnHomeAndTabsKeepTheirFragments() throws Exception {
        MainActivity a = launch();
        RadioGroup bar = (RadioGroup) a.findViewById(R.id.tabbar);
        // The third slot has an empty label and is disabled, since it sits under the centre
        // button.
        String[] names = {"首页", "公共", "", "政务", "资讯"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((RadioButton) bar.getChildAt(i)).getText().toString());
        }
        assertFalse(bar.getChildAt(2).isEnabled());
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("首页");
        assertTrue(home instanceof HomeFragment && home.isVisible());

        bar.getChildAt(1).performClick();
        idle();
        Fragment pub = a.getSupportFragmentManager().findFragmentByTag("公共");
        assertTrue(pub instanceof PublicServeFragment && pub.isVisible());
        assertTrue(home.isHidden());

        bar.getChildAt(0).performClick();
        idle();
        // Going back to the first tab returns the same HomeFragment instance, so tabs hide their
        // fragments and never replace them.
        assertSame(home, a.getSupportFragmentManager().findFragmentByTag("首页"));
        assertTrue(home.isVisible() && pub.isHidden());

        View hint = a.findViewById(R.id.tv_hint); // the start hint fades out 5 s after start
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Each poll advances the main looper clock by 100 ms, so the 5 s fade completes within the
        // await.
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return hint.getVisibility() == View.GONE;
        });
    }

    @Test
    public void firstLaunchShowsTheGuideOnceAndItsLastPageOpensFreeWifi() {
        SharedKit.setFirst(app, true);
        Intent guide = shadowOf(launch()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // launch clears the first-launch flag, so the second launch starts nothing.
        assertNull(shadowOf(launch()).getNextStartedActivity()); // not on the next launch

        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // The enter button is used on the last of the 4 pages, index 3.
        pager.setCurrentItem(3);
        idle();
        g.findViewById(R.id.btn_enter).performClick();
        Intent wifi = shadowOf(g).getNextStartedActivity();
        assertEquals(AlsaRioActivity.class.getName(), wifi.getComponent().getClassName());
        assertTrue(wifi.getBooleanExtra("isGuide", false));
        assertTrue(g.isFinishing());
    }

    @Test
    public void centreButtonPanelsBackAndResults() {
        MainActivity a = launch();
        a.findViewById(R.id.btn_status).performClick();
        idle();
        assertTrue(panel(a) instanceof LoginFragment);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null)); // closes the panel
        idle();
        assertNull(panel(a));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press on an empty screen only shows the toast; the second returns false so the
        // system handles back.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, null)); // second press within 2 s: to back

        SharedKit.setLogin(a, true);
        a.findViewById(R.id.btn_status).performClick();
        idle();
        assertTrue(panel(a) instanceof PersonCenterFragment);
        Intent account = new Intent(a, cn.com.evsaria.yun.personal.AccountDetailActivity.class);
        // startForResult supplies the recorded intent, so receiveResult can route result 21 back
        // to request 20.
        shadowOf(a).receiveResult(startForResult(a, account, 20), 21, null); // logged out
        idle();
        assertNull(panel(a));

        a.findViewById(R.id.btn_status).performClick();
        idle();
        shadowOf(a).receiveResult(startForResult(a, account, 20), 17, null); // password changed
        idle();
        assertTrue(panel(a) instanceof PersonCenterFragment);
        // A result that keeps the person panel must not leave a second "status" fragment behind.
        assertEquals(1, countPanels(a));

        // real-name auth done: logged out, the login panel replaces the person panel and works
        panel(a).getView().findViewById(R.id.layout_auth).performClick();
        Intent auth = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        SharedKit.setLogin(a, false);
        // Login is cleared before result 36 is delivered, so the panel switches to LoginFragment.
        shadowOf(a).receiveResult(auth, 36, null);
        idle();
        assertTrue(panel(a) instanceof LoginFragment);
        assertEquals(1, countPanels(a));
        panel(a).getView().findViewById(R.id.btn_status).performClick(); // its close button
        idle();
        assertNull(panel(a));
    }

    /**
     * Starting through the activity records the request code on its shadow, and receiveResult
     * later needs this exact recorded intent.
     */
    private static Intent startForResult(MainActivity a, Intent i, int request) {
        a.startActivityForResult(i, request);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * Counts every fragment tagged "status". getFragments can hold null entries, hence the null
     * check.
     */
    private static int countPanels(MainActivity a) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && "status".equals(f.getTag())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void updateDialogOpensTheDownloadOrStopsRemindingThatVersion() throws Exception {
        // An update time of 0 forces the check on launch, and the dialog arrives asynchronously.
        SharedKit.setUpdateTime(app, 0);
        MainActivity a = launch();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The download URL is the server's yun base plus /files/yun-1.1.apk. Pressing the positive
        // button also stamps the update time with now.
        assertEquals(server.base("yun") + "/files/yun-1.1.apk", web.getStringExtra("url"));
        assertTrue(System.currentTimeMillis() - SharedKit.getUpdateTime(app) < 60000);

        SharedKit.setUpdateTime(app, 0);
        // Clears the earlier dialog so that await sees only the one from this launch.
        ShadowAlertDialog.reset();
        launch();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button turns off reminders for "ver1.1".
        assertFalse(SharedKit.isUpdateRemind(app, "ver1.1"));

        SharedKit.setUpdateTime(app, 0);
        ShadowAlertDialog.reset();
        launch();
        // With no dialog expected, there is nothing to await, so a fixed wait and an idle give the
        // check time to finish.
        Thread.sleep(500);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // reminder off for 1.1
    }


    @Test
    public void onAFreeWifiNetworkTheWifiServiceStarts() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE);
        // Reports a connected Wi‑Fi network as the active one; with the SSID set below, the launch
        // must start AlsaRioService.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("alsario-U");
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(WIFI_SERVICE)).setConnectionInfo(info);
        launch();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(cn.com.evsaria.yun.alsario.AlsaRioService.class.getName(), service.getComponent().getClassName());
    }
}
