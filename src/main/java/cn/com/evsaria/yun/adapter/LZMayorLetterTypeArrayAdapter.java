/*
 * Drop-down adapter for letter types. Every constructor forwards to ArrayAdapter and also keeps
 * its own reference to the items. The overridden getView uses that reference to show each entry in
 * the lz_spinner_type_result layout. Only getView is overridden, so drop-down rows come from
 * ArrayAdapter's handling of the given resources.
 */
package cn.com.evsaria.yun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.evsaria.yun.R;

import java.util.Arrays;
import java.util.List;

/**
 * 信件类型下拉列表Adapter
 */
public class LZMayorLetterTypeArrayAdapter extends ArrayAdapter<String> {

	private Context context;
	/**
	 * Set only by the constructors that take items; the two without items leave it null, and
	 * getView then throws NullPointerException.
	 */
	private List<String> data;

	public LZMayorLetterTypeArrayAdapter(Context context,
			int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	public LZMayorLetterTypeArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		this.context = context;
	}

	public LZMayorLetterTypeArrayAdapter(Context context,
			int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
		// show up here.
		data = Arrays.asList(objects);
	}

	public LZMayorLetterTypeArrayAdapter(Context context, int resource,
			int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		data = Arrays.asList(objects);
	}

	public LZMayorLetterTypeArrayAdapter(Context context,
			int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The caller's list is stored as given, not copied.
		data = objects;
	}

	public LZMayorLetterTypeArrayAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		data = objects;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated with no parent and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(
				R.layout.lz_spinner_type_result, null);

		TextView name = (TextView) view.findViewById(R.id.type_result);

		// The size check only covers an empty list; a position past the end still throws.
		if (data.size() > 0) {
			name.setText(data.get(position));
		}

		return view;
	}

}
