package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.MyAppoItem;

import java.util.List;

/**
 * Mixed list. Integer entries are section headers, and MyAppoItem entries are the appointments
 * that follow their header.
 */
public class LZAppoListAdapter extends BaseAdapter{

	private Context context;
	private List<Object> data;
	/**
	 * The type of a header (0 hospital, 1 government centre). An item row sets it from the header
	 * above it to choose the window label.
	 */
	private int flag = -1;
	
	public LZAppoListAdapter(Context context, List<Object> data){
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
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Integer entries are group headers: 0 = hospital, 1 = government center
		if(data.get(position) instanceof Integer){
			// convertView is not reused. A new view is inflated for each position.
			convertView = inflater.inflate(R.layout.lz_appointment_item_group, null);
			TextView tvGroupName = (TextView)convertView.findViewById(R.id.tv_appointment_group);
			if((Integer)data.get(position) == 0){
				flag = 0;
				tvGroupName.setText("医院挂号预约");
			}else if((Integer)data.get(position) == 1){
				flag = 1;
				tvGroupName.setText("政务中心排队叫号预约");
			}
		}else if(data.get(position) instanceof MyAppoItem){
			convertView = inflater.inflate(R.layout.lz_appointment_item, null);
			TextView tvAppoTitle = (TextView)convertView.findViewById(R.id.tv_appointment_title);
			TextView tvAppoDate = (TextView)convertView.findViewById(R.id.tv_appointment_date);
			TextView tvAppoTime = (TextView)convertView.findViewById(R.id.tv_appointment_time);
			TextView tvWindowKey = (TextView)convertView.findViewById(R.id.tv_appointment_window_key);
			TextView tvWindowValue = (TextView)convertView.findViewById(R.id.tv_appointment_window_value);
			
			MyAppoItem appoItem = (MyAppoItem)data.get(position);
			tvAppoTitle.setText(appoItem.getAppoName());
			tvAppoDate.setText(appoItem.getAppoDateShow());
			tvAppoTime.setText(appoItem.getAppoTimeStartShow());
			// The label follows the header above this row, not the header bound last. With no
			// header above, flag is -1 and the key label keeps the layout's text.
			flag = -1;
			for(int i = position - 1; i >= 0 && flag == -1; i--){
				if(data.get(i) instanceof Integer){
					flag = (Integer)data.get(i);
				}
			}
			if(flag == 1){
				tvWindowKey.setText("预约窗口 : ");
			}else if(flag == 0){
				tvWindowKey.setText("预约医院：");
			}
			tvWindowValue.setText(appoItem.getAppoWindow());
		}
		// Entries that are neither Integer nor MyAppoItem return the convertView passed in.
		return convertView;
	}
	
	/**
	 * Appends to the same list the adapter reads from.
	 */
	public void addData(List<Object> list){
		this.data.addAll(list);
		this.notifyDataSetChanged();
	}
	
	public void removeData(int position){
		// Negative positions are ignored.
		if(position >= 0){
			data.remove(position);
			this.notifyDataSetChanged();
		}
	}
}
