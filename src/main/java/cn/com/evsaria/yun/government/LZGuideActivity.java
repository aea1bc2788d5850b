/*
 * Shows the guide for one approval item, whose key arrives in the intent extra "approveItem", and
 * lets the user collect it or call its service windows. onLoading sends the request; the JSON
 * handler fills the text views, builds HTML text with getJson, processDo, windowDo and
 * setAccording, keeps the phone numbers and a MyCollectItem, then calls showContent. Collecting
 * uses CollectDao alone when logged out and CollectKit when logged in. The item field is set only
 * by a successful response, so addCollect refuses to run before then. isCancel records a removal
 * so the Back button can report it.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.MLog;
import cn.com.evsaria.yun.LoadingActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.kit.CollectKit;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.util.ShowToast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LZGuideActivity extends LoadingActivity{

	
	public TextView tvTile, tvDept, tvDeal, tvPublish, tvApplicant, tvCondition,
	tvMeterial, tvFlow, tvLimit, tvWindow, tvCharge, tvAccording;
	public View rlGuideTile;
	public Button guideBack;
	public Button guideZXSB;
	public String isMobile = "0";
	public String approveName;
	public TextView tvPhone;
	/**
	 * Filled only by windowDo, with "、" between the numbers, and read after it to set the phone
	 * text and the call button.
	 */
	public String tels = "";
	public static String Window;
	
	private ImageButton btnFavor, btnCall;
	
	/*********** 收藏所需 *******************/
	private CollectDao dao;
	private CollectKit kit;
	private MyCollectItem item;
	/**
	 * Copy of the shown phone text, passed to CallPhoneActivity as the "phone" extra.
	 */
	private String sPhone;
	
	/**
	 * Receives the results of CollectKit operations. On delete it also sets isCancel, so Back
	 * reports the removal just as a local delete does.
	 */
	CollectKit.OnCollectListener listener = new CollectKit.OnCollectListener() {
		@Override
		public void onComplete(CollectKit.OperateType type, MyCollectItem item) {
			switch (type) {
			case ADD_COLLECT:
				showToast("已收藏");
				btnFavor.setImageDrawable(getResources().getDrawable(R.drawable.favour_checked));
				break;
			case DELETE_COLLECT:
				isCancel = true;
				showToast("已取消收藏");
				btnFavor.setImageDrawable(getResources().getDrawable(R.drawable.favour_normal));
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onFailure(CollectKit.OperateType type, String errMsg) {
			Toast.makeText(LZGuideActivity.this, errMsg, Toast.LENGTH_SHORT).show();
		}
	};
	/*************** 收藏所需 *************/
	
	
	private boolean isCollect = false;
	
	public String unitCode = null;
	public static final int ZXSB = 0x01;
	private boolean isCancel = false;
	
	/**
	 * Key of the item, used for the request and for every CollectDao lookup.
	 */
	public String getApproveItem(){
		return getIntent().getStringExtra("approveItem");
	}
	
	@Override
	protected View getContentView() {
		return findViewById(R.id.guide_content);
	}

	@Override
	protected void initViews() {
		
		// Views must be found first, because setCollect sets the icon on btnFavor at once.
		intiBSZNView();
		setCollect();

		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent(LZGuideActivity.this,CallPhoneActivity.class);
				phoneIntent.putExtra("phone", sPhone);
				startActivity(phoneIntent);
			}
		});
		guideBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_CANCEL is set only when a collect was removed during this visit, so the
				// starting activity can tell that its collect list changed.
				if(isCancel)
					setResult(MetaDataConstant.RESULT_CANCEL);
				finish();
			}
		});
	}
	
	public void intiBSZNView(){
		
		tvTile = (TextView) findViewById(R.id.title);
		tvDept = (TextView) findViewById(R.id.guide_dept);
		tvDeal = (TextView) findViewById(R.id.guide_deal);
		tvPublish = (TextView) findViewById(R.id.guide_publish);
		tvPhone = (TextView) findViewById(R.id.guide_phone);
		tvApplicant = (TextView) findViewById(R.id.guide_applicant);
		tvCondition = (TextView) findViewById(R.id.guide_condition);
		tvMeterial = (TextView) findViewById(R.id.guide_material);
		tvFlow = (TextView) findViewById(R.id.guide_dealflow);
		tvLimit = (TextView) findViewById(R.id.guide_deallimit);
		tvWindow = (TextView) findViewById(R.id.guide_dealwindow);
		tvCharge = (TextView) findViewById(R.id.guide_charge);
		tvAccording = (TextView) findViewById(R.id.guide_according);
		
		btnFavor = (ImageButton)findViewById(R.id.btn_guide_favor);
		btnCall = (ImageButton)findViewById(R.id.btn_guide_call);
		
		rlGuideTile = findViewById(R.id.rl_guidetile);
		guideBack = (Button) findViewById(R.id.btn_guideback);
		guideZXSB = (Button) findViewById(R.id.btn_guidezxsb);
		findViewById(R.id.temp003).setVisibility(View.GONE);
	}

	public void setCollect(){
		
		// Local collect store, opened with the database name "EVSARIA_YUN".
		dao = new CollectDao(this, "EVSARIA_YUN");
		kit = new CollectKit(this, dao);
		
		// An item passed in the intent is stored with flag 1; addCollect stores 0 for a collect
		// made while logged out.
		if(getIntent().hasExtra("MyCollectItem")){
			MyCollectItem item = (MyCollectItem)getIntent().getSerializableExtra("MyCollectItem");
			dao.addCollect(item, 1 ,getApproveItem());
		}
		
		isCollect = dao.isCollect(getApproveItem());
		
		if(isCollect){
			btnFavor.setImageDrawable(getResources().getDrawable(R.drawable.favour_checked));
		}else{
			btnFavor.setImageDrawable(getResources().getDrawable(R.drawable.favour_normal));
		}
		
		btnFavor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks the store on every click instead of reading isCollect, so the choice
				// follows any add or remove made since the screen opened.
				int state = dao.isCollect(getApproveItem()) ? 1 : 0;
				switch(state){
				case 0:
					addCollect();
					break;
				case 1:
					deleteCollect();
					break;
				}
			}
		});
	}
	
	
	private void deleteCollect(){
		
		// A collect already uploaded can only be removed through CollectKit, which needs a login;
		// logged out, the user is asked to log in. An item not yet uploaded is deleted locally
		// either way.
		int state = SharedKit.isLogin(LZGuideActivity.this) ? 1 : 0;
		switch(state){
		case 0:
			if(dao.isUpload(getApproveItem())){
				showToast("请登录后重试");
			}else{
				dao.deleteApproveItem(getApproveItem());
				btnFavor.setImageDrawable(getResources().getDrawable(R.drawable.favour_normal));
				isCancel = true;
				showToast("已取消收藏");
			}
			break;
		case 1:
			if(dao.isUpload(getApproveItem())){
				MyCollectItem item = dao.getCollectItem(getApproveItem());
				// Icon, toast and isCancel change later, in listener.onComplete, once the remote
				// delete finishes.
				kit.deleteCollect(item,listener);
			}else{
				isCancel = true;
				showToast("已取消收藏");
				dao.deleteApproveItem(getApproveItem());
				btnFavor.setImageDrawable(getResources().getDrawable(R.drawable.favour_normal));
			}
		}
	}

	public void addCollect(){
		
		if(item == null){
			// The item to collect comes with the detail, which has not arrived yet.
			showToast("正在加载，请稍后再试");
			return;
		}
		int state = SharedKit.isLogin(this) ? 1 : 0;
		switch(state){
		case 0:
			// Logged out, the collect is kept only locally with flag 0.
			dao.addCollect(item, 0 ,getApproveItem());
			dao.getUnUploadCollectItems();
			
			btnFavor.setImageDrawable(getResources().getDrawable(R.drawable.favour_checked));
			showToast("已收藏");
			break;
		case 1:
			String account = SharedKit.getAccount(this);
			// Logged in, the account is set on the item before it is sent; the icon and toast come
			// from listener.
			item.setUSER_ACCOUNT(account);
			kit.addCollect(item);
			kit.setOnCollectListener(listener);
			break;
		}
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_guide;
	}
	@Override
	protected void onLoading() {
		// The response is handled by responseHandler below.
		HttpClientContext.getInstance().getLZCategoryItem(getApproveItem(), responseHandler);
	}

	/**
	 * Decodes the response body as GBK.
	 */
	private AsyncHttpResponseHandler responseHandler = new JsonHttpResponseHandler("GBK") {
		@Override
		public void onSuccess(int statusCode, Header[] headers,	JSONObject jsObj) {
			
			try {
				if (jsObj.optBoolean("success")) {
					JSONObject jsTemp = jsObj.getJSONObject("result");
											
					approveName = jsTemp.optString("programName");
					
				// An empty programName means the server knows no such item, so the screen closes.
				if (approveName==null||approveName.equals("")) {
					ShowToast.showToast(LZGuideActivity.this, "此事项不存在");
					finish();
				} else {
					tvTile.setText(approveName);
					
					tvDept.setText(jsTemp.optString("unit_name"));
					tvDeal.setText(jsTemp.optString("acceptUnit"));
					// ifNull also replaces the literal text "null", which the server may send for
					// empty fields.
					tvPublish.setText(ifNull(jsTemp.optString("create_date1"), ""));
					tvApplicant.setText(ifNull(jsTemp.optString("serviceObject"), "无"));
					tvCondition.setText(ifNull(jsTemp.optString("apply_range"), "无"));
					tvMeterial.setText(Html.fromHtml(ifNull(
							getJson(jsTemp.optString("recVec"), "materialName"), "无")));
					tvFlow.setText(Html.fromHtml(processDo(jsTemp.optString("windowWorkflow"), 
							jsTemp.optString("onlineWorkflow"))));
					tvLimit.setText(Html.fromHtml("法定期限："+jsTemp.optString("legalTimeLimit")+"工作日<br/>承若期限："+jsTemp.optString("promiseTimeLimit")+"工作日"));
					Window = jsTemp.optString("manage_addr");
					// windowDo must run before the lines below, because it fills tels.
					tvWindow.setText(Html.fromHtml(windowDo(jsTemp)));
					System.out.println(tels);
					// With no number from any window, the call button is disabled.
					if(tels==null||tels.equals(""))
						btnCall.setEnabled(false);
					tvPhone.setText(ifNull(tels,""));
					sPhone = tvPhone.getText().toString();
					tvCharge.setText(ifNull(jsTemp.optString("approve_aim"), "无"));
					tvAccording.setText(Html.fromHtml(ifNull(setAccording(jsTemp.optJSONArray("apprProgramDealbaseVec")), "无")));
					unitCode = jsTemp.optString("unit_code");
					
					//保存查询到的数据以便保存到收藏 
					Calendar mCalendar = Calendar.getInstance();
					// Calendar.MONTH counts from zero, hence the +1. Fields are not zero-padded,
					// so nine minutes past the hour gives ":9:".
					String nowTime = mCalendar.get(Calendar.YEAR)+"-"+(mCalendar.get(Calendar.MONTH)+1)+"-"+mCalendar.get(Calendar.DAY_OF_MONTH)+" "+mCalendar.get(Calendar.HOUR_OF_DAY)+":"+mCalendar.get(Calendar.MINUTE)+":"+mCalendar.get(Calendar.SECOND);
					// The item's JSON carries only the APPROVE_ITEM key, so the collect can later
					// lead back to this item.
					item = new MyCollectItem("", jsTemp.optString("programName"), nowTime, "1",
							"", "{\"APPROVE_ITEM\":\""+getApproveItem()+"\"}", getApproveItem(), "");
					
					// The flag is not read; the button is hidden for every item.
					cancelZXSB(jsTemp.optString("is_mobile_do"));
					
					showContent();
				}
			}
			} catch (JSONException e) {
				// getJSONObject throws when "result" is missing, which leads to the empty view.
				e.printStackTrace();
				showEmpty();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			MLog.e("onFailure:" + throwable.getMessage());
			// Shows a failure message that invites a tap to reload.
			showEmpty("网络连接失败，点击可刷新");
		}
	};
	
	/**
	 * Builds a numbered list of one field from a JSON array text, with "<br>" between entries. For
	 * example, two materials A and B give "1、A<br>2、B". Bad JSON, or an entry without the field,
	 * ends the loop and returns what was built so far, which is empty in the worst case.
	 */
	public String getJson(String js, String name){
		String html = new String();
		try {
			JSONArray array = new JSONArray(js);
			for(int i=0;i<array.length();i++){
				if(i==array.length()-1)
					html+=(i+1)+"、"+array.getJSONObject(i).getString(name);
				else
					html+=(i+1)+"、"+array.getJSONObject(i).getString(name)+"<br>";	
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return html;
	}
	
	/**
	 * Joins the steps of each flow, split on "<;>", into a numbered list under its own heading.
	 * Window steps all end with "<br/>" so the online heading starts a new line; only the last
	 * online step has no break. For example, "A<;>B" as the window flow gives "1、A<br/>2、B<br/>".
	 * An empty or "null" flow leaves just its heading.
	 */
	public String processDo(String windowWorkflow,String onlineWorkflow){
		String[] attr = null;
		String processHtml = "窗口办理流程：<br/>";
		if(windowWorkflow!=null && windowWorkflow.trim().length()!=0 && !windowWorkflow.trim().equals("null")){
			attr = windowWorkflow.split("<;>");
			for(int i=0;i<attr.length;i++){
				processHtml+=(i+1)+"、"+attr[i]+"<br/>";
			}
		}
		
		processHtml+="网上办理流程：<br/>";
		if(onlineWorkflow!=null && onlineWorkflow.trim().length()!=0 && !onlineWorkflow.trim().equals("null")){
			attr = onlineWorkflow.split("<;>");
			for(int i=0;i<attr.length;i++){
				if(i==attr.length-1)
					processHtml+=(i+1)+"、"+attr[i];
				else
					processHtml+=(i+1)+"、"+attr[i]+"<br/>";
			}
			
		}
		return processHtml;
	}
	/**
	 * Windows with isDeleted == 1 are skipped. Each non-empty tel is also appended to tels, with
	 * "、" between the numbers.
	 */
	public String windowDo(JSONObject jsObj){
		String windowStr = "";
		try {
			JSONArray jsWin = jsObj.optJSONArray("apprProgramWindow");
			if(jsWin!=null && jsWin.length()>0){
				JSONObject tempObj;
				for(int i=0;i<jsWin.length();i++){
					tempObj = jsWin.getJSONObject(i);
					// Windows with isDeleted equal to 1 are skipped.
					if(!(tempObj.optInt("isDeleted")==1)){
						windowStr+=ifNull(tempObj.optString("winName"), "无")+"<br>";
						windowStr+="工作时间："+ifNull(tempObj.optString("worktime"), "无")+"<br/>";
						windowStr+="地址："+ifNull(tempObj.optString("address"), "无")+"<br>";
						windowStr+="联系电话："+ifNull(tempObj.optString("tel"), "无")+"<br>";
						if(tempObj.optString("tel")!=null && !tempObj.optString("tel").equals("")){
							if(tels.equals(""))
								tels+=tempObj.optString("tel");
							else 
								tels+="、"+tempObj.optString("tel");
						}
						windowStr+="交通指引："+ifNull(tempObj.optString("trafficGuide"), "无");
						// No break after the window at the last index, so the text does not end in
						// an empty line.
						if(i!=jsWin.length()-1){
							windowStr+="<br/>";
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return windowStr;
	}
	
	/**
	 * Numbers the lawName of each entry, with "<br/>" between them. A null or empty array gives
	 * "", which the caller turns into "无".
	 */
	public String setAccording(JSONArray jsLaw){
		String accordingStr = "";
		try {
			if(jsLaw!=null && jsLaw.length()>0){
				for(int i=0;i<jsLaw.length();i++){
					JSONObject obj = jsLaw.getJSONObject(i);
					accordingStr+=(i+1)+"、"+obj.optString("lawName");
					if(i!=jsLaw.length()-1){
						accordingStr+="<br/>";
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accordingStr;
	}
	
	
	public void cancelZXSB(String flag){
		guideZXSB.setVisibility(View.GONE);
	}
	
	public String ifNull(String text, String defValue){
		// Returns defValue for null, blank text or the exact text "null". For example, " " and
		// "null" give defValue, while "NULL" is kept as it is.
		return (text==null || text.trim().length()<=0 || text.equals("null"))? defValue:text;
	}
	
	/**
	 * 显示提示信息
	 * 
	 * @param info
	 */
	private void showToast(String info) {
		Toast.makeText(LZGuideActivity.this, info, Toast.LENGTH_SHORT).show();
	}
}
