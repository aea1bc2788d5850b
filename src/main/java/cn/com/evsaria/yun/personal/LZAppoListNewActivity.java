/*
 * Lists the user's appointments on two swipeable pages, hospital bookings (type 0) and a second
 * page that always shows a placeholder text. The list comes either from a serialized "response"
 * extra or from getMyAppointmentList, and both paths go through addData. addData rebuilds the data
 * map, the page views and a new MyNavTabBar each time it runs. Tapping an item opens
 * LZAppoDetailActivity for a result, and when that screen returns APPO_CANCEL, loadingAppo fetches
 * the list again and addData replaces the pages.
 */
package cn.com.evsaria.yun.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.ITabBar;
import cn.com.evsaria.common.view.XListView;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZAppoListNewAdapter;
import cn.com.evsaria.yun.entity.MyAppo;
import cn.com.evsaria.yun.entity.MyAppoItem;
import cn.com.evsaria.yun.entity.MyAppoRespData;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.view.MyNavTabBar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 描述：预约列表页面
 */
public class LZAppoListNewActivity extends FragmentActivity {

	/**
	 * Request code for the detail screen; onActivityResult reacts only to this code.
	 */
	public static final int APPO_DETAIL = 0x18;
	/**
	 * Result code set by the detail screen after a successful cancel. Closing that screen any
	 * other way returns RESULT_CANCELED (0), which is not 0x23 (35), so no reload happens.
	 */
	public static final int APPO_CANCEL = 0x23;

	/**
	 * Indexed by page number: tips[0] shows when there are no hospital bookings and tips[1] always
	 * shows, because addData never stores a list under key 1.
	 */
	private static final String[] tips = {"暂无医院挂号预约信息", "正在建设中"};

	private MyNavTabBar tabBar;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private ProgressBar barLoading;
	private TextView tvBack;
	/**
	 * Keyed by page index; addData only ever stores key 0.
	 */
	private Map<Integer, List<MyAppoItem>> data;
	protected List<View> pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_appointment_new);

		// initView must run first because it creates the map, the page list and the loading bar
		// that initData and addData use.
		initView();
		initData();
	}

	/**
	 * 功能描述：初始化UI
	 */
	private void initView() {
		data = new HashMap<Integer, List<MyAppoItem>>();
		pageViews = new ArrayList<View>();

		radioGroup = (RadioGroup) findViewById(R.id.nav_tabbar);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		barLoading = (ProgressBar) findViewById(R.id.bar_loading);
		
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setText("我的预约");
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 功能描述：初始化数据
	 */
	protected void initData() {
		MyAppo result =  (MyAppo) getIntent().getSerializableExtra("response");
		if(result!=null){	
			barLoading.setVisibility(View.GONE);
			List<MyAppoRespData> respDatas = result.getRespData();
			addData(respDatas);
		}else{
			loadingAppo();
		}
	}

	/**
	 * 功能描述：解析数据
	 */
	protected void addData(List<MyAppoRespData> respDatas) {
		// Clearing first lets a reload after a cancel replace the pages instead of appending new
		// ones.
		data.clear();
		pageViews.clear();
		// Only type 0 lists are kept; if several entries have type 0, the last one wins. A null
		// list throws here, and loadingAppo catches that and shows a data error toast.
		for (MyAppoRespData item : respDatas) {
			if (item.getAppoType() == 0) {
				data.put(0, item.getAppoList());
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		// Always builds exactly two pages, which matches the two tips and the tab bar's count of
		// 2.
		for (int i = 0; i < 2; i++) {
			View main = inflater.inflate(R.layout.lz_appo_viewpager_item, null);
			final XListView listView = (XListView) main.findViewById(R.id.listview);
			TextView tvEmpty = (TextView) main.findViewById(R.id.empty);
			if (data.containsKey(i)) {
				listView.setVisibility(View.VISIBLE);
				tvEmpty.setVisibility(View.GONE);
				LZAppoListNewAdapter adapter = new LZAppoListNewAdapter(LZAppoListNewActivity.this,
						data.get(i), i);
				listView.setAdapter(adapter);
				final int type = i;
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(LZAppoListNewActivity.this, LZAppoDetailActivity.class);
						// The list is looked up at click time and the tapped position minus one is
						// used as the index, so position 1 opens the first appointment.
						intent.putExtra("appoItem", (Serializable) data.get(type).get(position - 1));
						startActivityForResult(intent, APPO_DETAIL);
					}
				});
				// Pull to refresh and load more are turned off; the list only changes when addData
				// rebuilds it.
				listView.setPullLoadEnable(false);
				listView.setPullRefreshEnable(false);
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			} else {
				listView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
				tvEmpty.setText(tips[i]);
			}
			pageViews.add(main);
		}

		// A new tab bar is built on every addData call because the page views it receives are new
		// each time.
		tabBar = new MyNavTabBar(LZAppoListNewActivity.this, 2, radioGroup, viewPager, pageViews);
		tabBar.addTabIntent(R.id.rb_hospital, "医院挂号预约", null);
		tabBar.addTabIntent(R.id.rb_government, "政务中心预约", null);
		tabBar.setCursorViewAnimDuration(300);
		tabBar.setCursorView(findViewById(R.id.tv_cursor));
		tabBar.setTabItemSelectedListener(new ITabBar.OnTabItemSelectedListener() {

			@Override
			public boolean onTarItemSelected(ITabBar tb, int index) {
				//设置字体颜色
				for (int i = 0; i < tabBar.tabItemIds.size(); ++i) {
					RadioButton radioButton = (RadioButton) radioGroup.findViewById(tabBar.tabItemIds
							.get(i));
					if (i == index) {
						radioButton.setTextColor(getResources().getColor(R.color.active_color));
					} else {
						radioButton.setTextColor(getResources().getColor(R.color.disactive_color));
					}
				}
				return true;
			}
		});
		// Opens on the hospital page after each rebuild, including after a reload.
		tabBar.setSelectedItem(0);
	}

	/**
	 * 功能描述：获取我的预约列表
	 */
	protected void loadingAppo() {
		// The bar is hidden again in the success handler's finally block and in onFailure, so
		// every outcome clears it.
		barLoading.setVisibility(View.VISIBLE);
		HttpClientContext.getInstance().getMyAppointmentList(SharedKit.getUUID(LZAppoListNewActivity.this),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String str) {
						try {
							Gson gson = new Gson();
							MyAppo result = gson.fromJson(str, MyAppo.class);

							// Only code 100 refreshes the pages; any other code leaves the current
							// pages as they are and shows a toast.
							if (result.getRespCode() == 100) {
								List<MyAppoRespData> respDatas = result.getRespData();
								addData(respDatas);
							} else {
								Toast.makeText(LZAppoListNewActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LZAppoListNewActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
						} finally {
							barLoading.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int status, Header[] headers, String arg0, Throwable e) {
						barLoading.setVisibility(View.GONE);
						Toast.makeText(LZAppoListNewActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case APPO_DETAIL:
			// Reloads from the server instead of removing the item locally, so the pages reflect
			// the server's state after a cancel.
			if (resultCode == APPO_CANCEL) {
				loadingAppo();
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
