/*
 * Binds MayorLetterItem entries to gov_letter_item rows. The numeric letter type becomes a label
 * from the lz_letter_type string array, and the answer content becomes an answered or unanswered
 * state. The array is read once in the constructor, and typeName maps each row's code through it.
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

import java.util.List;

/**
 * 市长信箱信件列表：标题、发信时间、类型（lz_letter_type 第 msgType+1 项）及是否已回复
 */
public class LZMayorBoxLetterListAdapter extends BaseAdapter {

	private Context context;
	private List<MayorLetterItem> data;
	private String[] types;

	public LZMayorBoxLetterListAdapter(Context context, List<MayorLetterItem> data) {
		this.context = context;
		this.data = data;
		// Loading the array once means each getView only indexes into it.
		this.types = context.getResources().getStringArray(R.array.lz_letter_type);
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.gov_letter_item, parent, false);
		MayorLetterItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_letter_title)).setText(item.getMsgTitle());
		((TextView) convertView.findViewById(R.id.tv_letter_time)).setText(item.getSentTime());
		((TextView) convertView.findViewById(R.id.tv_letter_type)).setText(typeName(item.getMsgType()));
		// An answer made only of whitespace counts as no answer.
		boolean answered = item.getAnswCont() != null && item.getAnswCont().trim().length() > 0;
		TextView state = (TextView) convertView.findViewById(R.id.tv_letter_state);
		state.setText(answered ? R.string.gov_letter_answered : R.string.gov_letter_unanswered);
		// The enabled flag is set on every bind, so a recycled row never keeps the previous
		// letter's state.
		state.setEnabled(answered);
		return convertView;
	}

	/** 类型编号 k 对应数组第 k+1 项（第 0 项为"全部"）；无法识别时为空 */
	private String typeName(String msgType) {
		try {
			// For example, msgType " 2 " trims to 2 and gives k = 3. "-1" gives k = 0, which the
			// range check rejects, as it does any k at or beyond the array length.
			int k = Integer.parseInt(msgType.trim()) + 1;
			return k > 0 && k < types.length ? types[k] : "";
		} catch (RuntimeException e) {
			return "";
		}
	}
}
