/*
 * Overrides performClick to show its own PopupWindow of a GridView instead of the spinner's
 * dropdown, building a new grid and popup on each opening. Cells are the adapter's drop-down
 * views, and a tap closes the popup before selecting. The window alpha goes to bgAlpha on opening
 * and back to 1 in the dismiss listener, which runs however the popup closes. The setters only
 * affect the next opening.
 */
package cn.com.evsaria.yun.government;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：点击时在 (axisX, axisY) 处弹出 horizontal 列的网格（单元格为适配器的下拉视图，
 * 行距 vertical 像素），弹出期间窗口变暗为 bgAlpha；选中后经 setSelection 通知 OnItemSelectedListener。
 */
public class LZMySpinner extends Spinner {

	/**
	 * Only its size and getItem are used, because the cells come from the adapter. The default
	 * empty list shows an empty grid.
	 */
	private List<String> list = new ArrayList<String>();
	private int horizontal = 1;
	private int vertical;
	private int axisX;
	private int axisY;
	private float bgAlpha = 1f;
	private PopupWindow popup;

	public LZMySpinner(Context context) {
		super(context);
	}

	public LZMySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public void setHorizontal(int horizontal) {
		this.horizontal = horizontal;
	}

	public void setVertical(int vertical) {
		this.vertical = vertical;
	}

	public void setAxisX(int axisX) {
		this.axisX = axisX;
	}

	public void setAxisY(int axisY) {
		this.axisY = axisY;
	}

	public void setBGAlpha(float bgAlpha) {
		this.bgAlpha = bgAlpha;
	}

	/** 弹出窗口是否正在显示 */
	public boolean isShowingPopup() {
		return popup != null && popup.isShowing();
	}

	@Override
	public boolean performClick() {
		// With no adapter, or a popup already open, nothing new opens, but the click still reports
		// as handled.
		if (getAdapter() == null || isShowingPopup())
			return true;
		GridView grid = new GridView(getContext());
		grid.setNumColumns(Math.max(1, horizontal));
		grid.setVerticalSpacing(vertical);
		grid.setGravity(Gravity.CENTER);
		grid.setBackgroundColor(Color.WHITE);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Capped by both sources, so a shorter list hides the later adapter rows and
				// list.get never reads past its end.
				return Math.min(list.size(), getAdapter().getCount());
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = getAdapter().getDropDownView(position, convertView, parent);
				cell.setSelected(position == getSelectedItemPosition());
				return cell;
			}
		});
		// Before layout the root width is 0, so the popup then spans the full width. Otherwise it
		// leaves axisX on each side: a root of 1080 with axisX 40 gives 1000.
		int width = getRootView().getWidth() > 0 ? getRootView().getWidth() - 2 * axisX : ViewGroup.LayoutParams.MATCH_PARENT;
		popup = new PopupWindow(grid, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				setSelection(position);
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dim(1f);
			}
		});
		dim(bgAlpha);
		popup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, axisX, axisY);
		return true;
	}

	private void dim(float alpha) {
		// Dimming needs the hosting Activity's window. In any other context, the popup opens
		// undimmed.
		if (getContext() instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) getContext()).getWindow().setAttributes(lp);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dismissing here also runs the dismiss listener, so the window alpha is back at 1 once
		// the view is gone.
		if (isShowingPopup())
			popup.dismiss();
		super.onDetachedFromWindow();
	}
}
