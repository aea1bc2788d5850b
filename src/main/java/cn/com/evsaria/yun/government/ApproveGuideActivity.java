/*
 * Screen showing three fixed category groups, keyed 0, 1 and 2, in a ListView whose adapter reads
 * a map of GroupData. On creation the views and three loading groups are set up first, then each
 * group is filled from the static lists in Config.Catogory, or fetched over HTTP when that list is
 * null or empty. The response handler parses group 2 as raw JSON and groups 0 and 1 through Gson,
 * refills the matching static list in place, and calls notifyDataSetChanged; every error path goes
 * through showEmpty instead. A search keyword swaps a GuideSearchResultFragment into the
 * layout_fragment container.
 */
package cn.com.evsaria.yun.government;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.BSZNGroupListViewAdapter;
import cn.com.evsaria.yun.entity.Category;
import cn.com.evsaria.yun.entity.LZApproveItem;
import cn.com.evsaria.yun.entity.LZApproveResp;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.Config;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApproveGuideActivity extends FragmentActivity{
	private Context mContext;
	private TextView tvBack,tvSearch,tvLocation;
	private EditAbleDelete edtSearch;
	private ListView listView;
	protected BSZNGroupListViewAdapter adapter=null;
	/**
	 * Keys 0, 1 and 2 are the same group flags that refresh, showEmpty, notifyDataSetChanged and
	 * getApproveList take; this map is handed to the adapter in initListView.
	 */
	protected Map<Integer, GroupData> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_guide);
		initView();
		// Must follow initView, because the adapter that loadData writes into is only created
		// inside initListView; swapping the two calls would hit a null adapter.
		loadData();
	}

	@SuppressLint("UseSparseArrays")
	private void initView() {
		mContext=this;
		data=new HashMap<Integer, GroupData>();
		tvLocation=(TextView) findViewById(R.id.tv_location);
		tvLocation.setText(getResources().getString(R.string.bs_guide_location));
		tvBack=(TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(listener);
		edtSearch=(EditAbleDelete) findViewById(R.id.edt_search);
		edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		tvSearch=(TextView) findViewById(R.id.tv_search);
		tvSearch.setOnClickListener(listener);
		// Focus changes swap the background of the search box's parent view, so the whole search
		// bar is highlighted, not just the text field.
		edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 此处为得到焦点时的处理内容
					((View) v.getParent()).setBackground(getResources().getDrawable(
							R.drawable.button_click_focus));
				} else {// 此处为失去焦点时的处理内容
					((View) v.getParent()).setBackground(getResources().getDrawable(
							R.drawable.button_click_normal));
				}
			}
		});
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Accepts either the IME search action or an Enter key event; event is null for
				// plain IME actions, hence the null check before reading the key code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					// Routes keyboard submits through the same click handler, so hiding the
					// keyboard and the empty-input check happen in one place.
					tvSearch.performClick();
					return true;
				}
				return false;
			}
		});
		listView=(ListView) findViewById(R.id.listview);
		initListView();
	}

	protected void initListView() {
		// Each group starts with an empty list, isLoading true and isFailure false, so its row
		// shows as loading until data or a failure is reported for that flag.
		data.put(0, new GroupData("个人办事", new PersonListFragment(),
				R.id.layout_fragment, new ArrayList<Category>(), false, true));
		data.put(1, new GroupData("企业办事", new CompanyListFragment(),
				R.id.layout_fragment, new ArrayList<Category>(), false, true));
		data.put(2, new GroupData("部门服务", new DepartListFragment(),
				R.id.layout_fragment, new ArrayList<Category>(), false, true));
		adapter=new BSZNGroupListViewAdapter(mContext, data);
		listView.setAdapter(adapter);
	}

	protected void loadData() {
		// Each group reuses its static list when it already holds data, for example after an
		// earlier visit to this screen, and is only fetched again when that list is null or empty.
		if(Config.Catogory.grbs_azt_categories==null||Config.Catogory.grbs_azt_categories.size()==0)
			refresh(0);
		else
			adapter.addGroupData(0, Config.Catogory.grbs_azt_categories);
		if(Config.Catogory.qybs_azt_categories==null||Config.Catogory.qybs_azt_categories.size()==0)
			refresh(1);
		else
			adapter.addGroupData(1, 
					Config.Catogory.qybs_azt_categories);
		if(Config.Catogory.bmfw_azt_categories==null||Config.Catogory.bmfw_azt_categories.size()==0)
			refresh(2);
		else
			adapter.addGroupData(2, 
					Config.Catogory.bmfw_azt_categories);
	}

	/**
	 * Marks the group as loading, then requests it with no fragment, so a result only updates the
	 * adapter row.
	 */
	public void refresh(int flag) {
		adapter.setLoading(flag);
		getApproveList(flag, null);
	}

	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_search:
				InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// Any text of length one or more, spaces included, starts a search; empty input
				// shows a prompt and puts focus back on the box.
				if(edtSearch!=null&&edtSearch.getText().toString().length()>0){
					onSearch(edtSearch.getText().toString());
				}else {
					Toast.makeText(ApproveGuideActivity.this, "请输入查询的办事指南关键字", Toast.LENGTH_SHORT).show();
					edtSearch.requestFocus();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Marks the group failed in the adapter, and the fragment that asked, if any, shows the error.
	 */
	public void showEmpty(int flag,String info,PersonListFragment fragment){
		adapter.setFailure(flag);
		if(fragment!=null)
			fragment.showError(info);
	}

	/**
	 * Pushes the static list for the flag into the adapter; a flag other than 0, 1 or 2 changes no
	 * group but still tells the fragment to refresh.
	 */
	public void notifyDataSetChanged(int flag,PersonListFragment fragment){
		if(flag==0){
			adapter.addGroupData(0, Config.Catogory.grbs_azt_categories);
		}else if (flag==1) {
			adapter.addGroupData(1, Config.Catogory.qybs_azt_categories);
		}else if (flag==2) {
			adapter.addGroupData(2, Config.Catogory.bmfw_azt_categories);
		}
		if(fragment!=null)
			fragment.notifyDataSetChange();
	}

	protected void onSearch(String key) {
		Fragment f = new GuideSearchResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		f.setArguments(bundle);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Replaces whatever is in layout_fragment and tags the new fragment "search"; the keyword
		// reaches it through the "key" argument.
		transaction.replace(R.id.layout_fragment, f, "search");
		transaction.commit();
	}
	/**
	 * Per-row state read by the adapter: title, fragment, container id, categories and the failure
	 * and loading flags. The shorter constructors leave layoutId at 0 and both flags false, and
	 * the two-argument one also leaves categories null.
	 */
	public class GroupData{
		private String title;
		private Fragment fragment;
		private int layoutId;
		private List<Category> categories;
		private boolean isFailure;
		private boolean isLoading;
		public GroupData() {
		}
		public GroupData(String title, Fragment fragment, int layoutId,
				List<Category> categories, boolean isFailure, boolean isLoading) {
			this.title = title;
			this.fragment = fragment;
			this.layoutId = layoutId;
			this.categories = categories;
			this.isFailure = isFailure;
			this.isLoading = isLoading;
		}
		public GroupData(String title, Fragment fragment,
				List<Category> categories) {
			this.title = title;
			this.fragment = fragment;
			this.categories = categories;
		}
		public GroupData(String title, Fragment fragment) {
			super();
			this.title = title;
			this.fragment = fragment;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public Fragment getFragment() {
			return fragment;
		}
		public void setFragment(Fragment fragment) {
			this.fragment = fragment;
		}
		public List<Category> getCategories() {
			return categories;
		}
		public void setCategories(List<Category> categories) {
			this.categories = categories;
		}
		public boolean isFailure() {
			return isFailure;
		}
		public void setFailure(boolean isFailure) {
			this.isFailure = isFailure;
		}
		public boolean isLoading() {
			return isLoading;
		}
		public void setLoading(boolean isLoading) {
			this.isLoading = isLoading;
		}
		public int getLayoutId() {
			return layoutId;
		}
		public void setLayoutId(int layoutId) {
			this.layoutId = layoutId;
		}
		
	}
	
	public void getApproveList(final int flag,final PersonListFragment fragment){
		// The response body is decoded as GBK text before it is parsed.
		HttpClientContext.getInstance().getApproveList(flag, new TextHttpResponseHandler("GBK") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					// Group 2 uses a different format: an object with a success flag and a result
					// array, where each unit becomes a Category built from UNIT_UNITECODE,
					// resource id 0, UNIT_NAME and UNIT_CODE.
					if(flag==2){
						JSONObject jsObj=new JSONObject(responseString);
						if(jsObj.optBoolean("success")){
							JSONArray jsArray=jsObj.getJSONArray("result");
							List<Category> categories=new ArrayList<Category>();
							for (int i = 0; i < jsArray.length(); i++) {
								JSONObject tempObj=jsArray.getJSONObject(i);
								categories.add(new Category(tempObj.optString("UNIT_UNITECODE"), 0, tempObj.optString("UNIT_NAME"),tempObj.optString("UNIT_CODE")));
							}
							// The static list is cleared and refilled in place rather than
							// reassigned, so the field keeps pointing at the same list object.
							Config.Catogory.bmfw_azt_categories.clear();
							Config.Catogory.bmfw_azt_categories.addAll(categories);
							notifyDataSetChanged(flag,fragment);
						}else {
							showEmpty(flag,"获取数据失败，可点击刷新",fragment);
						}
					}else {
						Gson gson=new Gson();
						LZApproveResp result=gson.fromJson(responseString, LZApproveResp.class);
						if(result.isSuccess()){
							List<LZApproveItem> approveList=result.getResult();
							List<Category> categories=new ArrayList<Category>();
							for (LZApproveItem approveItem : approveList) {
								// Items whose icon number is null or empty are dropped, as are
								// items with no matching drawable. For example, icon number "12"
								// looks up drawable lzsm_12; when it is missing, getIdentifier
								// returns 0 and the item is skipped.
								if(approveItem.getMeIconNum()!=null&&!approveItem.getMeIconNum().equals("")){
									String meIconNum = approveItem.getMeIconNum();
									int resId=getResources().getIdentifier("lzsm_"+meIconNum, "drawable", getPackageName());
									if(resId!=0){
										// The category id is turned into a String by concatenating
										// it with an empty string.
										categories.add(new Category(meIconNum, resId, approveItem.getCategoryName(), approveItem.getCategoryId()+""));
									}
								}
							}
							// Flag 0 refills the grbs list; any other flag that reaches this
							// branch, in practice 1, refills the qybs list.
							if(flag==0){
								Config.Catogory.grbs_azt_categories.clear();
								Config.Catogory.grbs_azt_categories.addAll(categories);
							}else{
								Config.Catogory.qybs_azt_categories.clear();
								Config.Catogory.qybs_azt_categories.addAll(categories);
							}
							notifyDataSetChanged(flag,fragment);
						}else {
							showEmpty(flag,"获取数据失败，可点击刷新",fragment);
						}
					}
				} catch (Exception e) {
					// Any exception raised while parsing, for example bad JSON or a missing
					// result, ends in the data-error message instead of an empty list.
					e.printStackTrace();
					showEmpty(flag,"数据异常，点击刷新",fragment);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				// HTTP failures, whatever the status code, share one network-error message and
				// mark the group failed.
				showEmpty(flag,"网络异常，点击刷新",fragment);
			}
		});
	}
}
