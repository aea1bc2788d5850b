/*
 * Fills a grid with one text cell per string in data. The first numColumn cells are drawn in
 * textColor and every later cell in black.
 */
package cn.com.evsaria.yun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;

import java.util.List;

/**
 * 类描述：消费记录GridView适配器
 */
@SuppressLint({ "ViewHolder", "InflateParams" })
public class LZBillGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private String textColor;
	// Cells at positions 0 to numColumn-1 get textColor; 0 or less leaves all cells black, and a
	// value of data.size() or more colors them all.
	private int numColumn;

	/**
	 * 
	 * @param context
	 * @param data 数据
	 * @param textColor 文字颜色
	 * @param numColumn 前numColumn个格子使用指定的文字颜色
	 */
	public LZBillGridAdapter(Context context, List<String> data,
			String textColor, int numColumn) {
		this.context = context;
		this.data = data;
		this.textColor = textColor;
		this.numColumn = numColumn;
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
		// Each cell is inflated anew; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.lz_bill_gridview_item, null);

		if (data.size() > 0) {
			String column = data.get(position);

			TextView tvContent = (TextView) view.findViewById(R.id.textview);
			tvContent.setText(column);

			if (position < numColumn) {
				// textColor is parsed on every colored cell, so an unparseable string throws when
				// the first such cell is drawn.
				tvContent.setTextColor(Color.parseColor(textColor));
			} else {
				tvContent.setTextColor(Color.parseColor("#000000"));
			}
		}

		return view;
	}

}
