/*
 * Backs a four-column grid of module buttons. The constructor copies the given modules and pads
 * the copy with blank modules until the count is a multiple of four, so the last row is full.
 * getView binds each position to a reused button. A module with a nonzero icon gets an enabled
 * button with that icon on top, and a click opens the module's activity when it has one. The add
 * and remove methods change the copy and call notifyDataSetChanged so the grid redraws.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.module.Module;

import java.util.ArrayList;
import java.util.List;

public class AppGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Module> list;
	
	private static final int COLUMN_NUM = 4;
	public static final int HOME_FRAGMENT_TAG=20;
	public static final int APP_MORE_TAG = 21;
	
	public AppGridViewAdapter(Context context,List<Module> list) {
		this.context = context;
		// A copy of the caller's list, padded once here rather than during layout.
		this.list = new ArrayList<Module>(list);
		
		// Pad the list with blank modules so the last row is full
		int mod = this.list.size() % COLUMN_NUM;
		// For example, 6 modules gives 6 % 4 = 2, so 4 - 2 = 2 blanks are added, making 8.
		if(mod != 0){
			int nullNum = COLUMN_NUM - mod;
			for(int i=0; i<nullNum; i++){
				// Each blank goes through addModule, which adds it only if list.contains finds no
				// equal module already in the list.
				Module mNull = new Module("", 2, 0);
				addModule(mNull);
			}
		}
	}
	
	public AppGridViewAdapter(Context context,List<Module> list,Handler mHandler, int clickSource) {
		// Delegates to the two-argument constructor, so the list is copied and padded in the same
		// way.
		this(context, list);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
			viewHolder.button = (Button)convertView.findViewById(R.id.btn_app);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Module app = list.get(position);
		if(app.getIcon() != 0){
			viewHolder.button.setEnabled(true);
			viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(0, app.getIcon(), 0, 0);
		}else{
			// An icon of 0, as on the padding modules, gets a disabled button with no icon.
			viewHolder.button.setEnabled(false);
			viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		viewHolder.button.setText(app.getName());
		// setOnClickListener below makes the button clickable again, so an enabled button still
		// starts its activity, while a disabled button receives no clicks.
		viewHolder.button.setClickable(false);
		viewHolder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(app.getActivity() != null){
					context.startActivity(new Intent(context, app.getActivity()));
				}
			}
		});
		
		return convertView;
	}
	
	public void addModule(Module m){
		if(!list.contains(m)){
			this.list.add(m);
			notifyDataSetChanged();
		}
	}
	
	public void removeModule(Module m){
		if(list.contains(m)){
			this.list.remove(m);
		}
		notifyDataSetChanged();
	}
	
	public void removeModule(List<Module> mList){
		for(Module m : mList){
			removeModule(m);
		}
	}
	
	/**
	 * Adds every module not already present and notifies once at the end, whereas the
	 * single-module addModule notifies after each add.
	 */
	public void addModule(List<Module> mList){
		for(Module m : mList){
			if(!list.contains(m)){
				this.list.add(m);
			}
		}
		notifyDataSetChanged();
	}
	
	private static class ViewHolder{
		Button button;
	}
}
