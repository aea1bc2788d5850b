/*
 * Lists appointment dates, one row per entry, each labelled with its month, day and weekday.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.AppoDateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LZAppoDateListAdapter extends BaseAdapter{
	
	private Context context;
	private List<AppoDateInfo> data;
	
	public LZAppoDateListAdapter(Context context, List<AppoDateInfo> data){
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
		// Each call inflates a new row, so no text or colour carries over from an earlier
		// position.
		View view = LayoutInflater.from(context).inflate(R.layout.list_government_appo_item, null);
		TextView tvItem = (TextView)view.findViewById(R.id.tv_item);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		if(data.size() > 0){
			String dateStr = data.get(position).getDateShow();
			 try {
				date = sdf.parse(dateStr);
				// getMonth is zero-based, hence the +1. A yyyy-MM-dd string with month 03 and day
				// 05 shows as 3月5日, followed by the weekday in brackets.
				tvItem.setText((date.getMonth()+1)+"月"+date.getDate()+"日"+"("+data.get(position).getWeekday()+")");
			} catch (ParseException e) {
				e.printStackTrace();
				// A string that does not parse is shown as it is, followed by the weekday.
				tvItem.setText(dateStr+"("+data.get(position).getWeekday()+")");
			}
			
			// Rows whose isWork is 0 get the colour #4f4f4f, and other rows keep the layout's
			// colour.
			if(data.get(position).getIsWork() == 0){
				tvItem.setTextColor(Color.parseColor("#4f4f4f"));
			}
			
		}
		return view;
	} 
}
