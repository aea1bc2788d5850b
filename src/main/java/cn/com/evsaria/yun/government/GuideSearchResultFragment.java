/*
 * Shows a list of service guides found for a search key; the guides are fetched from the server
 * and opened on tap. onCreateView inflates the layout and initView binds the views and sets
 * ApproveAdapter over the data list. Then refresh shows the loading state and searchApproveItem
 * sends the request. The response handler appends parsed ApproveItem rows to data and either shows
 * the list through notifyDataSetChanged or shows a message in tvEmpty, whose click reruns refresh
 * with the same key.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.common.view.XListView;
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

public class GuideSearchResultFragment extends Fragment implements AdapterView.OnItemClickListener {

	protected View parentView;
	private String key;

	protected TextView tvBack, tvLocation;

	protected TextView tvEmpty;

	protected XListView listView;

	private ProgressBar barLoading;

	protected TextView tvLoading;

	private ApproveAdapter adapter;

	private List<ApproveItem> data = new ArrayList<ApproveItem>();

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Closing the result pane removes this fragment from the host's fragment manager
			// instead of finishing the activity.
			case R.id.tv_back:
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.hide(GuideSearchResultFragment.this);
				transaction.remove(GuideSearchResultFragment.this);
				transaction.commit();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_guide_search_result, container, false);
		initView();
		// getArguments() is null unless the fragment was given a bundle, so callers must supply
		// one holding "key" before the fragment is shown.
		key = getArguments().getString("key");
		refresh(key);

		return parentView;
	}

	protected void initView() {
		listView = (XListView) parentView.findViewById(R.id.list_result);
		tvLocation = (TextView) parentView.findViewById(R.id.tv_location);
		tvLocation.setText("搜索结果");
		tvBack = (TextView) parentView.findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(listener);
		tvEmpty = (TextView) parentView.findViewById(R.id.empty);

		tvLoading = (TextView) parentView.findViewById(R.id.tv_loading_content);
		barLoading = (ProgressBar) parentView.findViewById(R.id.loading);

		tvEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh(key);
			}
		});
		// 配置适配器
		adapter = new ApproveAdapter(this.getActivity(), data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	protected void refresh(String key) {
		listView.setVisibility(View.GONE);
		barLoading.setVisibility(View.VISIBLE);
		tvLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("正在搜索办事指南...");
		tvEmpty.setVisibility(View.GONE);
		searchApproveItem(key);
	}

	protected void showEmpty(String info) {
		listView.setVisibility(View.GONE);
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(info);
	}

	protected void showContent() {
		listView.setVisibility(View.VISIBLE);
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		showContent();
	}

	/**
	 * PAGE counts the requests sent so far and is compared with the server's total_pages to decide
	 * whether more pages remain.
	 */
	private int PAGE = 0;
	private boolean hasNext = false;

	protected void searchApproveItem(String key) {
		// PAGE goes up before the request is sent, so the first response is checked as page 1.
		PAGE++;
		// The handler decodes the response body as GBK.
		HttpClientContext.getInstance().getLZSearchProgramName(key, new JsonHttpResponseHandler("GBK") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsObj) {
				try {
					// Any successful reply first ends the list's load-more state, whatever it
					// contains.
					listView.stopLoadMore();
					// optBoolean gives false when "success" is missing, and that is shown as a
					// failure. A missing "result" array makes getJSONArray throw, and the
					// exception is only printed.
					if (jsObj.optBoolean("success")) {
						JSONArray jsArray = jsObj.getJSONArray("result");
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject jso = (JSONObject) jsArray.getJSONObject(i);
							data.add(new ApproveItem(jso.optString("PROGRAM_NAME"), jso.optString("PROGRAM_ID"), jso.optString("UNIT_UNITENAME"), jso
									.optInt("RN"), null, false, false, -1));
						}
						GuideSearchResultFragment.this.notifyDataSetChanged();

						listView.setPullLoadEnable(true);
						// Example: with total_pages 3, the first reply (PAGE 1) and the second
						// (PAGE 2) keep pull-to-load on, and the third (PAGE 3) turns it off.
						hasNext = jsObj.optInt("total_pages") > PAGE;
						if (!hasNext) {
							listView.setPullLoadEnable(false);
						}
						// This check comes after notifyDataSetChanged has shown the list, so an
						// empty result replaces the list with the no-match message.
						if (data.size() < 1) {
							showEmpty("没有找到您要搜索的内容,请重新输入");
						}
					} else {
						showEmpty("获取数据失败，点击可刷新");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Each failure overload shows the network message, so a tap on tvEmpty can retry.
				showEmpty("网络异常，点击可刷新");
			}

			// A body that is not a JSON object (an array, text or an error page) ends the loading too.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				showEmpty("获取数据失败，点击可刷新");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				showEmpty("网络异常，点击可刷新");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showEmpty("网络异常，点击可刷新");
			}

		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The intent is looked up from YunVersionCenter under the "GuideActivity" key. List
		// positions run one ahead of data indexes, so the row at position 1 sends the approveId of
		// data.get(0).
		Intent intent = (Intent) YunVersionCenter.getInstance().getIntents(getActivity()).get("GuideActivity");
		// data中加载ITEM数据
		intent.putExtra("approveItem", data.get(position - 1).approveId);
		startActivity(intent);
	}

}
