package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.MyAppoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The appointments of one type (0 hospital, 1 government centre) without group headers: the rows
 * are LZAppoListAdapter's, and the window label follows the type given here.
 */
public class LZAppoListNewAdapter extends LZAppoListAdapter {

	private int type;

	public LZAppoListNewAdapter(Context context, List<MyAppoItem> data, int type) {
		super(context, new ArrayList<Object>(data));
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.tv_appointment_window_key)).setText(type == 1 ? "预约窗口 : " : "预约医院：");
		return view;
	}
}
