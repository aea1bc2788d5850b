/*
 * Robolectric tests of two government-screen widgets: CallPhoneActivity, which turns a phone
 * string into a list of numbers and dials the tapped one, and LZMySpinner, which shows its choices
 * in a popup grid and dims the window while that popup is open. Each test builds an activity,
 * drives it with real item clicks, and checks the result through the started intent, the window's
 * alpha, or the spinner's private popup field read by reflection.
 */
package cn.com.evsaria.yun.government;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZMayorLetterTypeArrayAdapter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GovernmentWidgetsTest {

	@Test
	public void callPhoneListsTheWindowNumbersAndDialsTheChosenOne() {
		// as LZGuideActivity joins the windows' phones when window 0 has none
		Intent start = new Intent().putExtra("phone", "、0772-2801001、0772-2801011");
		CallPhoneActivity a = Robolectric.buildActivity(CallPhoneActivity.class, start).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_phone);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second number, so the dial URI checked below must carry 0772-2801011.
		list.performItemClick(null, 1, 1);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0772-2801011", dial.getData().toString());
		// Dialing also closes the list screen, so it is already finishing right after the tap.
		assertTrue(a.isFinishing());
		// the WiFi screen passes its label text
		assertEquals(Arrays.asList("0772-12345"), CallPhoneActivity.parsePhones("客服电话：0772-12345"));
	}

	@Test
	public void spinnerChoiceFromThePopupGridSelectsAndUndims() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.lz_activity_write_letter);
		LZMySpinner spinner = (LZMySpinner) a.findViewById(R.id.spinner_letter_type);
		List<String> types = Arrays.asList(a.getResources().getStringArray(R.array.lz_write_letter_type));
		spinner.setList(types);
		spinner.setHorizontal(3);
		spinner.setBGAlpha(0.7f);
		spinner.setAdapter(new LZMayorLetterTypeArrayAdapter(a, R.layout.lz_spinner_type_item, R.id.type_item, types));
		// A one-element array lets the anonymous listener write back the reported position; it
		// stays -1 if no selection arrives.
		final int[] selected = {-1};
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selected[0] = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		spinner.performClick();
		// The popup is held in a private field, so reflection is the only way the test can check
		// that it shows and reach its grid.
		Field f = LZMySpinner.class.getDeclaredField("popup");
		f.setAccessible(true);
		PopupWindow popup = (PopupWindow) f.get(spinner);
		assertTrue(popup.isShowing());
		// The 0.7 passed to setBGAlpha is applied to the activity window while the popup is open,
		// and must go back to 1 once a choice closes it.
		assertEquals(0.7f, a.getWindow().getAttributes().alpha, 0.001f);
		GridView grid = (GridView) popup.getContentView();
		assertEquals(types.size(), grid.getAdapter().getCount());
		// Tapping cell 3 must close the popup and report position 3 to the listener; the idle that
		// follows lets the dismissal run.
		grid.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertEquals(3, selected[0]);
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0.001f);
	}
}
