/*
 * Binds PublicItem entries to listview_item rows with name and icon. It uses the same row layout
 * as the expandable public service list, but for one flat group.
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
import cn.com.evsaria.yun.entity.PublicItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * All items of one public service group: icon and name, row i = item i.
 */
public class PublicServeItemListAdapter extends BaseAdapter {

	private Context context;
	private List<PublicItem> data;

	public PublicServeItemListAdapter(Context context, List<PublicItem> data) {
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
		// A new row is inflated on every call and convertView is ignored, so no earlier binding
		// can carry over into it.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
		PublicItem item = data.get(position);
		((TextView) view.findViewById(R.id.tv_item)).setText(item.getITEM_NAME());
		// Only the first row hides its line view, and every other row shows it.
		view.findViewById(R.id.line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		// The icon loads asynchronously through the ImageLoader singleton, which must already be
		// initialised.
		ImageLoader.getInstance().displayImage(item.getITEM_ICON(), (ImageView) view.findViewById(R.id.image_item));
		return view;
	}
}
