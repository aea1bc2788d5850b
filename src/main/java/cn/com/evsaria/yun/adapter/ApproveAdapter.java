/*
 * Binds ApproveItem entries to gov_approve_item rows for a ListView and reuses the rows it hands
 * back. The list is held by reference, so changes to it show once the caller notifies the adapter.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.ApproveItem;

import java.util.List;

/**
 * 办事事项列表：事项名称、办理部门，可在线申请（isMobile 为 1）的加注
 */
public class ApproveAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ApproveItem> data;

	public ApproveAdapter(Context context, List<ApproveItem> data) {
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
		// The id is the position, so the ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled row to reuse. A reused row is rebound
		// in full below, including the marker's visibility, so nothing from its previous item
		// stays.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.gov_approve_item, parent, false);
		ApproveItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_name)).setText(item.itemName);
		((TextView) convertView.findViewById(R.id.tv_unite_name)).setText(item.uniteName);
		// Any isMobile other than 1, such as 0, hides the marker with GONE, so it takes no space.
		convertView.findViewById(R.id.tv_online).setVisibility(item.isMobile == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
