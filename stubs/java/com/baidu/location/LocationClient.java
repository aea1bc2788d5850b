/* Stand-in (stubs/): the device-location client. A fix comes from Android's LocationManager (last known
 * GPS or network location) and Geocoder, is turned into BD-09 and reaches the listeners on the main
 * thread after start() or requestLocation(); with no location it reports 62 (no fix). While started, each
 * location update of the LocationManager's providers (requested in start()) reaches the listeners as a new
 * fix, as the device's location service reports them. Nothing arrives after stop(). */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    /** Hands each update of the device's providers on as a fix. */
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                deliver(fix(location, LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation));
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            try {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Every provider update, with no minimum time or distance, reaches the
                    // listeners; the location SDK with no scan span set gives a single fix per
                    // start or request.
                    manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // no permission for this provider: only last known locations are reported
            }
        }
        requestLocation();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    private void deliver(BDLocation fix) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }


    /**
     * Returns 1 when not started and 0 otherwise; the location SDK also returns 2 when no listener
     * is registered and 6 when requests come too close together, which this stub never does.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                deliver(locate());
            }
        });
        return 0;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        int type = BDLocation.TypeGpsLocation;
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            location = null;
        }
        return fix(location, type);
    }

    /** The fix of a device location (null: 62, no fix), in BD-09 with its address. */
    private BDLocation fix(Location location, int type) {
        BDLocation fix = new BDLocation();
        fix.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        if (location == null) {
            fix.setLocType(62);
            return fix;
        }
        fix.setLocType(type);
        double[] bd = wgsToBd09(location.getLatitude(), location.getLongitude());
        fix.setLatitude(bd[0]);
        fix.setLongitude(bd[1]);
        try {
            List<android.location.Address> found = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                android.location.Address a = found.get(0);
                fix.setProvince(a.getAdminArea());
                fix.setCity(a.getLocality());
                fix.setDistrict(a.getSubLocality());
                fix.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
            }
        } catch (Exception e) {
            // no address: the fix keeps only its coordinates
        }
        return fix;
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** WGS-84 to GCJ-02 to BD-09. */
    static double[] wgsToBd09(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        double gLat = lat + dLat;
        double gLng = lng + dLng;
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xPi);
        return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
    }

    private static double transformLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double transformLng(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }
}
