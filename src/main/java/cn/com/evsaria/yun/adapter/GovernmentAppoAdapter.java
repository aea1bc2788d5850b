/*
 * Shows each GAppoRespData of the list as a one-line row with its window name, reusing the rows
 * the ListView hands back.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.GAppoRespData;

import java.util.List;

/**
 * 政务中心可预约窗口列表，每行为窗口名称
 */
public class GovernmentAppoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GAppoRespData> data;

	public GovernmentAppoAdapter(Context context, List<GAppoRespData> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// The count follows the list's current size, so the list must not change size without
		// notifying the adapter.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the tv_item view, so only its text is set again for the new
		// position.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_government_appo_item, parent, false);
		((TextView) convertView.findViewById(R.id.tv_item)).setText(data.get(position).getWindowName());
		return convertView;
	}
}
