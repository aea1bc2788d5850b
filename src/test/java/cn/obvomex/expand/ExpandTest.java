/*
 * Exercises several parts of the expand library under Robolectric, each test on its own. One test
 * reads network type and WiFi name from shadowed connectivity and WiFi managers and joins an open
 * network. Others cover a Base64 round trip with a SHA-1 digest, converting a Baidu-client
 * location back to WGS, pull-to-refresh in XScrollView, and the ratio-sized auto-scrolling pager.
 * The shared app field is the Robolectric application that every system service is taken from.
 */
package cn.obvomex.expand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obvomex.expand.sys.YYNetworkType;
import cn.obvomex.expand.util.EncodeType;
import cn.obvomex.expand.util.EncryptUtil;
import cn.obvomex.expand.util.LocConvertUtil;
import cn.obvomex.expand.view.ProportionAutoViewPager;
import cn.obvomex.expand.view.PullDownElasticImp;
import cn.obvomex.expand.view.XScrollView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The expand library: network state and WiFi joining, token encoding, coordinates, pull-down and auto pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandTest {

	/**
	 * The initializer runs for each test instance, after the runner has set up the application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void networkTypeWifiNameAndOpenWifiJoin() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Arguments are detailed state, network type, subtype, availability and state; WiFi is
		// marked connected with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CityFree");
		shadowOf(wifi).setConnectionInfo(info);
		YYNetworkType net = new YYNetworkType(app);
		// With WiFi active, getNetworkType gives 1 and the string "WIFI"; with LTE mobile below it
		// gives 0 and "4G".
		assertEquals(1, net.getNetworkType());
		assertEquals("CityFree", net.getWifiName());
		assertEquals("WIFI", net.getNetworkTypeStr());

		assertTrue(net.connect2WifiWithNoPwd("CityFree-Open"));
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		// The configured SSID is wrapped in double quotes, the form WifiConfiguration uses for
		// plain names, and key management is NONE for an open network.
		assertEquals("\"CityFree-Open\"", added.SSID);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		// The network just added must also be the one enabled; the pair's first element is its
		// network id.
		assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals(0, net.getNetworkType());
		assertEquals("4G", net.getNetworkTypeStr());
	}

	@Test
	public void tokenEncodingRoundTripsAndDigests() throws Exception {
		// A JSON string with non-ASCII text checks that encoding and decoding agree on the
		// charset.
		String encoded = EncryptUtil.encodeWithBase64("{\"rands\":\"城市\"}");
		assertEquals("{\"rands\":\"城市\"}", EncryptUtil.decodeWithBase64(encoded));
		// The expected value is the SHA-1 of "abc" in lowercase hex.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncryptUtil.encodeWithType(EncodeType.ENCODE_TYPE_SHA1, "abc"));
	}

	@Test
	public void locationFixConvertsBackToWgs() {
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(30.2741);
		gps.setLongitude(120.1551);
		gps.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		LocationClient client = new LocationClient(app);
		final List<BDLocation> fixes = new ArrayList<BDLocation>();
		client.registerLocationListener(fixes::add);
		// The test expects the client to produce a location from the shadowed last-known GPS
		// position once the main looper is idled.
		client.start();
		shadowOf(Looper.getMainLooper()).idle();
		double[] wgs = LocConvertUtil.convert2Wgs(fixes.get(0).getLatitude(), fixes.get(0).getLongitude());
		// The delivered longitude differs from the input by more than 0.005 degrees, so it is in a
		// shifted system; converting back must land within 1e-5 of both original values.
		assertTrue(Math.abs(fixes.get(0).getLongitude() - 120.1551) > 0.005);
		assertEquals(30.2741, wgs[0], 1e-5);
		assertEquals(120.1551, wgs[1], 1e-5);
	}

	private static void touch(View v, int action, float y) {
		// obtain takes down time, event time, action, x, y and meta state; x stays at 20 and only
		// y varies between calls.
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void pullDownPastTheHeaderRefreshesUntilFinished() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XScrollView scroll = new XScrollView(activity);
		scroll.addView(new TextView(activity));
		PullDownElasticImp header = new PullDownElasticImp(activity);
		scroll.setPullDownElastic(header);
		final List<XScrollView> refreshed = new ArrayList<XScrollView>();
		scroll.setRefreshListener(refreshed::add);
		activity.setContentView(scroll);
		// Idling runs the pending layout so the scroll view and header have sizes before touches
		// arrive.
		shadowOf(Looper.getMainLooper()).idle();
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 40);
		touch(scroll, MotionEvent.ACTION_UP, 40);
		// A 30 px drag, from y=10 to y=40, is too short: no refresh fires and the header goes back
		// to height 0.
		assertTrue(refreshed.isEmpty());
		assertEquals(0, header.getVisibleHeight());
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 200);
		touch(scroll, MotionEvent.ACTION_UP, 200);
		assertEquals(1, refreshed.size());
		// A 190 px drag triggers one refresh, and the header then stays open at its full content
		// height until finishRefresh collapses it to 0.
		assertEquals(header.getContentHeight(), header.getVisibleHeight());
		scroll.finishRefresh("");
		assertEquals(0, header.getVisibleHeight());
	}

	@Test
	public void proportionPagerSizesByRatioAndAutoScrollWraps() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProportionAutoViewPager pager = new ProportionAutoViewPager(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.proportion_width, "4").addAttribute(R.attr.proportion_height, "3").build());
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns its own view as the page key, so identity is enough
				// here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(container.getContext());
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		activity.setContentView(pager);
		// Exactly 400 px wide with unspecified height: 400 × 3 / 4 gives the 300 px asserted next.
		pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(300, pager.getMeasuredHeight());
		pager.startAutoScroll();
		int[] pages = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each step advances the looper clock by one interval. With three pages the sequence
			// is 1, 2, then it wraps to 0 and goes on to 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProportionAutoViewPager.DEFAULT_INTERVAL));
			pages[i] = pager.getCurrentItem();
		}
		assertEquals("[1, 2, 0, 1]", java.util.Arrays.toString(pages));
	}
}
