/*
 * Shows the service-center windows that take queue appointments and opens a date screen for the
 * chosen one. onCreate builds the views and then calls refresh, which shows the loading state and
 * requests the window list through HttpClientContext. On success the parsed entries are appended
 * to appoList, sorted, and shown through the adapter; on failure a tappable message replaces the
 * list and runs refresh again. The adapter and the item-click listener share the same appoList
 * instance, so sorting it in place keeps list positions and click targets in step.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.GovernmentAppoAdapter;
import cn.com.evsaria.yun.entity.GAppoRespData;
import cn.com.evsaria.yun.entity.GovernmentAppo;
import cn.com.evsaria.yun.net.HttpClientContext;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class GovernmentAppoActivity extends FragmentActivity {

	/**
	 * Request code passed with startActivityForResult when the date screen is opened.
	 */
	public static final int APPO_DATE_CODE = 11;
	private ProgressBar barLoading;
	private TextView tvLoading;
	private TextView tvEmpty;
	private ListView listView;
	private GovernmentAppoAdapter adapter;
	/**
	 * Owned by this activity and shared by reference with the adapter and the click listener; it
	 * is only changed by addAll and by sorting.
	 */
	private List<GAppoRespData> appoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_government_appo);
		initView();
		refresh();
	}

	protected void initView() {
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(listener);

		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setText("政务中心排队叫号预约");
		listView = (ListView) findViewById(R.id.government_listview);
		barLoading = (ProgressBar) findViewById(R.id.loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading_content);
		tvEmpty = (TextView) findViewById(R.id.empty);
		// The list must exist before the adapter and listener are built, because both keep this
		// same reference.
		appoList = new ArrayList<GAppoRespData>();
		adapter = new GovernmentAppoAdapter(this, appoList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListOnItemClickListener(appoList));

		// Tapping the error message runs refresh, which is the only retry path.
		tvEmpty.setOnClickListener(listener);
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.empty:
				refresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides both the list and the error text while the request is in flight, so only the spinner
	 * and its text are visible.
	 */
	private void refresh() {
		barLoading.setVisibility(View.VISIBLE);
		tvLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("正在加载数据");
		listView.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
		loading();
	}

	/**
	 * Hides the loading views and the list, and shows info as the tappable error text.
	 */
	private void showError(String info) {
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(info);
	}

	private void notifyDataSetChanged() {
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		// Sorting must happen before notifyDataSetChanged so that the adapter draws rows in their
		// final order.
		orderList();
		adapter.notifyDataSetChanged();

	}

	/**
	 * 根据Order排序
	 */
	protected void orderList() {
		Collections.sort(appoList, new Comparator<GAppoRespData>() {
			@Override
			public int compare(GAppoRespData appo1, GAppoRespData appo2) {
				// Sorts in ascending order by getOrder() compared as Integer values; for example,
				// orders 3, 1, 2 become 1, 2, 3.
				return Integer.valueOf(appo1.getOrder()).compareTo(
						Integer.valueOf(appo2.getOrder()));
			}
		});
	}

	private void loading() {
		HttpClientContext.getInstance().getGovernmentList(
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							// 返回结果包含respCode及respData（窗口名称windowName、编码code）
							Gson gson = new Gson();
							// Any exception from parsing or from reading the result, including a
							// null reply, goes to the catch block and shows the server-data
							// message.
							GovernmentAppo result = gson.fromJson(response,
									GovernmentAppo.class);
							// Only respCode 100 counts as success; any other code shows the
							// load-failure message.
							if (result.getRespCode() == 100) {
								// New entries are appended to what appoList already holds and are
								// then shown through notifyDataSetChanged.
								appoList.addAll(result.getRespData());
								notifyDataSetChanged();
							} else {
								showError("加载数据失败，请稍后重试");
							}
						} catch (Exception e) {
							barLoading.setVisibility(View.GONE);
							showError("服务器数据异常，请稍后重试");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// Covers network errors and non-success HTTP responses.
						showError("网络异常，请检查您的网络设置");
					}
				});
	}

	/**
	 * Maps a tapped row to its entry by position in the shared list, which matches the adapter's
	 * order because both use the same sorted list.
	 */
	protected class ListOnItemClickListener implements OnItemClickListener {

		private List<GAppoRespData> data;

		public ListOnItemClickListener(List<GAppoRespData> data) {
			this.data = data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(GovernmentAppoActivity.this,
					LZAppoDateActivity.class);
			// The window's code and name go to LZAppoDateActivity so that it can load dates for
			// that window.
			intent.putExtra("code", data.get(position).getCode());
			intent.putExtra("windowName", data.get(position).getWindowName());
			startActivityForResult(intent, APPO_DATE_CODE);
		}
	}

}
