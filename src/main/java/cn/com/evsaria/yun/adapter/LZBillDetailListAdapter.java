/*
 * Builds one card per bill section for a list view. Each entry of data is a list of strings whose
 * first element holds a title, shown after its full-width colon. The whole list is then handed to
 * an LZBillGridAdapterNew to fill the card's BillGridView. Every card gets the same background: a
 * rectangle filled with bgColor and rounded only on its top corners.
 */
package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.personal.view.BillGridView;

import java.util.List;

/**
 * 类描述：消费记录详情适配器
 */
public class LZBillDetailListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each inner list needs at least one element, because getView reads index 0 as the card title.
	 */
	private List<List<String>> data;
	private String bgColor;

	/**
	 * 
	 * @param context
	 * @param data
	 * @param bgColor 卡片背景颜色
	 */
	public LZBillDetailListAdapter(Context context, List<List<String>> data,
			String bgColor) {
		this.context = context;
		this.data = data;
		this.bgColor = bgColor;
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
		// A new row is inflated on every call and convertView is never reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.lz_bill_listview_item_new, null);

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.layout_card_bg);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		BillGridView gridView = (BillGridView) view
				.findViewById(R.id.lz_gridView);

		if (data.size() > 0) {
			layout.setBackgroundDrawable(drawCornerRadius(bgColor));

			List<String> dataList = data.get(position);
			String title = dataList.get(0);
			// indexOf gives -1 when there is no full-width colon, so substring(0) keeps the whole
			// title; for "类型：充值" the colon is at 2 and "充值" is shown.
			tvTitle.setText(title.substring(title.indexOf("：") + 1));
			// The grid adapter receives the full list, including the title element at index 0.
			LZBillGridAdapterNew adapter = new LZBillGridAdapterNew(context,
					dataList);
			gridView.setAdapter(adapter);
		}

		return view;
	}

	/**
	 * 绘制GradientDrawable，可动态改变背景中的颜色
	 * 
	 * @param color
	 *            背景颜色
	 * @return GradientDrawable
	 */
	private GradientDrawable drawCornerRadius(String color) {
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so bgColor
		// must be a form such as "#RRGGBB".
		int fillColor = Color.parseColor(color);// 内部填充颜色

		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		// Radii come as x/y pairs for top-left, top-right, bottom-right, bottom-left, so only the
		// two top corners are rounded by 10 px.
		gd.setCornerRadii(new float[] { 10, 10, 10, 10, 0, 0, 0, 0 });
		gd.setGradientType(GradientDrawable.RECTANGLE);
		return gd;
	}

}
