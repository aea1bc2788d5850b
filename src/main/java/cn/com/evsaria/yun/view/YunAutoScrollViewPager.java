package cn.com.evsaria.yun.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的 ViewPager：startAutoScroll 后每隔几秒翻到下一页，最后一页之后回到第一页；少于两页时不翻。
 */
public class YunAutoScrollViewPager extends ViewPager {
	public static final long INTERVAL = 4000;
	private boolean autoScroll;

	private final Runnable scroll = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public YunAutoScrollViewPager(Context context) {
		super(context);
	}

	public YunAutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		stopAutoScroll();
		autoScroll = true;
		postDelayed(scroll, INTERVAL);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scroll);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scroll);
		super.onDetachedFromWindow();
	}
}
