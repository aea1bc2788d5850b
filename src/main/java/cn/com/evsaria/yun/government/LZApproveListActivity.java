/*
 * Paged list of service items for one category, built on LoadingActivity. initViews reads the
 * category id, the category name and a query flag from the intent, then binds ApproveAdapter to
 * the data list. Each onLoading call runs getData, which requests page+1, appends the parsed
 * items, advances page and recomputes hasNext from total_pages. The load-more listener calls
 * onLoading again only while hasNext is true. Tapping a row opens the intent registered under
 * "GuideActivity" with that item's id.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.evsaria.common.view.XListView;
import cn.com.evsaria.yun.LoadingActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.ApproveAdapter;
import cn.com.evsaria.yun.controller.YunVersionCenter;
import cn.com.evsaria.yun.entity.ApproveItem;
import cn.com.evsaria.yun.net.HttpClientContext;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LZApproveListActivity extends LoadingActivity implements
		AdapterView.OnItemClickListener {
	public static final String INPUT_FLAG = "inputFlag";
	public static final String DATA_CATEGORY_ID = "categoryId";
	public static final String DATA_CATEGORY_NAME = "categoryName";
	public static final String DATA_CATEGORY_DRAWABLE = "categoryDrawable";
	private TextView tvBack;
	private XListView listView;
	private List<ApproveItem> data = new ArrayList<ApproveItem>();
	private ApproveAdapter adapter;
	private String categoryName;
	private String categoryId;
	private int FLAG;// 查询标志

	@Override
	protected View getContentView() {
		// The same XListView serves as the content view that LoadingActivity swaps with its
		// loading and empty views.
		return findViewById(R.id.listView);
	}

	@Override
	protected void initViews() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		listView = (XListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// Pull-to-refresh stays off; load-more starts off and getData turns it on once a page
		// arrives and more pages remain.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				if (hasNext) {
					onLoading();
				}

			}
		});
		categoryName = getIntent().getStringExtra(DATA_CATEGORY_NAME);
		categoryId = getIntent().getStringExtra(DATA_CATEGORY_ID);
		// The query flag defaults to 3 when the starter gives no inputFlag; it is sent as is with
		// every page request.
		FLAG = getIntent().getIntExtra(INPUT_FLAG, 3);
		adapter = new ApproveAdapter(this, data);
		listView.setAdapter(adapter);
		tvBack.setText(categoryName);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_approvelist;
	}

	/**
	 * The last page loaded: getData asks for the next one, and a failed page is asked again.
	 */
	private int page = 0;
	/**
	 * Stays false until a response reports total_pages greater than the number of pages loaded.
	 */
	private boolean hasNext = false;

	@Override
	protected void onLoading() {
		getData();
	}

	private void getData() {
		/** 加载网络数据，更新界面 **/
		HttpClientContext.getInstance().getLZItemList(categoryId, page + 1, FLAG,
				new JsonHttpResponseHandler("GBK") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jsObj) {
						Log.d("ApproveListActivity", jsObj.toString());
						try {
							// The load-more footer is stopped before the response is inspected, so
							// it resets on every outcome.
							listView.stopLoadMore();
							// optBoolean gives false for a missing key, so such a response falls
							// through to the failure message below.
							if (jsObj.optBoolean("success")) {
								JSONArray jsArray = jsObj.getJSONArray("result");
								if (jsArray.length() >= 1) {
									for (int i = 0; i < jsArray.length(); i++) {
										JSONObject jso = jsArray
												.getJSONObject(i);
										// Fields are read with opt methods, so a missing key gives
										// an empty string or 0; IS_MOBILE_DO defaults to 0
										// explicitly.
										data.add(new ApproveItem(jso
												.optString("PROGRAM_NAME"), jso
												.optString("PROGRAM_ID"), jso
												.optString("UNIT_UNITENAME"),
												jso.optInt("RN"), null, false,
												false, jso.optInt(
														"IS_MOBILE_DO", 0)));

									}
									// page advances only after a page's items are added, so a
									// failed request asks for the same page again. With
									// total_pages 3, after the first page page is 1 and 3>1 keeps
									// hasNext true. After the third page, 3>3 is false and
									// load-more is disabled. A missing total_pages reads as 0,
									// which also ends paging.
									page++;
									notifyDataSetChanged();
									listView.setPullLoadEnable(true);
									hasNext = jsObj.optInt("total_pages") > page ? true
											: false;
									if (!hasNext) {
										listView.setPullLoadEnable(false);
									}
								} else {
									// An empty result shows a zero-count message, and the empty
									// view is made unclickable, unlike the failure messages that
									// offer a tap to reload.
									showEmpty("共有0个服务事项，其中0项可在线申请");
									tvEmpty.setClickable(false);
								}
								return;
							}
							showEmpty("获取数据失败，可点击刷新");
						} catch (JSONException e) {
							showEmpty("数据异常");
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						listView.stopLoadMore();
						showEmpty("网络异常，可点击刷新");
					}
				});
	}

	/**
	 * Besides refreshing the adapter, this calls showContent so the list replaces any loading or
	 * empty view.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		showContent();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = (Intent) YunVersionCenter.getInstance().getIntents(this)
				.get("GuideActivity");
		// position is shifted down by one before indexing data, so the first item sits at list
		// position 1.
		intent.putExtra("approveItem", data.get(position - 1).approveId);
		startActivity(intent);

	}
}
