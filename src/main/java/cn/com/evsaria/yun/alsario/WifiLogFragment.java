/*
 * Lists the Wi-Fi log in a ListView backed by a string list that the adapter shares. On creation,
 * the whole stored log is added as a single list item. Close hides and removes this fragment in
 * one transaction. Clear wipes both the stored log and the list.
 */
package cn.com.evsaria.yun.alsario;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.WifiLogListAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiLogFragment extends Fragment {

	private Button btnClose;
	private Button btnClear;

	private ListView wifiList;
	private View parentView;
	/**
	 * This same list instance is handed to the adapter, so changing it and calling
	 * notifyDataSetChanged updates the view.
	 */
	private List<String> data;
	private WifiLogListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		parentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wifi_log, container, false);
		initView();
		return parentView;
	}

	private void initView() {
		wifiList = (ListView) parentView.findViewById(R.id.wifi_log_list);
		btnClose = (Button) parentView.findViewById(R.id.btn_close);
		btnClear = (Button) parentView.findViewById(R.id.btn_clear);

		data = new ArrayList<String>();
		adapter = new WifiLogListAdapter(getActivity(), data);
		wifiList.setAdapter(adapter);
		addLog(WifiLogHandler.getInstance(getActivity()).getAllLog());
		btnClose.setOnClickListener(listener);
		btnClear.setOnClickListener(listener);
	}

	/**
	 * Needs onCreateView to have run first, since data and adapter are created in initView.
	 */
	public void addLog(String log) {
		data.add(log);
		adapter.notifyDataSetChanged();
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnClose) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.hide(WifiLogFragment.this);
				ft.remove(WifiLogFragment.this);
				ft.commit();
			} else if (v == btnClear) {
				WifiLogHandler.getInstance(getActivity()).deleteAllLog();
				data.clear();
				adapter.notifyDataSetChanged();
			}
		}
	};
}
