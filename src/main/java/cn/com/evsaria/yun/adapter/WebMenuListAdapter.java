/*
 * Shows each label of the list as one TextView row inflated from web_menu_item, so a row's
 * position serves directly as the menu index.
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
 * Labels of the web screen's option menu; a row's position is the menu position.
 */
public class WebMenuListAdapter extends BaseAdapter {

	private Context context;
	private List<String> labels;

	public WebMenuListAdapter(Context context, List<String> labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires web_menu_item's root to be a TextView. A recycled row is reused and
		// only its text is replaced with the label at this position.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.web_menu_item, parent, false));
		view.setText(labels.get(position));
		return view;
	}
}
