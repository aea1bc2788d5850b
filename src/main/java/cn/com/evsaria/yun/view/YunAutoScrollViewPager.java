/*
 * Adds no behaviour of its own: both constructors pass straight through to
 * ProportionAutoViewPager, so all paging comes from that class.
 */
package cn.com.evsaria.yun.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.obvomex.expand.view.ProportionAutoViewPager;

/**
 * 首页广告的自动翻页 ViewPager：即不设比例的 ProportionAutoViewPager（startAutoScroll 后每隔几秒翻页，最后一页之后回到第一页；少于两页时不翻）。
 */
public class YunAutoScrollViewPager extends ProportionAutoViewPager {

	public YunAutoScrollViewPager(Context context) {
		super(context);
	}

	public YunAutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
