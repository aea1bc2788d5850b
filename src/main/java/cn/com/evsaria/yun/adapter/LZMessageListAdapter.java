/*
 * Shows messages as rows with title, sender and send time, plus an unread marker. The adapter
 * works on the caller's list directly. addData appends to that list, and setRead sets an item's
 * status to 1. Each change is followed by notifyDataSetChanged so the list view redraws.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.MessageItem;

import java.util.List;

/**
 * 消息列表适配器
 */
public class LZMessageListAdapter extends BaseAdapter {

	private Context context;
	private List<MessageItem> data;

	/**
	 * 
	 * @param context
	 * @param data 消息数据
	 */
	public LZMessageListAdapter(Context context, List<MessageItem> data) {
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
		View view = LayoutInflater.from(context).inflate(
				R.layout.lz_message_item, null);

		View tip = view.findViewById(R.id.tip_message_unread);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_message_title);
		TextView tvSender = (TextView) view
				.findViewById(R.id.tv_message_sender);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_message_date);

		if (data.size() > 0) {
			MessageItem item = data.get(position);
			tvTitle.setText(item.getTitle());
			tvSender.setText(item.getSender());
			tvTime.setText(item.getSendTime());
			// Status 1 counts as read; any other value, 0 included, keeps the unread marker
			// visible.
			if(item.getStatus() == 1){
				tip.setVisibility(View.GONE);
			} else {
				tip.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * 添加数据
	 * @param list
	 */
	public void addData(List<MessageItem> list){
		// The caller's list is changed in place, so it must support addAll; an unmodifiable list
		// throws UnsupportedOperationException.
		data.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加数据
	 * @param item
	 */
	public void addData(MessageItem item){
		// contains relies on MessageItem.equals; a duplicate is dropped silently and causes no
		// refresh.
		if(!data.contains(item)){
			data.add(item);
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 设置为已读
	 * @param position
	 */
	public void setRead(int position){
		// The redraw runs only when the status actually changes, so marking an already read
		// message does nothing.
		if(data.get(position).getStatus() != 1){
			data.get(position).setStatus(1);
			notifyDataSetChanged();
		}
		
	}
	
}
