/*
 * Shows a mixed list of letters in lz_my_letter_item rows and picks the binding for each row by
 * the item's runtime type. Written letters show title, time, number and status. Any other item is
 * treated as a favourited MayorLetterItem and shows only title and time. The list holds Object so
 * both kinds can share one ListView.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.MayorLetterItem;
import cn.com.evsaria.yun.entity.MyLetterItem;

import java.util.List;

/**
 * Letters of the user: MyLetterItem (written, with number and state) or MayorLetterItem
 * (favourites). The constructor only keeps its arguments: it runs before onCreate.
 */
public class LZMyLetterAdapter extends BaseAdapter {

	private Context context;
	private List<Object> data;

	public LZMyLetterAdapter(Context context, List<Object> data) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.lz_my_letter_item, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_letter_title);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_letter_time);
		TextView tvCode = (TextView) convertView.findViewById(R.id.tv_letter_code);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_letter_status);
		Object item = data.get(position);
		// The type is tested per item, so the list may mix both kinds in any order.
		if (item instanceof MyLetterItem) {
			MyLetterItem letter = (MyLetterItem) item;
			tvTitle.setText(letter.getMsgTitle());
			tvTime.setText(letter.getSentTime());
			tvCode.setText(letter.getMsgCodeShow());
			tvStatus.setText(letter.getMsgStatus());
			// Visibility is reset on every bind because rows are recycled across both kinds, and a
			// row last used for a favourite has these views set to GONE.
			tvCode.setVisibility(View.VISIBLE);
			tvStatus.setVisibility(View.VISIBLE);
		} else {
			// Any item that is not a MyLetterItem is cast here, so an item of a third type throws
			// ClassCastException.
			MayorLetterItem letter = (MayorLetterItem) item;
			tvTitle.setText(letter.getMsgTitle());
			tvTime.setText(letter.getSentTime());
			// The number and status views are hidden rather than cleared, since favourites carry
			// neither.
			tvCode.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
		}
		return convertView;
	}
}
