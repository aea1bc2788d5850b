package cn.com.evsaria.yun.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import cn.com.evsaria.common.view.TabBar;
import cn.com.evsaria.yun.adapter.LZViewPagerAdapter;

import java.util.List;

/**
 * A tab bar over a pager of plain views: a checked tab shows its page, and a swiped page checks
 * its tab. The buttons are added later with addTabIntent.
 */
public class MyNavTabBar extends TabBar {

	private ViewPager viewPager;

	public MyNavTabBar(FragmentActivity activity, int itemNumber, final RadioGroup radioGroup, ViewPager viewPager, List<View> pages) {
		super(radioGroup, itemNumber);
		this.viewPager = viewPager;
		viewPager.setAdapter(new LZViewPagerAdapter(pages));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position < tabItemIds.size()) {
					radioGroup.check(tabItemIds.get(position));
				}
			}
		});
	}

	@Override
	protected void viewChanged(int index) {
		if (viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index);
		}
	}
}
