/*
 * Binds Category entries to gov_category_item rows and shows the icon only when the category
 * carries a drawable resource. Rows are recycled and the list is kept by reference.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.Category;

import java.util.List;

/**
 * 办事指南类别列表：图标（部门无图标，drawableResId 为 0）及类别名称
 */
public class BSApproveListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Category> data;

	public BSApproveListAdapter(Context context, List<Category> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, not a property of the category.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.gov_category_item, parent, false);
		Category category = data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.image_icon);
		// No valid resource id is 0, so 0 marks a category without an icon.
		if (category.drawableResId != 0) {
			icon.setImageResource(category.drawableResId);
			icon.setVisibility(View.VISIBLE);
		} else {
			// Hiding the icon matters for recycled rows, because a row that last showed another
			// category's icon would otherwise keep it.
			icon.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_category_name)).setText(category.categoryName);
		return convertView;
	}
}
