/*
 * Starts the replacement server, plants a GPS fix and a geocoder answer, and confirms the
 * server-settings screen with the server's four base URLs. It then builds MainActivity from the
 * intent that screen started, waits for the weather text and the grid to fill, and prints the
 * visible view tree. print walks that tree depth-first, prints text and resource-named views, and
 * expands GridView items through the grid's adapter. The server is stopped in finally, even when a
 * step fails.
 */
package cn.com.evsaria.yun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.evsaria.yun.net.TestBackend;
import cn.com.evsaria.yun.personal.IPSettingActivity;
import cn.com.evsaria.yun.testing.ShadowFixedGeocoder;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/**
 * Runs the program (not part of the test suite; README: mvn -q test -Dtest=RunApp): starts the
 * replacement server, enters its four addresses on the server-settings screen and confirms, launches
 * the launcher activity it starts under Robolectric and prints what the screen shows. The device
 * stands in Liuzhou (a GPS fix through Robolectric's location and geocoder shadows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFixedGeocoder.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from the system property server.port, or 0 when it is unset.
        ReplacementServer server = new ReplacementServer(Integer.getInteger("server.port", 0)).start();
        try {
            Location gps = new Location(LocationManager.GPS_PROVIDER);
            gps.setLatitude(24.309);
            gps.setLongitude(109.401);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
            Address place = new Address(Locale.CHINA);
            place.setLocality("柳州市");
            place.setSubLocality("城中区");
            // A static field on the shadow, so it must be set before any activity asks the
            // geocoder.
            ShadowFixedGeocoder.addresses = Collections.singletonList(place);

            IPSettingActivity ip = Robolectric.buildActivity(IPSettingActivity.class).setup().get();
            ((TextView) ip.findViewById(R.id.et_appserver)).setText(server.base("index"));
            ((TextView) ip.findViewById(R.id.et_wsbs)).setText(server.base("wsbs"));
            ((TextView) ip.findViewById(R.id.et_push)).setText(server.base("push"));
            ((TextView) ip.findViewById(R.id.et_yun)).setText(server.base("yun"));
            ip.findViewById(R.id.btn_confirm).performClick();
            Intent launch = shadowOf(ip).getNextStartedActivity();
            System.out.println("server " + server.base("") + "; settings confirmed, starting " + launch.getComponent().getClassName());

            // The activity is built from the intent that the settings screen started, so its
            // extras carry over.
            Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            final TextView weather = (TextView) main.findViewById(R.id.tv_weather);
            final GridView grid = (GridView) main.findViewById(R.id.grid_container);
            // Waits until the weather text is non-empty and the grid's adapter has at least one
            // item, both filled from server data.
            TestBackend.await(() -> weather.length() > 0 && grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
            // Any activity started over the launcher, such as the guide, is printed.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                System.out.println("on top: " + next.getComponent().getClassName());
            }
            System.out.println("---- " + main.getClass().getSimpleName() + " ----");
            print(main.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    /** The visible views that show something, indented by depth. */
    private static void print(View v, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = v.getClass().getSimpleName();
        // Only IDs whose top byte is 0x7f, the app package's resource range, get an entry name;
        // framework IDs are left unnamed.
        if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
            line += " #" + v.getResources().getResourceEntryName(v.getId());
        }
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            line += " \"" + ((TextView) v).getText() + "\"";
        }
        if (v instanceof android.support.v4.view.ViewPager) {
            line += " (" + ((android.support.v4.view.ViewPager) v).getAdapter().getCount() + " pages)";
        }
        // Children of a view that is not printed keep the parent's indent, so the depth shown
        // counts printed views only.
        boolean shows = v instanceof TextView || line.contains("#");
        if (shows) {
            System.out.println(indent + line);
        }
        // Grid items are built from the adapter with a null convertView, so every item prints,
        // with its index, whether or not it is laid out.
        if (v instanceof GridView) {
            GridView g = (GridView) v;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                print(g.getAdapter().getView(i, null, g), indent + "  [" + i + "] ");
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), shows ? indent + "  " : indent);
            }
        }
    }
}
