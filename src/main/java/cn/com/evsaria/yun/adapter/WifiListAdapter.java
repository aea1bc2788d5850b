package cn.com.evsaria.yun.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evsaria.yun.R;

import java.util.List;

/**
 * Hotspots found by a scan: SSID and a signal image (level 2 strong above -50 dBm, 1 fair above
 * -70 dBm, else 0 weak, the thresholds of the WiFi screen's signal text).
 */
public class WifiListAdapter extends BaseAdapter {

	private Context context;
	private List<ScanResult> data;

	public WifiListAdapter(Context context, List<ScanResult> data) {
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
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.wifi_list_item, parent, false);
		ScanResult result = data.get(position);
		((TextView) view.findViewById(R.id.tv_ssid)).setText(result.SSID);
		((ImageView) view.findViewById(R.id.image_signal))
				.setImageLevel(result.level > -50 ? 2 : result.level > -70 ? 1 : 0);
		return view;
	}
}
