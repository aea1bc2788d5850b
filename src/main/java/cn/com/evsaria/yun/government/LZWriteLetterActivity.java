/*
 * Lets the user write a letter to the mayor, using a type spinner, title and content fields and a
 * submit button. The button runs checkBeforeSubmit first. It then builds a WriteLetterRequest from
 * the fields, the stored user name and phone and the chosen type, and submitLetter posts it. The
 * screen closes only when the server answers with respCode 100. msgType is shared between the
 * spinner listener and the submit path.
 */
package cn.com.evsaria.yun.government;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZMayorLetterTypeArrayAdapter;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.entity.WriteLetterRequest;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class LZWriteLetterActivity extends FragmentActivity {
	private LZMySpinner spinner;
	private Context context;
	/**
	 * Spinner position, 0 until the user picks a type. Position 0 is rejected at submit, and any
	 * other position n is sent as type n-1.
	 */
	private int msgType;
	private LZMayorLetterTypeArrayAdapter spinnerAdapter;
	private EditText etLetterTitle;
	private EditText etLetterContent;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_write_letter);
		setNavigation();
		initView();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void setNavigation() {
		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvLocation.setText("我要写信");
		// The back label is hidden on this screen, so its listener does not fire while it stays
		// hidden; the android.R.id.home item in onOptionsItemSelected also finishes the screen.
		tvBack.setVisibility(View.GONE);
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void initView() {
		context = this;
		String[] types = getResources().getStringArray(
				R.array.lz_write_letter_type);
		List<String> typeList = Arrays.asList(types);
		spinner = (LZMySpinner) findViewById(R.id.spinner_letter_type);
		spinner.setList(typeList);
		spinner.setHorizontal(3);
		spinner.setVertical(80);
		// onWindowFocusChanged later replaces these axis values with positions taken from the
		// content field.
		spinner.setAxisX(0);
		spinner.setAxisY(70);
		spinner.setBGAlpha(0.7f);
		spinnerAdapter = new LZMayorLetterTypeArrayAdapter(this,
				R.layout.lz_spinner_type_item, R.id.type_item, typeList);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				msgType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		etLetterTitle = (EditText) findViewById(R.id.et_letter_title);
		etLetterContent = (EditText) findViewById(R.id.et_letter_content);
		btnSubmit = (Button) findViewById(R.id.btn_letter_submit);
		btnSubmit.setOnClickListener(new ButtonOnClickListener());
	}

	protected class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_letter_submit:
				// Any exception while building or sending the request is caught here and shown as
				// a single toast instead of ending the click handling.
				try {
					boolean isAccessable = checkBeforeSubmit();
					if(isAccessable){
						WriteLetterRequest request = new WriteLetterRequest();
						request.setUserName(SharedKit.getUserName(context));
						request.setUserTel(SharedKit.getUserPhone(context));
						// The e-mail field is always sent empty.
						request.setUserEmail("");
						request.setMsgTitle(etLetterTitle.getText().toString());
						request.setMsgCont(etLetterContent.getText().toString());
						// For example, spinner position 2 is sent as type "1"; checkBeforeSubmit
						// has already rejected position 0.
						request.setMsgType((msgType -1)+"");
						request.setMsgSource("1");
						request.setMsgBelong("0");
						submitLetter(SharedKit.getUUID(context), request);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LZWriteLetterActivity.this, "操作有误，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}
	protected ProgressDialog mProgressDialog = null;
	protected void submitLetter(String uuid, WriteLetterRequest request) {
		// The dialog covers the form until a handler dismisses it, which both the success and
		// failure handlers do before anything else.
		mProgressDialog = ProgressDialog.show(context, null, "正在提交，请稍候...");
		//提交
		HttpClientContext.getInstance().writeLetter(uuid, request, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				try {
					JsonParse result = new JsonParse(responseString);
					// Only respCode 100 closes the screen, after showing the server's message;
					// other codes keep the user's text in place for another try. A respCode that
					// comes back null or not as an Integer throws and ends in the catch toast.
					if((Integer)result.getAttr("respCode") == 100){
						Toast.makeText(context, (String)result.getAttr("respMsg"), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "操作失败，请稍后重试",Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				Toast.makeText(context, "网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
			}
		});
		
	}


	//提交写信前记得验证数据是否可提交
	protected boolean checkBeforeSubmit() {
		boolean result = false;
		// Checks run in order and stop at the first problem: empty title, then empty content, then
		// no type. Text of only spaces counts as empty because of trim, and the failing text field
		// gets focus.
		if((etLetterTitle == null) || (etLetterTitle.getText().toString().trim().length()<=0)){
			Toast.makeText(context, "信件标题不能为空", Toast.LENGTH_SHORT).show();
			etLetterTitle.requestFocus();
		}else if((etLetterContent == null) || (etLetterContent.getText().toString().trim().length()<=0)){
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
			etLetterContent.requestFocus();
		}else if(msgType == 0){
			Toast.makeText(context, "请选择信件类型", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Positions come from the laid-out content field, with X 10 to the left of it and Y 80
			// above it, and are set again each time the window gains focus.
			spinner.setAxisX((int)etLetterContent.getX() -10);
			spinner.setAxisY((int)etLetterContent.getY() - 80);
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
