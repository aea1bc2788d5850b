/*
 * Flattens groups into one ListView position list in which each group takes one header row
 * followed by its items. Subclasses supply the counts, data, views and click hooks. getItem and
 * getView turn a flat position into a group index and a row within that group by rescanning the
 * counts on every call.
 */
package cn.com.evsaria.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组ListView适配器，其中count=总元素个数 + 组个数
 * 
 * @ClassName: SimpleGroupListViewAdapter
 * 
 */
public abstract class SimpleGroupListViewAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		// With group counts 2 and 3 the rows are a header, 2 items, a header and 3 items, so the
		// result is 2 + 5 = 7.
		int groupCount = getGroupCount();
		int totalCount = groupCount;
		for (int i = 0; i < groupCount; i++) {
			totalCount = totalCount + getGroupItemCount(i);
		}
		return totalCount;
	}
	
	@Override
	public Object getItem(int position) {
		final int groupIndex = getGroupIndex(position);
		if (isGroup(position)) {
			return getGroup(groupIndex);
		} else {
			final int rowIndex = getCurrentRowIndex(position, groupIndex);
			return getGroupItem(groupIndex, rowIndex);
		}
	}

	@Override
	public long getItemId(int position) {
		// The flat position serves as the id, so a row's id changes whenever the counts before it
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int groupIndex = getGroupIndex(position);
		View view = null;
		if (isGroup(position)) {
			view = getGroupView(position, groupIndex, convertView, parent);
			// A new listener is set on every bind, so a recycled convertView never keeps the
			// indices of the row it showed before. The boolean the click hooks return is ignored.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onGroupClick(groupIndex);
				}
			});
		} else {
			final int rowIndex = getCurrentRowIndex(position, groupIndex);
			view = getItemView(position, groupIndex, rowIndex, convertView, parent);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(groupIndex, rowIndex);
				}
			});
		}
		return view;
	}

	/**
	 * 组个数
	 * @return
	 */
	public abstract int getGroupCount();
	/**
	 * 组内元素个数，不包含组
	 * @return
	 */
	public abstract int getGroupItemCount(int groupIndex);
	
	public abstract Object getGroup(int groupIndex);
	
	public abstract Object getGroupItem(int groupIndex, int rowIndex);
	
	public abstract boolean onGroupClick(int groupIndex);
	
	public abstract boolean onItemClick(int groupIndex, int rowIndex);
	
	/**
	 * 创建组视图
	 * @param position
	 * @param groupIndex
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public abstract View getGroupView(int position, int groupIndex, View convertView, ViewGroup parent);
	
	/**
	 * 创建组成员视图
	 * @param position
	 * @param groupIndex 组ID
	 * @param rowIndex 组内ID
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public abstract View getItemView(int position, int groupIndex, int rowIndex, View convertView, ViewGroup parent);
	
	/**
	 * 是否是分组
	 * @param position
	 * @return
	 */
	public boolean isGroup(int position) {
		// Header positions start at 0, and each later one is the previous header plus that group's
		// item count plus one. With counts 2 and 3 the headers are at 0 and 3.
		boolean result = false;
		int groupCount = getGroupCount();
		if (groupCount > 0) {
			int current = 0;
			for (int i = 0; i < groupCount; i++) {
				if (position == current) {
					result = true;
					break;
				}
				current = current + getGroupItemCount(i) + 1;
			}
		}
		return result;
	}
	
	/**
	 * 获取组索引值
	 * @param position
	 * @return
	 */
	public int getGroupIndex(int position) {
		// Keeps the last group whose header is at or before position, so position 5 with counts 2
		// and 3 gives group 1. With no groups it returns 0.
		int result = 0;
		int groupCount = getGroupCount();
		if (groupCount > 0) {
			int current = 0;
			for (int i = 0; i < groupCount; i++) {
				if (position >= current) {
					result = i;
					current = current + getGroupItemCount(i) + 1;
				} else if (position < current) {
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Expects group to come from getGroupIndex and position not to be a header. For position 5,
	 * group 1 and counts 2 and 3, currentMin is 2 + 1 + 1 = 4 (the group's first item) and
	 * currentMax is 5. The scan from 4 stops at 5 with rowIndex 1.
	 */
	private int getCurrentRowIndex(int position, int group) {
		int currentMax = 0;
		int currentMin = 0;
		for (int i = 0; i <= group; i++) {
			if (i == group) {
				currentMin = currentMax + 1 + i;
			}
			currentMax = currentMax + getGroupItemCount(i);
		}
		int rowIndex = 0;
		// 位置中还包含前面各组的组头
		for (int i = currentMin; i <= currentMax + group; i++) {
			if (position == i) {
				break;
			} else {
				rowIndex++;
			}
		}
		return rowIndex;		
	}
}
