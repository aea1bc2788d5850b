/*
 * Shows each log line of the list as one TextView row inflated from wifi_log_item.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;

import java.util.List;

/**
 * Lines of the WiFi log panel, one text row each.
 */
public class WifiLogListAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;

	public WifiLogListAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The count is read from the list on every call, so lines appended to it appear once the
		// caller notifies the adapter.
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
		// wifi_log_item's root must be a TextView for this cast, and recycled rows keep their view
		// and take the new line.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.wifi_log_item, parent, false));
		view.setText(data.get(position));
		return view;
	}
}
