/*
 * Shows each string of the list as one row whose root view is the TextView inflated from
 * life_extend_item.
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
 * Spread entries under the life services grid, one text row each.
 */
public class LifeExtendListAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;

	public LifeExtendListAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The count is read from the list on every call, so the list's changes show after the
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
		// The cast needs life_extend_item's root to be a TextView. A recycled row is reused as it
		// is and only its text is replaced.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.life_extend_item, parent, false));
		view.setText(data.get(position));
		return view;
	}
}
