package cn.com.evsaria.yun.testing;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: every Geocoder (also the one the location stand-in makes) answers with {@link #addresses}. */
@Implements(Geocoder.class)
public class ShadowFixedGeocoder {
    public static List<Address> addresses = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        return addresses.subList(0, Math.min(max, addresses.size()));
    }
}
