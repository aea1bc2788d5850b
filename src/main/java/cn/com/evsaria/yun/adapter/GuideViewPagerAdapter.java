/*
 * Uses the shared view-pager base unchanged and pages over the guide views in list order.
 */
package cn.com.evsaria.yun.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页的 PagerAdapter，每页一个 View。
 */
public class GuideViewPagerAdapter extends LZViewPagerAdapter {

	public GuideViewPagerAdapter(List<View> views) {
		super(views);
	}
}
