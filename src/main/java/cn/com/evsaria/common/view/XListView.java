/*
 * ListView that handles its own drag gestures. Pulling down at the top grows the header's layout
 * height, and releasing beyond the header content's height starts a refresh. Pulling up at the
 * bottom adds to footerPull, and releasing beyond 50 starts a load; tapping the footer does the
 * same. Both are reported through IXListViewListener, and the caller ends them with stopRefresh or
 * stopLoadMore, which clear the flags that block a repeat trigger. setHeaderState and
 * setFooterState set the arrow, progress bar and hint text for one of the three states.
 */
package cn.com.evsaria.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉/点击加载更多的ListView。头部在构造时加入，总在位置0（关闭下拉刷新也一样），
 * 所以列表项的位置比数据下标大1；底部加载更多默认关闭。
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Drag distance is divided by this factor, so a 90-pixel finger move changes the header height
	 * or footerPull by 50.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Release threshold for loading, measured in the same scaled units as footerPull.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	private IXListViewListener listener;
	private View header;
	private View headerContent;
	private View headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Both the pull-to-refresh threshold and the height the header is held at while refreshing.
	 */
	private int headerHeight;
	private View footer;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean refreshEnable = true;
	private boolean refreshing = false;
	private boolean loadEnable = false;
	private boolean loading = false;
	/**
	 * -1 marks that no gesture is being tracked.
	 */
	private float lastY = -1;
	private int footerPull = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		// The header starts at height 0, so it is hidden; its layout height is the visible height
		// used throughout.
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header content's declared layout height becomes headerHeight.
		headerHeight = headerContent.getLayoutParams().height;
		// Added as not selectable, and it always occupies position 0.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click passes through the same guards as a pull, so it cannot start a second
				// load.
				startLoadMore();
			}
		});
		// The footer content stays hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** 开关下拉刷新（头部视图仍占位置0） */
	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// Disabling collapses the header at once; enabling shows nothing until the next pull.
		if (!enable) setHeaderVisibleHeight(0);
	}

	/** 开关加载更多（关闭时隐藏底部） */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// Clears any load still marked as running, so the next pull or click can start one.
		loading = false;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(STATE_NORMAL);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// The time is updated only when a refresh was actually running, as hours and minutes.
			headerTime.setText(getContext().getString(R.string.com_xlistview_header_last_time)
					+ new SimpleDateFormat("HH:mm").format(new Date()));
		}
		setHeaderState(STATE_NORMAL);
		setHeaderVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		setFooterState(STATE_NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture can arrive without a DOWN event, so the first event seeds lastY to avoid a
		// huge delta.
		if (lastY == -1) lastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Header drag applies only at the top, and only while the header is open or the finger
			// moves down, so pushing back up shrinks it to 0.
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// For example, a closed header with deltaY 36 becomes 20 high.
				setHeaderVisibleHeight(Math.max(0, (int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO)));
				setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				// Pinning the list to position 0 keeps the header in view, and returning true
				// stops the list from scrolling during the drag.
				setSelection(0);
				return true;
			}
			// Footer pull applies when the last position, the footer, is visible; an upward move
			// (deltaY below 0) increases footerPull, so deltaY -90 gives 50, which is still not
			// ready.
			if (loadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || deltaY < 0)) {
				footerPull = Math.max(0, (int) (footerPull - deltaY / OFFSET_RADIO));
				setFooterState(footerPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		// Any action other than DOWN or MOVE, such as UP or CANCEL, ends the gesture.
		default:
			lastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// Releasing beyond headerHeight starts a refresh and parks the header at
				// headerHeight. A shorter pull collapses it, unless a refresh is already running,
				// in which case it stays open.
				if (refreshEnable && !refreshing && getHeaderVisibleHeight() > headerHeight) {
					refreshing = true;
					setHeaderState(STATE_REFRESHING);
					setHeaderVisibleHeight(headerHeight);
					if (listener != null) listener.onRefresh();
				} else if (!refreshing) {
					setHeaderVisibleHeight(0);
				}
			}
			// Scaled pull must exceed 50 at release; startLoadMore rechecks the enable and loading
			// flags.
			if (footerPull > PULL_LOAD_MORE_DELTA) startLoadMore();
			// Reset on every release, so each gesture measures its own pull.
			footerPull = 0;
			break;
		}
		// Every event except a consumed header drag also reaches ListView, so normal scrolling and
		// clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// A disabled footer, or a load still running, blocks a new start until stopLoadMore.
		if (!loadEnable || loading) return;
		loading = true;
		setFooterState(STATE_REFRESHING);
		if (listener != null) listener.onLoadMore();
	}

	private int getHeaderVisibleHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		// The arrow is turned upside down in the ready state.
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_READY ? R.string.com_xlistview_header_hint_ready
				: state == STATE_REFRESHING ? R.string.com_xlistview_header_hint_loading
						: R.string.com_xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		// The refreshing state hides the hint behind the progress bar, so only the ready and
		// normal texts are ever shown.
		footerHint.setText(state == STATE_READY ? R.string.com_xlistview_footer_hint_ready
				: R.string.com_xlistview_footer_hint_normal);
	}
}
