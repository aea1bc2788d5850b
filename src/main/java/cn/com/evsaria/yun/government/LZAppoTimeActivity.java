/*
 * Shows the bookable time slots for the date picked on the date screen, reusing the date screen's
 * layout. It reads the AppoResp and date extras and finds the status group whose first item's date
 * equals the picked date. It then writes a heading and gives the schedule list and that group to
 * LZAppoTimeListAdapter. If no group matches, or any exception occurs while reading the extras,
 * showEmpty replaces the list with a message.
 */
package cn.com.evsaria.yun.government;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZAppoTimeListAdapter;
import cn.com.evsaria.yun.entity.AppoResp;
import cn.com.evsaria.yun.entity.AppoScheduleItem;
import cn.com.evsaria.yun.entity.AppoStatusItem;

import java.util.ArrayList;
import java.util.List;

public class LZAppoTimeActivity extends BaseActivity{
	private ListView listView;
	private TextView tvEmpty;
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
		tvBack.setText("选择时段");
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.government_listview);
		tvWindowName = (TextView) findViewById(R.id.tv_window_name);
		tvWindowName.setVisibility(View.VISIBLE);
		tvEmpty = (TextView) findViewById(R.id.empty);
		try {
			AppoResp result = (AppoResp)getIntent().getSerializableExtra("response");
			String date = getIntent().getStringExtra("date");
			List<AppoScheduleItem> scheduleList = result.getRespData().getScheduleInfo();
			List<List<AppoStatusItem>> statusLists = result.getRespData().getStatus();
			// Starts empty, so if no group matches, the isEmpty check below sends the screen to
			// showEmpty.
			List<AppoStatusItem> statusList = new ArrayList<AppoStatusItem>();
			for(int i=0;i<statusLists.size();i++){
				// Each inner list is matched only by its first element. An empty inner list throws
				// here, and the catch turns that into the empty message.
				if(statusLists.get(i).get(0).getDate().equals(date)){
					statusList = statusLists.get(i);
					// For a value shaped like yyyy-07-09, month is the text between the first and
					// last hyphen ("07") and day is the text after the last ("09"). A date with no
					// hyphen is shown as it is.
					if(date.indexOf("-")>-1){
						String month = date.substring(date.indexOf("-")+1, date.lastIndexOf("-"));
						String day = date.substring(date.lastIndexOf("-")+1);
						tvWindowName.setText(month + "月" + day + "日" + "可预约时段：");
					}else{
						tvWindowName.setText(date);
					}
					break;
				}
			}
			if(statusList.isEmpty()){
				// No statuses for the chosen date: nothing can be booked on it.
				showEmpty("暂无排班信息，无法预约");
				return;
			}
			LZAppoTimeListAdapter adapter = new LZAppoTimeListAdapter(this,scheduleList,statusList);
			listView.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
			showEmpty("暂无排班信息，无法预约");
		}
	}
	
	/**
	 * Hides both the heading and the list so only the message is visible.
	 */
	private void showEmpty(String info) {
		tvWindowName.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		tvEmpty.setText(info);
		tvEmpty.setVisibility(View.VISIBLE);
	}
	
}
