package cn.obvomex.expand.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import cn.obvomex.expand.R;

/**
 * 按比例定高的自动翻页ViewPager：高 = 宽 × proportion_height / proportion_width（两者都设置时）；
 * startAutoScroll后每隔一段时间翻到下一页，最后一页之后回到第0页（离开窗口时暂停，回来后继续）。
 */
public class ProportionAutoViewPager extends ViewPager {
	public static final int DEFAULT_INTERVAL = 4000;
	private int proportionWidth;
	private int proportionHeight;
	private int interval = DEFAULT_INTERVAL;
	private boolean autoScroll = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll) return;
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) setCurrentItem((getCurrentItem() + 1) % count, getCurrentItem() + 1 < count);
			handler.postDelayed(this, interval);
		}
	};

	public ProportionAutoViewPager(Context context) {
		super(context);
	}

	public ProportionAutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerProportion);
		proportionWidth = a.getInt(R.styleable.ViewPagerProportion_proportion_width, 0);
		proportionHeight = a.getInt(R.styleable.ViewPagerProportion_proportion_height, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (proportionWidth > 0 && proportionHeight > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * proportionHeight / proportionWidth, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 开始自动翻页 */
	public void startAutoScroll() {
		stopAutoScroll();
		autoScroll = true;
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(next);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
