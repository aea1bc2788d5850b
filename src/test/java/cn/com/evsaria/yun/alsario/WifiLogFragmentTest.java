/*
 * Hosts WifiLogFragment inside layout_wifi_log of a plain FragmentActivity showing
 * activity_alsario, after two lines have been saved through WifiLogHandler. The stored log must
 * appear as one list item holding each line, with two leading spaces and a newline. A live addLog
 * adds a second item. btn_clear empties both the list and the stored log, and btn_close removes
 * the fragment.
 */
package cn.com.evsaria.yun.alsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.com.evsaria.yun.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hidden WiFi log panel, added into layout_wifi_log of the WiFi screen's layout as AlsaRioActivity adds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiLogFragmentTest {

	@Before
	public void freshLogHandler() throws Exception {
		Field f = WifiLogHandler.class.getDeclaredField("handler");
		f.setAccessible(true);
		// The static handler is cleared so that getInstance binds to this test's activity.
		f.set(null, null);
	}

	@Test
	public void showsStoredThenLiveLinesAndClearsThem() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setContentView(R.layout.activity_alsario);
		WifiLogHandler log = WifiLogHandler.getInstance(activity);
		log.save("正在搜索@i-柳州 信号");
		log.save("搜索到WIFI信号，alsario-1");

		WifiLogFragment fragment = new WifiLogFragment();
		activity.getSupportFragmentManager().beginTransaction().add(R.id.layout_wifi_log, fragment, "log").commit();
		// commit only queues the transaction, so the idle runs it before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.wifi_log_list);
		String stored = (String) list.getAdapter().getItem(0);
		assertTrue(stored, stored.contains("  正在搜索@i-柳州 信号\n") && stored.contains("  搜索到WIFI信号，alsario-1\n"));

		// formatLog gives the same form as the stored lines, and addLog appends it as a new list
		// item.
		fragment.addLog(log.formatLog("正在连接@i-柳州 "));
		assertEquals(2, list.getAdapter().getCount());

		activity.findViewById(R.id.btn_clear).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", log.getAllLog());

		activity.findViewById(R.id.btn_close).performClick();
		// The idle lets the removal run before the fragment is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("log"));
	}
}
