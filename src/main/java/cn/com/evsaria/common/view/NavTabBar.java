/*
 * Links a TabBar to a ViewPager in both directions: selecting a tab moves the pager in
 * viewChanged, and swiping to a page selects the matching tab.
 */
package cn.com.evsaria.common.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

/**
 * 选项卡 + ViewPager：点选项卡翻页，滑动翻页时选中对应选项卡
 */
public class NavTabBar extends TabBar {
	private ViewPager viewPager;

	public NavTabBar(FragmentActivity activity, int itemNumber, RadioGroup radioGroup, ViewPager viewPager, Fragment... fts) {
		super(radioGroup, itemNumber);
		this.viewPager = viewPager;
		viewPager.setAdapter(new NavTabPagerAdapter(activity.getSupportFragmentManager(), fts));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages with no tab registered are ignored, and the current page is not selected
				// again, so the listener is not called a second time.
				if (position < tabItemIds.size() && position != currentIndex) setSelectedItem(position);
			}
		});
	}

	@Override
	protected void viewChanged(int nextIndex) {
		// Skipped when the pager is already on that page, for example when the change came from a
		// swipe.
		if (viewPager.getCurrentItem() != nextIndex) viewPager.setCurrentItem(nextIndex);
	}
}
