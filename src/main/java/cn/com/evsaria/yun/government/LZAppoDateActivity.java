/*
 * Shows the dates that can be booked for one window and lets the user pick one. initView reads the
 * "code" and "windowName" extras, sets the heading, and calls loadingAppo to fetch the appointment
 * data. On success the parsed AppoResp goes to addDate, which lists its dates. Tapping a date
 * starts LZAppoTimeActivity with the whole response and the chosen date. The progress bar is shown
 * before the request and hidden again on every outcome.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZAppoDateListAdapter;
import cn.com.evsaria.yun.entity.AppoDateInfo;
import cn.com.evsaria.yun.entity.AppoResp;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.net.HttpClientContext;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class LZAppoDateActivity extends BaseActivity {
	private ProgressBar barLoading;
	private ListView listView;
	/**
	 * Request code passed to startActivityForResult when the time screen is opened.
	 */
	public static int APP_TIME_CODE = 12;
	private TextView tvWindowName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_government_appo);
		initView();
	}
/**
 * 初始化view
 */
	private void initView() {
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setText("选择日期");
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barLoading = (ProgressBar) findViewById(R.id.barloading);
		listView = (ListView) findViewById(R.id.government_listview);
		tvWindowName = (TextView) findViewById(R.id.tv_window_name);
		String code = getIntent().getStringExtra("code");
		String windowName = getIntent().getStringExtra("windowName");
		// A missing windowName extra gives null, which string concatenation turns into the text
		// null.
		tvWindowName.setText(windowName + "可预约日期");
		tvWindowName.setVisibility(View.VISIBLE);
		loadingAppo(code);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean suc = false;
		switch (item.getItemId()) {
		// 显示标题栏返回逻辑
		case android.R.id.home:
			finish();
			suc = true;
			break;
		default:
			suc = super.onOptionsItemSelected(item);
			break;
		}
		return suc;
	}

	/**
	 * The listener captures the same dateInfos list the adapter shows, so a tapped position
	 * indexes the matching entry. The full response is passed on so the next screen can find
	 * schedules and statuses for the date without another request.
	 */
	protected void addDate(final List<AppoDateInfo> dateInfos,final AppoResp result) {
		LZAppoDateListAdapter adapter = new LZAppoDateListAdapter(this,dateInfos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The display string sent here is what LZAppoTimeActivity compares with each
				// status group's getDate.
				String date = dateInfos.get(position).getDateShow();
				Intent intent = new Intent(LZAppoDateActivity.this,LZAppoTimeActivity.class);
				intent.putExtra("response", result);
				intent.putExtra("date", date);
				startActivityForResult(intent, APP_TIME_CODE);
			}
		});
	}

	protected void loadingAppo(final String code) {
		barLoading.setVisibility(View.VISIBLE);
		HttpClientContext.getInstance().getAppoList(code,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							Gson gson = new Gson();
							AppoResp result = gson.fromJson(response, AppoResp.class);
							// Only respCode 100 counts as success; any other code hides the bar
							// and shows a generic failure toast.
							if (result.getRespCode() == 100) {
								List<AppoDateInfo> dateList = result.getRespData().getDateInfo();
								addDate(dateList, result);
								barLoading.setVisibility(View.GONE);
							} else {
								barLoading.setVisibility(View.GONE);	
								Toast.makeText(LZAppoDateActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							barLoading.setVisibility(View.GONE);
							try {
								JsonParse jsonParse = new JsonParse(response);
								Toast.makeText(LZAppoDateActivity.this, (String)jsonParse.getAttr("respMsg"), Toast.LENGTH_SHORT).show();
							} catch (Exception e1) {
								e1.printStackTrace();
								Toast.makeText(LZAppoDateActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						// Network-level failure: the bar is hidden so the screen does not stay in
						// a loading state.
						barLoading.setVisibility(View.GONE);	
						Toast.makeText(LZAppoDateActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

				});
	}
}
