/*
 * Inflates the web layout into a bare activity, wraps its layout_more view in WebOptionMenuView,
 * and drives it by clicks. A click opens a dialog whose listview holds the labels. An item click
 * reports a position to the listener and dismisses the dialog. Positions pile up in one list
 * across both menu setups, so later asserts include earlier taps.
 */
package cn.com.evsaria.yun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.evsaria.yun.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The web screen's option menu: layout_more opens the labels of web_menu_items, a tap reports its position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebOptionMenuViewTest {

	@Test
	public void triggerOpensTheMenuAndATapReportsItsPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.web);
		View more = activity.findViewById(R.id.layout_more);
		WebOptionMenuView menu = new WebOptionMenuView(activity, more);
		final List<Integer> picked = new ArrayList<>();
		// Only the reported position is recorded; the view argument is ignored.
		menu.setOnMenuItemClickListener((position, view) -> picked.add(position));

		more.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		List<Object> labels = new ArrayList<>();
		// Labels are read from the adapter, not from rendered rows, so no layout pass is needed.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			labels.add(list.getAdapter().getItem(i));
		assertEquals(List.of("刷新", "收藏", "分享"), labels);

		// Position 2 and id 2 are passed with a null view; the listener must get position 2 from
		// this call.
		list.performItemClick(null, 2, 2);
		// Idling runs any work posted to the main looper before the dialog's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2), picked);
		assertFalse(dialog.isShowing());

		// a page that shows only the share item: the menu holds it alone, and a tap still shares
		menu.showOptionMenuItems(new String[] {"menu:share"});
		more.performClick();
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("分享", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// The lone item sits at row 0, yet the listener gets 2, the share item's place in the full
		// menu, so positions are reported per item, not per row.
		assertEquals(List.of(2, 2), picked);

		menu.hideOptionMenu();
		// hideOptionMenu and showOptionMenu switch the trigger view between GONE and VISIBLE.
		assertEquals(View.GONE, more.getVisibility());
		menu.showOptionMenu();
		assertEquals(View.VISIBLE, more.getVisibility());
	}
}
