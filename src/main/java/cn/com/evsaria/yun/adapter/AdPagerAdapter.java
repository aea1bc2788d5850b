/*
 * Reuses the shared view-pager base for ad images and changes only the position it reports for a
 * page.
 */
package cn.com.evsaria.yun.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 广告图片的 PagerAdapter。列表按引用保存：调用方就地重新填充列表后调用 notifyDataSetChanged，
 * 所以每一页都按 POSITION_NONE 重建。
 */
public class AdPagerAdapter extends LZViewPagerAdapter {

	public AdPagerAdapter(List<ImageView> imageViews) {
		super(imageViews);
	}

	@Override
	public int getItemPosition(Object object) {
		// ViewPager treats POSITION_NONE as a removed page, so it destroys the page and
		// instantiates it again from the list.
		return POSITION_NONE;
	}
}
