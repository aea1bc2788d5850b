/*
 * Builds a screen with six fixed module buttons laid out on swipeable pages of a four-column,
 * two-row grid, one indicator dot per page, above a list of five placeholder strings. onCreateView
 * inflates the layout and calls initView, loadSpread and initApps in that order. initApps relies
 * on parentView, res and itemWidth, which are set before it runs. The dots list is shared between
 * initApps and the page listener, which moves the focused dot as pages change.
 */
package cn.com.evsaria.yun.lifeserve;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LifeAppPagerAdapter;
import cn.com.evsaria.yun.adapter.LifeExtendListAdapter;
import cn.com.evsaria.yun.module.Module;
import cn.com.evsaria.yun.module.ModuleUtil;
import cn.com.evsaria.yun.view.LifeViewPager;
import cn.com.evsaria.yun.view.NoScrollBarListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LifeServeFragment extends Fragment {

	protected Resources res;

	private LifeViewPager viewPager;
	private NoScrollBarListView listView;
	/** The life modules of ModuleUtil, ids 301-306. */
	private List<Module> modules = Arrays.asList(ModuleUtil.getAlsaRioModule(), ModuleUtil.getBusModule(),
			ModuleUtil.getTrainModule(), ModuleUtil.getTaxiModule(), ModuleUtil.getFoodModule(),
			ModuleUtil.getShoppingModule());
	private ProgressBar appLoading;
	private ProgressBar listLoading;
	private View parentView;

	private int screenWidth = 0; // 手机屏幕的宽度
	/**
	 * Set in initView to the screen width divided by COLUMN_NUMBER, so a 1080 px wide screen gives
	 * 270 px per button. It stays 0 until then.
	 */
	private int itemWidth = 0; // 每个小item的宽度

	/** 分页显示相关 */
	private static final int COLUMN_NUMBER = 4; // 每行显示4个APP
	private static final int ROW_NUMBER = 2; // 显示2行APP
	private static final int PAGER_NUMBER = COLUMN_NUMBER * ROW_NUMBER; // 每页显示8个APP
	/**
	 * Filled by initApps in page order, so index i is the dot for page i. MyPageChangeListener
	 * holds this same list.
	 */
	protected List<View> dots = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework attaches the returned view itself.
		parentView = inflater.inflate(R.layout.fragment_lifeserve, container, false);

		// Must come first, because loadSpread and initApps use the views and itemWidth that it
		// sets.
		initView();

		loadSpread();

		initApps();

		return parentView;
	}

	private void initView() {

		res = getActivity().getResources();
		appLoading = (ProgressBar) parentView.findViewById(R.id.apploading);
		listLoading = (ProgressBar) parentView.findViewById(R.id.list_loading);
		viewPager = (LifeViewPager) parentView.findViewById(R.id.viewpager);
		listView = (NoScrollBarListView) parentView.findViewById(R.id.list_spread);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		itemWidth = screenWidth / COLUMN_NUMBER;
	}

	protected void initApps() {

		// Clearing keeps dot indexes lined up with page indexes if this method runs again.
		dots.clear();
		LinearLayout layoutDots = (LinearLayout) parentView.findViewById(R.id.layout_dots);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);

		appLoading.setVisibility(View.GONE);

		int count = modules.size();
		// Ceiling division: 6 modules give 6 / 8 = 0 with remainder 6, so pagerNum becomes 1. 16
		// modules give exactly 2. An empty list gives no pages and no dots.
		int pagerNum = count / PAGER_NUMBER;

		if (count % PAGER_NUMBER != 0) {
			pagerNum += 1;
		}

		int index = 0;

		List<View> views = new ArrayList<View>();

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		// Each button takes a quarter of the screen width and the full row height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		for (int i = 0; i < pagerNum; i++) {

			View view = inflater.inflate(R.layout.life_viewpager_item, null);
			GridLayout gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
			gridLayout.setColumnCount(COLUMN_NUMBER);
			gridLayout.setRowCount(ROW_NUMBER);

			// Takes the slice from index up to index + 8, cut off at the end of the list, so the
			// last page holds only the remainder. With six modules, j runs from 0 to 5.
			for (int j = index; j < index + PAGER_NUMBER && j < modules.size(); j++) {

				Module m = modules.get(j);
				Button button = (Button) mInflater.inflate(R.layout.index_btn, null);

				Drawable appImage = res.getDrawable(m.getIcon());
				// setCompoundDrawables draws with the drawable's own bounds, unlike the
				// WithIntrinsicBounds variant, so the bounds must be set first.
				appImage.setBounds(1, 1, 100, 100);
				button.setCompoundDrawables(null, appImage, null, null);
				button.setText(m.getName());
				// The module id becomes the view id, so each button can be identified by its
				// module id, 301 to 306 here.
				button.setId(m.getId());
				button.setLayoutParams(lp);

				gridLayout.addView(button);
			}

			// The next page starts 8 modules further on: page 0 covers 0 to 7 and page 1 covers 8
			// to 15.
			index = (i + 1) * PAGER_NUMBER;

			views.add(view);

			// 每个页面的dot点
			View dot = new View(getActivity(), null, R.style.dot_style);
			params.setMargins(8, 0, 8, 0);

			// The first dot starts focused to match setCurrentItem(0) below and the listener's
			// initial oldPosition of 0.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}

			dot.setLayoutParams(params);
			dots.add(dot);
			layoutDots.addView(dot);

		}

		LifeAppPagerAdapter adapter = new LifeAppPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPageChangeListener(dots));
	}

	/**
	 * Hides the list spinner and hands five fixed strings to addSpread.
	 */
	protected void loadSpread() {
		listLoading.setVisibility(View.GONE);

		List<String> spreadList = new ArrayList<String>();
		spreadList.add("spread 1");
		spreadList.add("spread 2");
		spreadList.add("spread 3");
		spreadList.add("spread 4");
		spreadList.add("spread 5");

		addSpread(spreadList);
	}

	/**
	 * Sets a new adapter on every call, so the given list replaces whatever the list view showed
	 * before.
	 */
	protected void addSpread(List<String> list) {

		LifeExtendListAdapter adapter = new LifeExtendListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
	}

	protected class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private List<View> dots;
		/**
		 * Starts at 0 because initApps marks the dot for page 0 as focused.
		 */
		private int oldPosition = 0;

		public MyPageChangeListener(List<View> dots) {
			this.dots = dots;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Resets the previous page's dot before focusing the new one. This works because
			// initApps creates exactly one dot per page, so position is a valid index into dots.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

	}
}
