/*
 * Checks that LocationUtil passes a GPS location, with city and district filled in from a
 * Geocoder, to its BDLocationListener. It also checks that stopMonitor drops a location that is
 * still pending. The input is a shadowed last-known GPS location plus the static address list of
 * ShadowFixedGeocoder. Delivery happens only when the main looper is idled, so the start and stop
 * calls made before idling decide what arrives.
 */
package cn.com.evsaria.yun.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.com.evsaria.yun.testing.ShadowFixedGeocoder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowFixedGeocoder.class)
public class LocationUtilTest {

    @Test
    public void fixWithCityAndDistrictArrivesUntilStopped() {
        Context ctx = RuntimeEnvironment.getApplication();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(24.32);
        gps.setLongitude(109.41);
        gps.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("广西壮族自治区");
        a.setLocality("柳州市");
        a.setSubLocality("城中区");
        // The list is static and read by every Geocoder, so this one assignment sets the answer
        // for any lookup made during the test.
        ShadowFixedGeocoder.addresses = Collections.singletonList(a);

        final List<BDLocation> got = new ArrayList<BDLocation>();
        LocationUtil util = new LocationUtil(ctx);
        util.setBDLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                got.add(location);
            }
        });
        util.startMonitor();
        // Nothing is delivered until the main looper runs, so got is still empty before this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        // The location type is GPS, and city and district come from the Address locality and
        // sub-locality, not from the admin area.
        assertEquals(BDLocation.TypeGpsLocation, got.get(0).getLocType());
        assertEquals("柳州市", got.get(0).getCity());
        assertEquals("城中区", got.get(0).getDistrict());

        // stop right after a start: the pending fix is dropped; a restart delivers again
        util.stopMonitor();
        util.startMonitor();
        util.stopMonitor();
        // Stopping twice in a row must not throw or change state.
        util.stopMonitor();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry: neither the first restart nor the leftover from earlier produced a
        // delivery after the stops.
        assertEquals(1, got.size());
        util.startMonitor();
        shadowOf(Looper.getMainLooper()).idle();
        // A start after the stops delivers exactly one new location, raising the count from 1 to
        // 2.
        assertEquals(2, got.size());
    }
}
