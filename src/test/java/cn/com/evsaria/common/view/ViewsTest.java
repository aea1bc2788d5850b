/*
 * Exercises the shared custom views under Robolectric, each in a bare activity. The XListView test
 * shows that the header shifts data to position 1 and that drag and footer clicks gate the refresh
 * and load-more callbacks. The swipe-menu test shows that menu clicks report data indexes while
 * item clicks report list positions. The two tab-bar tests link a RadioGroup to a ViewPager or a
 * fragment container. The last test shows that EditAbleDelete validates its text and clears it
 * when its right-hand icon is tapped. The touch helper sends the synthetic events these tests use.
 */
package cn.com.evsaria.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.evsaria.common.R;
import cn.obvomex.expand.view.SwipeMenuXListView;

import com.andreabaccega.formedittextvalidator.Validator;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the shared views: list header offset, pull and load more, swipe menu, tab selection, input validation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {

	/**
	 * Builds a one-pointer event at x = 20 and the given y, with both times set to now. The event
	 * goes through dispatchTouchEvent, so interception and the view's own touch handling both run.
	 * It is recycled after dispatch.
	 */
	private static void touch(View v, int action, float y) {
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void xListViewHeaderIsPositionZeroAndPullAndFooterCallBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		final List<String> calls = new ArrayList<String>();
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 0 is the header view, so the first data item "a" sits at position 1.
		assertEquals("a", list.getItemAtPosition(1));
		list.setPullRefreshEnable(false);
		// Turning pull refresh off keeps the header in place, so positions do not shift.
		assertEquals("a", list.getItemAtPosition(1));
		// A 290 px downward drag (y 10 to 300, in two moves) must fire nothing while pull refresh
		// is off.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		assertTrue(calls.isEmpty());

		list.setPullRefreshEnable(true);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		// The same drag with pull refresh on fires onRefresh exactly once.
		assertEquals(Arrays.asList("refresh"), calls);
		list.stopRefresh();

		View footer = list.findViewById(R.id.xlistview_footer_content);
		// The footer content stays GONE until load more is enabled, and clicking it then adds no
		// callback (the size stays 1).
		assertEquals(View.GONE, footer.getVisibility());
		footer.performClick();
		assertEquals(1, calls.size());
		list.setPullLoadEnable(true);
		// Two clicks produce only one "more": while a load is running, further footer clicks are
		// ignored.
		footer.performClick();
		footer.performClick();
		assertEquals(Arrays.asList("refresh", "more"), calls);
		list.stopLoadMore();
		footer.performClick();
		// After stopLoadMore, the next click starts a new load.
		assertEquals(Arrays.asList("refresh", "more", "more"), calls);
	}

	@Test
	public void swipeMenuGivesTheDataIndexAndRowsTheListPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuXListView list = new SwipeMenuXListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (String title : new String[] {"打开", "删除"}) {
					SwipeMenuItem item = new SwipeMenuItem(activity);
					item.setTitle(title);
					item.setWidth(90);
					menu.addMenuItem(item);
				}
			}
		});
		// Slot 0 is the menu's position, slot 1 the menu item index and slot 2 the item-click
		// position; -1 means not called yet.
		final int[] clicked = {-1, -1, -1};
		list.setOnMenuItemClickListener((position, menu, index) -> {
			clicked[0] = position;
			clicked[1] = index;
		});
		list.setOnItemClickListener((parent, view, position, id) -> clicked[2] = position);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// Child 0 is the header, so child 2 is the row for "b": list position 2, data index 1.
		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(2);
		assertEquals("b", ((TextView) row.getContentView()).getText());
		list.performItemClick(row, 2, 0);
		// The item click reports the list position, which counts the header.
		assertEquals(2, clicked[2]);
		// Passing 1 opens the row at child 2, so smoothOpenMenu takes the data index, one less
		// than the list position.
		list.smoothOpenMenu(1);
		assertTrue(row.isOpen());
		ArrayList<View> found = new ArrayList<View>();
		row.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
		// "删除" is the second menu item. Its click reports data index 1 and item index 1, then
		// closes the row.
		found.get(0).performClick();
		assertEquals(1, clicked[0]);
		assertEquals(1, clicked[1]);
		assertFalse(row.isOpen());
	}

	@Test
	public void tabSelectionRunsListenerMovesPagerAndCanBeRefused() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		RadioGroup group = new RadioGroup(activity);
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			RadioButton b = new RadioButton(activity);
			// The IDs are generated at run time and kept, so that findViewById and
			// getCheckedRadioButtonId can map buttons to tab indexes.
			b.setId(ids[i] = View.generateViewId());
			group.addView(b);
		}
		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		root.addView(group);
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
		activity.setContentView(root);
		NavTabBar bar = new NavTabBar(activity, 3, group, pager, new Fragment(), new Fragment(), new Fragment());
		// Tags "00", "01" and "02" go to tabs 0 to 2, with null as the third argument.
		for (int i = 0; i < 3; i++) bar.addTabIntent(ids[i], "0" + i, null);
		final List<Integer> selected = new ArrayList<Integer>();
		// Records every requested index and refuses index 2 by returning false.
		bar.setTabItemSelectedListener((tb, index) -> {
			selected.add(index);
			return index != 2;
		});
		bar.setSelectedItem(0);
		// Selecting the same tab twice calls the listener both times; repeats are not filtered.
		bar.setSelectedItem(0);
		assertEquals(Arrays.asList(0, 0), selected);

		group.findViewById(ids[1]).performClick();
		// The pager move is posted, so the looper is idled before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		// The listener refuses index 2, so the pager stays at 1 and the group's check returns to
		// button 1.
		group.findViewById(ids[2]).performClick();
		assertEquals(Arrays.asList(0, 0, 1, 2), selected);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(ids[1], group.getCheckedRadioButtonId());

		// Moving the pager directly checks button 0 and calls the listener with 0 as well.
		pager.setCurrentItem(0);
		assertEquals(ids[0], group.getCheckedRadioButtonId());
		assertEquals(Arrays.asList(0, 0, 1, 2, 0), selected);
	}

	@Test
	public void fragmentTabBarShowsOneTabFragment() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		RadioGroup group = new RadioGroup(activity);
		int[] ids = {View.generateViewId(), View.generateViewId()};
		for (int id : ids) {
			RadioButton b = new RadioButton(activity);
			b.setId(id);
			group.addView(b);
		}
		FrameLayout container = new FrameLayout(activity);
		container.setId(View.generateViewId());
		root.addView(group);
		root.addView(container);
		activity.setContentView(root);
		Fragment home = new Fragment(), news = new Fragment();
		FragmentTabBar bar = new FragmentTabBar(activity, 2, group, container, home, news);
		bar.addTabIntent(ids[0], "home", null);
		bar.addTabIntent(ids[1], "news", null);
		bar.setSelectedItem(0);
		// Fragment commits are asynchronous; executePendingTransactions applies them before any
		// check.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(home.isAdded());
		// Checking the radio button directly switches tabs too. The news fragment is added under
		// its tag "news", and home is hidden but kept.
		group.check(ids[1]);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(news == activity.getSupportFragmentManager().findFragmentByTag("news"));
		assertTrue(home.isHidden());
		assertFalse(news.isHidden());
	}

	@Test
	public void editAbleDeleteRejectsEmptyThenRunsValidatorsAndClears() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditAbleDelete edit = new EditAbleDelete(activity);
		activity.setContentView(edit);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty field fails before any validator is added, with the built-in empty message.
		assertFalse(edit.testValidity());
		assertEquals("不能为空", edit.getError().toString());
		// This validator needs at least 6 characters: "abc" (3) fails with "太短" and "abcdef" (6)
		// passes.
		edit.addValidator(new Validator("太短") {
			@Override
			public boolean isValid(EditText et) {
				return et.getText().length() >= 6;
			}
		});
		edit.setText("abc");
		assertFalse(edit.testValidity());
		assertEquals("太短", edit.getError().toString());
		edit.setText("abcdef");
		assertTrue(edit.testValidity());

		// Index 2 of the compound drawables is the right-hand one. It is absent without focus and
		// appears once the field is focused.
		assertNull(edit.getCompoundDrawables()[2]);
		edit.requestFocus();
		assertNotNull(edit.getCompoundDrawables()[2]);
		// A tap at x = 20, on the left side, must leave the text alone.
		touch(edit, MotionEvent.ACTION_UP, edit.getHeight() / 2f);
		assertEquals("abcdef", edit.getText().toString());
		// An ACTION_UP at width − paddingRight − 2 lands inside the right-hand icon. Sent straight
		// to onTouchEvent, it clears the text and removes the icon.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edit.getWidth() - edit.getPaddingRight() - 2, 5, 0);
		edit.onTouchEvent(up);
		assertEquals("", edit.getText().toString());
		assertNull(edit.getCompoundDrawables()[2]);
	}
}
