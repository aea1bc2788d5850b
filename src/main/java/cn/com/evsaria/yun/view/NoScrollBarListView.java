package cn.com.evsaria.yun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import cn.obvomex.expand.R;

/**
 * List shown at full height inside a scroll view, without a scroll bar. With the attribute
 * isCheckMore it ends in the "check more" footer (layout listview_foot).
 */
public class NoScrollBarListView extends ListView {

	public NoScrollBarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoScrollBarListView);
		if (a.getBoolean(R.styleable.NoScrollBarListView_isCheckMore, false)) {
			addFooterView(LayoutInflater.from(context).inflate(R.layout.listview_foot, this, false));
		}
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
