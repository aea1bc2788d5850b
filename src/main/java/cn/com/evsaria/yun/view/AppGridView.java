/*
 * A GridView that measures every row and so never scrolls itself. It can sit inside a scroll view,
 * which supplies the scrolling.
 */
package cn.com.evsaria.yun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：按全部内容的高度测量，放在 XScrollView 中使用。
 */
public class AppGridView extends GridView {

	public AppGridView(Context context) {
		super(context);
	}

	public AppGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that leaves the MeasureSpec's two mode bits
		// untouched. With AT_MOST, the grid measures all of its rows.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
