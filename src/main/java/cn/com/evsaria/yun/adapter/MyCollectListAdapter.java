/*
 * Binds MyCollectItem favourites to mycollect_item rows with a title, a time and a kind label,
 * recycling the rows the ListView passes back.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.MyCollectItem;

import java.util.List;

/**
 * The user's favourites: title, time and kind (type "1" an approval item, "2" a web page).
 */
public class MyCollectListAdapter extends BaseAdapter {

	private Context context;
	private List<MyCollectItem> data;

	public MyCollectListAdapter(Context context, List<MyCollectItem> data) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mycollect_item, parent, false);
		}
		// The kind label calls equals on the literal "1", so a null type gives 网页 instead of
		// throwing. Every type other than "1", including "2", shows 网页.
		MyCollectItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_collect_title)).setText(item.getCOLLECTION_TITLE());
		((TextView) convertView.findViewById(R.id.tv_collect_time)).setText(item.getCOLLECTION_TIME());
		((TextView) convertView.findViewById(R.id.tv_collect_type)).setText("1".equals(item.getCOLLECTION_TYPE()) ? "办事指南" : "网页");
		return convertView;
	}
}
