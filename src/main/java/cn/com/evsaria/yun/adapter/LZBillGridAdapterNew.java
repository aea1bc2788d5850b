package cn.com.evsaria.yun.adapter;

import android.content.Context;

import java.util.List;

/**
 * One cell per "label：value" line of a bill detail row, all in black.
 */
public class LZBillGridAdapterNew extends LZBillGridAdapter {

	public LZBillGridAdapterNew(Context context, List<String> data) {
		super(context, data, "#000000", 0);
	}
}
