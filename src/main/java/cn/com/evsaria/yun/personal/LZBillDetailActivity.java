/*
 * Shows the details of one or more bills passed in through the intent, one tab and one page per
 * bill. loadBillDetail requests the bills one at a time: each successful response is parsed into a
 * list of entities chosen by the response's subtype and appended to billDetailList, and only then
 * is the next request sent. Because of this chaining, billDetailList stays in the same order as
 * mBillList, and count always points at the next bill to fetch. Once both lists have the same
 * size, addFragment builds the pages and radio tabs, then swaps the progress bar for the pager.
 */
package cn.com.evsaria.yun.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.evsaria.common.view.ITabBar;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.BillItem;
import cn.com.evsaria.yun.entity.FundBillItem;
import cn.com.evsaria.yun.entity.GasBillItem;
import cn.com.evsaria.yun.entity.HospitalBillItem;
import cn.com.evsaria.yun.entity.LoanBillItem;
import cn.com.evsaria.yun.entity.RetireBillItem;
import cn.com.evsaria.yun.entity.WaterBillItem;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.personal.util.BillItemShowView;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.view.MyNavTabBar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单详情
 *
 */
public class LZBillDetailActivity extends FragmentActivity {
    
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * Bills received from the intent; each one gets one request, one entry in billDetailList and
	 * one tab.
	 */
	List<BillItem> mBillList;
	private MyNavTabBar tabbar;
	private ProgressBar barLoading;
	private LinearLayout layout_nav;
	/**
	 * Parsed detail lists, one per bill, appended in mBillList order because the requests run one
	 * after another. This list reaching mBillList's size is the signal that loading is complete.
	 */
	List<List<Object>> billDetailList = new ArrayList<List<Object>>();
	/**
	 * Index of the next bill to request; it only advances after a response with respCode 100 has
	 * been parsed.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_fragment_view_bill);
		radioGroup = (RadioGroup) findViewById(R.id.nav_tabbar);
		viewPager = (ViewPager) findViewById(R.id.nav_container);
		barLoading = (ProgressBar) findViewById(R.id.barloading);
		layout_nav = (LinearLayout) findViewById(R.id.nav);
		
		// size() is read right away, so the "billList" extra must be present. With one bill or
		// none, the tab strip is hidden because there is nothing to switch between.
		mBillList = (List<BillItem>) getIntent().getSerializableExtra("billList");
		if(mBillList.size() <= 1){
			layout_nav.setVisibility(View.GONE);
		}
		// Defaults to -1 when the extra is absent, which getTitle turns into an empty title.
		int subType = getIntent().getIntExtra("subType", -1);
		addActionBar(subType);
		loadBillDetail();
		
	}
	
	private void addActionBar(int subType) {	 
 		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setTitle(getTitle(subType));
 		getActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// app icon in action bar clicked; go home
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Maps subtype codes to titles. Code 4, the default -1 and any code outside 0–7 give an empty
	 * string.
	 */
	private String getTitle(int subType){
		String title = "";
		switch (subType) {
		case 0:
			title = "水费账单";
			break;
		case 1:
			title = "公积金账单";
			break;
		case 2:
			title = "住房补贴";
			break;
		case 3:
			title = "贷款账单";
			break;
		case 5:
			title = "医保账单";
			break;
		case 6:
			title = "养老账单";
			break;
		case 7:
			title = "燃气账单";
			break;
		
		default:
			break;
		}
		
		return title;
	}
	
	/**
	 * The subtype of the first bill is used for every tab title and every page, so billList must
	 * not be empty. billObjects[i] feeds page i.
	 */
	protected void addFragment(List<BillItem> billList,List<List<Object>> billObjects) {
		int subType = billList.get(0).getSubType();
		tabbar = new MyNavTabBar(this, billList.size(), radioGroup, viewPager, BillItemShowView.getBillDetailViews(this, billList, billObjects, subType));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		for (int i = 0; i < billList.size(); i++) {
			
			RadioButton radioButton = new RadioButton(new ContextThemeWrapper(this, R.style.TabItem), null, 0);
			// Tab ids run from 1 to n, so tab i gets id i+1. The same id is registered with the
			// tab bar, so the selection listener can find the button again. For example, with
			// subType 1 and two bills, the titles end in "1" and "2".
			radioButton.setId((i + 1));
			radioButton.setText(getTitle(subType)+(i+1));
			radioGroup.addView(radioButton);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setLayoutParams(params);
			tabbar.addTabIntent(radioButton.getId(),getTitle(subType)+(i+1), null);
		}

		tabbar.setCursorViewAnimDuration(300);
		tabbar.setCursorView(findViewById(R.id.nav_cursor));
        tabbar.setTabItemSelectedListener( new ITabBar.OnTabItemSelectedListener() {
			
			@Override
			public boolean onTarItemSelected(ITabBar tb, int index) {
				// Gives the selected index the active color and every other registered tab the
				// inactive color.
				for (int i = 0; i < tabbar.tabItemIds.size(); i++) {
                    RadioButton radioButton = (RadioButton)radioGroup.findViewById(tabbar.tabItemIds.get(i));
                    if (i == index) {
                        radioButton.setTextColor(getResources().getColor(R.color.active_color));
                    } else {
                        radioButton.setTextColor(getResources().getColor(R.color.disactive_color));
                    }
                }
				return true;
			}
		});
        
        // Opens on the first bill's page.
        tabbar.setSelectedItem(0);
    }
	
	/**
	 * Requests the detail for mBillList[count]; a successful parse calls this method again for the
	 * next bill. For example, with 3 bills, count goes 1, 2, 3, and the third response makes both
	 * sizes 3, so the pages are built.
	 */
	protected void loadBillDetail(){
		
		BillItem item = mBillList.get(count);
		HttpClientContext.getInstance().getLZBillDetailList(SharedKit.getUUID(this), item.getCode(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try{
					JSONObject jsonObject = new JSONObject(arg2);
					// respCode 100 means success. Any other code shows a toast and ends the chain
					// with count unchanged.
					int respCode = (Integer)jsonObject.get("respCode");
					if(respCode == 100){
						JSONObject respData = (JSONObject)jsonObject.get("respData");
						// The subtype read from the response, not the intent's, chooses the entity
						// class. A subtype missing from the cases below appends nothing, so
						// billDetailList stays shorter than mBillList.
						int subType = (Integer)respData.get("subType");
						JSONArray billList = (JSONArray)respData.get("billList");
						switch(subType){
						case 0:
							//水费
							List<Object> list0 = new ArrayList<Object>();
							Gson gson0 = new Gson();
							for(int i=0;i<billList.length();i++){
								JSONObject json = billList.getJSONObject(i);
								WaterBillItem billItem = gson0.fromJson(json.toString(), WaterBillItem.class);
								list0.add(billItem);								
							}
							billDetailList.add(list0);
							break;
						case 1:
							//公积金
							List<Object> list1 = new ArrayList<Object>();
							Gson gson1 = new Gson();
							for(int i=0;i<billList.length();i++){
								JSONObject json = billList.getJSONObject(i);
								FundBillItem billItem = gson1.fromJson(json.toString(), FundBillItem.class);
								list1.add(billItem);
							}
							billDetailList.add(list1);
							break;
						case 2:
							//住房补贴
							List<Object> list2 = new ArrayList<Object>();
							Gson gson2 = new Gson();
							for(int i=0;i<billList.length();i++){
								JSONObject json = billList.getJSONObject(i);
								// Case 2 entries are parsed into FundBillItem, the same type as
								// case 1.
								FundBillItem billItem = gson2.fromJson(json.toString(), FundBillItem.class);
								list2.add(billItem);
							}
							billDetailList.add(list2);
							break;
						case 3:
							//贷款
							List<Object> list3 = new ArrayList<Object>();
							Gson gson3 = new Gson();
							for(int i=0;i<billList.length();i++){
								JSONObject json = billList.getJSONObject(i);
								LoanBillItem billItem = gson3.fromJson(json.toString(), LoanBillItem.class);
								list3.add(billItem);
							}
							billDetailList.add(list3);
							break;
						case 5:
							//医保
							List<Object> list5 = new ArrayList<Object>();
							Gson gson5 = new Gson();
							for(int i=0;i<billList.length();i++){
								JSONObject json = billList.getJSONObject(i);
								HospitalBillItem billItem = gson5.fromJson(json.toString(), HospitalBillItem.class);
								list5.add(billItem);
							}
							billDetailList.add(list5);
							break;
						case 6:
							//养老
							List<Object> list6 = new ArrayList<Object>();
							Gson gson6 = new Gson();
							for(int i=0;i<billList.length();i++){
								JSONObject json = billList.getJSONObject(i);
								RetireBillItem billItem = gson6.fromJson(json.toString(), RetireBillItem.class);
								list6.add(billItem);
							}
							billDetailList.add(list6);
							break;
						case 7:
							//燃气
							List<Object> list7 = new ArrayList<Object>();
							Gson gson7 = new Gson();
							for(int i=0;i<billList.length();i++){
								JSONObject json = billList.getJSONObject(i);
								System.out.println("json2:"+json);
								GasBillItem billItem = gson7.fromJson(json.toString(), GasBillItem.class);
								list7.add(billItem);
							}
							billDetailList.add(list7);
							break;								
						}
						// count moves only after a list has been appended; the next request is
						// issued from inside this callback.
						count += 1;
						if(count<mBillList.size()){
							loadBillDetail();
						}						
					}else {
						Toast.makeText(LZBillDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
						
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(LZBillDetailActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				}finally{
					// Runs after success, a non-100 code or an exception alike. Pages are only
					// built once every bill has a list; until then the progress bar stays visible.
					if(billDetailList.size() == mBillList.size()){
						addFragment(mBillList,billDetailList);
						barLoading.setVisibility(View.GONE);
						viewPager.setVisibility(View.VISIBLE);
					}			
				}
				
				
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// A network failure hides the progress bar but does not advance count or request
				// the remaining bills.
				Toast.makeText(LZBillDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				barLoading.setVisibility(View.GONE);
			}
		});
		
	}
		

}
