/*
 * Exercises the Home tab inside MainActivity against the local server started by TestBackend, with
 * a preset GPS fix and a geocoder shadow that returns preset addresses. setUp writes the stored
 * flags and the location, then starts MainActivity and waits until the weather, the module grid
 * and the three ad pages have all loaded. Each test then reads or taps views and uses next() to
 * see which activity a tap started. The server's state is reachable through state(), so a test can
 * rewrite its data before a refresh or stop it to force failures; tearDown stops it after every
 * test.
 */
package cn.com.evsaria.yun.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.evsaria.yun.MainActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.government.ApproveGuideActivity;
import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.personal.AuthActivity;
import cn.com.evsaria.yun.personal.LoginFragment;
import cn.com.evsaria.yun.personal.SettingActivity;
import cn.com.evsaria.yun.testing.ShadowFixedGeocoder;
import cn.com.evsaria.yun.util.SharedKit;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/** The Home tab as MainActivity opens it, against the replacement server and the location stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFixedGeocoder.class)
public class HomeFragmentTest {
    private Application app;
    private ReplacementServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        // These preferences are written before MainActivity is built, so they are already in place
        // when it starts.
        SharedKit.setFirst(app, false);
        SharedKit.setUpdateTime(app, System.currentTimeMillis());
        // This last known fix together with the single preset address makes the place line read
        // 柳州市城中区, as the first test asserts.
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(24.309);
        gps.setLongitude(109.401);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Address a = new Address(Locale.CHINA);
        a.setLocality("柳州市");
        a.setSubLocality("城中区");
        ShadowFixedGeocoder.addresses = Collections.singletonList(a);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on all three conditions means every test begins with weather text, a non-empty
        // grid and exactly three ad pages shown.
        TestBackend.await(() -> text(R.id.tv_weather).length() > 0 && grid().getAdapter().getCount() > 0
                && pager().getAdapter().getCount() == 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.grid_container);
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    /**
     * Idling first runs any posted click handling, so the intent returned, or null, reflects the
     * tap just made.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "h800dp") // the home content is no taller than the screen
    public void showsAdsGridPlaceAndWeatherAndRefreshes() throws Exception {
        // One dot is drawn per ad page, so three pages give three dots.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.layout_dots)).getChildCount());
        // The grid fills rows of four, as the offline test also shows with 1 module padded to 4,
        // so 5 modules round up to 8 cells.
        assertEquals(8, grid().getAdapter().getCount()); // 5 shown modules + 3 blanks
        // a cell view recycled for another module shows that module, and a blank shows nothing
        View cell = grid().getAdapter().getView(0, null, grid());
        assertEquals("违章查询", ((TextView) grid().getAdapter().getView(1, cell, grid()).findViewById(R.id.app_title)).getText().toString());
        assertEquals("", ((TextView) grid().getAdapter().getView(7, cell, grid()).findViewById(R.id.app_title)).getText().toString());
        assertEquals("柳州市城中区", text(R.id.tv_location));
        assertEquals("天气： 多云 东南风3级 24~31℃", text(R.id.tv_weather));

        // pull to refresh, now in a county-level city: its name is shown once
        com.google.gson.JsonArray places = server.state().list("places");
        // The server list is edited in place, so the next refresh receives the changed places.
        com.google.gson.JsonObject town = places.get(0).getAsJsonObject().deepCopy();
        // With the city emptied, only the district is left, so the expected place text is 合山市
        // alone rather than a city followed by a district.
        town.addProperty("city", "");
        town.addProperty("district", "合山市");
        // Removing every entry and then adding the copy leaves exactly one place, so the refresh
        // cannot pick up the old one.
        while (places.size() > 0) {
            places.remove(0);
        }
        places.add(town);
        // a downward pull that starts on the service grid
        View root = main.findViewById(R.id.refresh_root);
        // Touch coordinates are relative to refresh_root, so the grid's window position minus the
        // root's, plus 20 px, lands just inside the grid's top-left corner.
        int[] at = new int[2], gridAt = new int[2];
        root.getLocationInWindow(at);
        grid().getLocationInWindow(gridAt);
        float x = gridAt[0] - at[0] + 20, y = gridAt[1] - at[1] + 20;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each 40 px lower, drag 400 px down over 200 ms; the ACTION_UP at
        // t+220 ends the pull at y+400.
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 400, 0));
        // The place line switches to the locating text as soon as the pull starts a refresh,
        // before any reply arrives.
        assertEquals("正在定位...", text(R.id.tv_location));
        TestBackend.await(() -> text(R.id.tv_weather).length() > 0);
        assertEquals("合山市", text(R.id.tv_location));
    }

    @Test
    public void tapsOpenAdsModulesNewsAndSettings() {
        ((ViewGroup) pager()).getChildAt(0).performClick(); // ad 1 links to a page
        // The first pager child is ad 1, and its link reaches the opened screen as the url extra.
        assertEquals(server.base("yun") + "/files/ad1.html", next().getStringExtra("url"));

        GridView g = grid();
        g.performItemClick(null, 0, 0); // web module, open to all
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.base("yun") + "/files/bus.html", web.getStringExtra("url"));
        assertEquals("公交查询", web.getStringExtra("location"));
        g.performItemClick(null, 3, 3); // native://approveGuide
        assertEquals(ApproveGuideActivity.class.getName(), next().getComponent().getClassName());

        g.performItemClick(null, 1, 1); // needs login: the login panel opens
        shadowOf(Looper.getMainLooper()).idle();
        // The login panel is the fragment tagged status, the same tag a later test waits on for
        // PersonCenterFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("status") instanceof LoginFragment);

        // Being logged in is not enough for module 2: it still routes to AuthActivity until the
        // verify flag is set below.
        SharedKit.setLogin(app, true);
        g.performItemClick(null, 2, 2); // needs real-name auth too
        assertEquals(AuthActivity.class.getName(), next().getComponent().getClassName());
        SharedKit.setLZVerifyFlag(app, true);
        SharedKit.setUUID(app, "u-1");
        SharedKit.setUserPhone(app, "13800000001");
        // Once verified, the module URL carries the stored uuid and phone as query parameters, u-1
        // and 13800000001 here.
        g.performItemClick(null, 2, 2);
        assertEquals(server.base("yun") + "/files/social.html?uuid=u-1&phone=13800000001",
                next().getStringExtra("url"));

        // The notice button opens a web screen titled 通知公告 with the news flag set to true.
        main.findViewById(R.id.btn_notice).performClick();
        Intent news = next();
        assertEquals("通知公告", news.getStringExtra("location"));
        assertTrue(news.getBooleanExtra("news", false));
        main.findViewById(R.id.home_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void withoutTheServerTheLocalGridAndPlaceholderAdShow() throws Exception {
        pager().setCurrentItem(1, true); // the carousel moved on when the refresh fails
        shadowOf(Looper.getMainLooper()).idle();
        // With the server stopped before the refresh, every request fails, so the fragment must
        // fall back to the local modules and a placeholder ad.
        server.stop();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
        // onRefresh is called directly, with null, since no pull gesture is involved here.
        home.onRefresh(null);
        // The failed refresh leaves a 4-cell grid, one local module padded to a row, and a place
        // line starting with 无法.
        TestBackend.await(() -> grid().getAdapter().getCount() == 4 && text(R.id.tv_location).startsWith("无法"));
        assertEquals("网络异常，请检查您的网络设置", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager().getAdapter().getCount()); // the placeholder ad
        // A single placeholder page gets no dots, whereas three ads gave three.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.layout_dots)).getChildCount());
        // the local modules are padded once, to a full row, leaving the caller's list as it was
        java.util.List<cn.com.evsaria.yun.module.Module> local = cn.com.evsaria.yun.module.ModuleConfig.getInstance().getNativeModules();
        // A second adapter over the same list shows that the padding happens inside the adapter: 1
        // module becomes 4 cells while the list itself keeps 1 entry.
        assertEquals(4, new cn.com.evsaria.yun.adapter.AppGridViewAdapter(app, local).getCount());
        assertEquals(1, local.size());
        // a blank's view recycled for the WiFi module is enabled again
        View wifi = grid().getAdapter().getView(0, grid().getAdapter().getView(3, null, grid()), grid());
        assertTrue(wifi.findViewById(R.id.btn_app).isEnabled());
        assertEquals("免费wifi", ((TextView) wifi.findViewById(R.id.btn_app)).getText().toString());
        wifi.findViewById(R.id.btn_app).performClick();
        assertEquals(cn.com.evsaria.yun.alsario.AlsaRioActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void repliesAfterTheHomeTabIsGoneAreDropped() throws Exception {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
        home.onRefresh(null);
        main.getSupportFragmentManager().beginTransaction().remove(home).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // Idles the main looper every 10 ms for 1.5 s so that replies to the refresh started
        // before the removal are delivered to the detached fragment; any exception they throw
        // fails the test.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle(); // the ad and module replies arrive with no screen
        // getActivity is null after the removal, so those replies were handled with the fragment
        // detached.
        assertTrue(home.getActivity() == null);
    }

    @Test
    public void afterAModuleAskedForLoginTheCentreButtonStillOpensThePersonCentre() throws Exception {
        grid().performItemClick(null, 1, 1); // needs login: the panel opens, then Back closes it
        shadowOf(Looper.getMainLooper()).idle();
        // Back goes through MainActivity's key handling and dismisses the login panel, as a user's
        // key press would.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = main.getSupportFragmentManager().findFragmentByTag("status").getView();
        ((TextView) login.findViewById(R.id.edt_loginuser)).setText("13800000001");
        ((TextView) login.findViewById(R.id.edt_loginpassword)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login replaces the status fragment with PersonCenterFragment, so waiting on
        // that means the server's reply has been handled.
        TestBackend.await(() -> main.getSupportFragmentManager().findFragmentByTag("status")
                instanceof cn.com.evsaria.yun.personal.PersonCenterFragment);
        // next() returns null, so the module that first asked for login was not started after the
        // login.
        assertEquals(null, next()); // the module is not reopened
    }
}
