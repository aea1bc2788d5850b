/*
 * Lists OpenGovernmentItem titles and, when hasMore is set, adds one footer row after them. The
 * footer has its own view type, so the ListView never hands a title row to the footer or the
 * reverse. getCount, getItem, getItemViewType and getView all split the positions at data.size().
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.OpenGovernmentItem;
import cn.com.evsaria.yun.government.OpenGovernmentActivity;

import java.util.List;

/**
 * 政务公开/热点办事列表，每行为标题。除政务公开页本身外，列表末尾另有一行"查看更多"
 * （根视图 id 为 foot），点击打开政务公开页。
 */
public class OpenGovernmentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OpenGovernmentItem> data;
	private boolean hasMore;

	public OpenGovernmentListAdapter(Context context, List<OpenGovernmentItem> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		// This is decided once, from the hosting context: the footer is left out when the adapter
		// lives in OpenGovernmentActivity.
		this.hasMore = !(context instanceof OpenGovernmentActivity);
	}

	@Override
	public int getCount() {
		return data.size() + (hasMore ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The footer position has no item, so callers get null there. For example, with 3 titles
		// and a footer, position 3 returns null.
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two types: 0 for title rows and 1 for the footer.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < data.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView passed in here can only be a footer, because the footer's view type is 1.
		if (position >= data.size())
			return convertView != null ? convertView : inflater.inflate(R.layout.listview_foot, parent, false);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.gov_open_item, parent, false);
		((TextView) convertView.findViewById(R.id.tv_open_title)).setText(data.get(position).getTitle());
		return convertView;
	}
}
