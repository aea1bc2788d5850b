/*
 * Adds pull-to-refresh to a ScrollView. setPullDownElastic stacks the header above the single
 * child in a vertical LinearLayout. onInterceptTouchEvent claims downward drags that start at the
 * top, and onTouchEvent sizes the header and switches it between normal and ready. On release it
 * either starts a refresh or hides the header. The refreshing flag blocks new pulls until
 * finishRefresh clears it and collapses the header.
 */
package cn.obvomex.expand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView（与ScrollView一样只放一个子视图）。设置弹性头部后头部放在子视图上方，
 * 在顶部下拉拉出头部，拉过头部高度松手 → onRefresh，finishRefresh收回。
 */
public class XScrollView extends ScrollView {
	public interface RefreshListener {
		void onRefresh(XScrollView view);
	}

	/**
	 * Finger travel is divided by this before it reaches the header, so a 90 px drag opens the
	 * header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private RefreshListener refreshListener;
	private IPullDownElastic elastic;
	private boolean refreshing = false;
	/**
	 * -1 means no position is recorded; the first move after that measures from itself, giving a
	 * delta of 0.
	 */
	private float lastY = -1;
	private float downX, downY;

	public XScrollView(Context context) {
		super(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/** 设置头部：原子视图与头部一起放入一个竖直的LinearLayout */
	public void setPullDownElastic(IPullDownElastic elastic) {
		this.elastic = elastic;
		// If no child has been added yet, the wrapper holds only the header.
		View child = getChildAt(0);
		LinearLayout wrapper = new LinearLayout(getContext());
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.addView(elastic.getView());
		if (child != null) {
			removeView(child);
			wrapper.addView(child);
		}
		addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 刷新结束，收回头部；lastTime非空时显示为上次刷新时间 */
	public void finishRefresh(String lastTime) {
		refreshing = false;
		if (elastic != null) {
			elastic.setLastTime(lastTime);
			elastic.changeState(IPullDownElastic.STATE_NORMAL);
			elastic.setVisibleHeight(0);
		}
	}

	/** 在顶部时，超过触摸阈值的向下拖动由本视图接管（从子视图开始的下拉也能刷新）；点击和横向滑动仍交给子视图 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (elastic != null && !refreshing && getScrollY() == 0) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getRawX();
				// lastY is primed here because an intercepted stream never delivers this
				// ACTION_DOWN to onTouchEvent.
				downY = lastY = ev.getRawY();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float dy = ev.getRawY() - downY;
				if (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > Math.abs(ev.getRawX() - downX)) {
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (elastic == null) return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) lastY = ev.getRawY();
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once the header is open, upward moves also pass this test, so the user can push the
			// header closed again.
			if (!refreshing && getScrollY() == 0 && (elastic.getVisibleHeight() > 0 || deltaY > 0)) {
				elastic.setVisibleHeight((int) (elastic.getVisibleHeight() + deltaY / OFFSET_RADIO));
				elastic.changeState(elastic.getVisibleHeight() > elastic.getContentHeight()
						? IPullDownElastic.STATE_READY : IPullDownElastic.STATE_NORMAL);
				// Consuming the move keeps ScrollView from scrolling while the header is being
				// sized.
				return true;
			}
			break;
		default:
			// Every other action, including up and cancel, ends the drag.
			lastY = -1;
			if (!refreshing && elastic.getVisibleHeight() > elastic.getContentHeight()) {
				refreshing = true;
				elastic.changeState(IPullDownElastic.STATE_REFRESHING);
				// The header stays open at exactly its content height until finishRefresh sets it
				// to 0.
				elastic.setVisibleHeight(elastic.getContentHeight());
				if (refreshListener != null) refreshListener.onRefresh(this);
			} else if (!refreshing) {
				elastic.setVisibleHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
