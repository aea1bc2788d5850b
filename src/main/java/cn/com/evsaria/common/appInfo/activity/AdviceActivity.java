/*
 * Runs a feedback form whose visible fields, logo, colours and server address come from the
 * launching intent. The send button, or the Send/Enter key in the contact field, makes getAdvice
 * validate the form and pack the input into an AppAdvice. That AppAdvice goes to AdviceCollection
 * along with mHandler, and a progress dialog is shown. mHandler later gets the outcome, dismisses
 * that dialog, and either clears the form and closes the screen or shows the failure reason. The
 * back label closes the screen with the result code ACTION_BACK.
 */
package cn.com.evsaria.common.appInfo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.R;
import cn.com.evsaria.common.appInfo.AdviceCollection;
import cn.com.evsaria.common.entity.AppAdvice;
import cn.com.evsaria.common.util.AppInfoKit;

import java.util.Date;

@SuppressLint("HandlerLeak")
public class AdviceActivity extends Activity {
	/**
	 * Result code set when the user leaves through the back label, so the caller can tell that no
	 * feedback was sent.
	 */
	public static final int ACTION_BACK = 0x15;
	public static final int ACTIVITY_ID = 0x16;
	private EditText etAdviceBody = null;// 建议内容
	private EditText etUserName = null;// 用户姓名
	private EditText etUserContact = null;// 用户联系方式
	private TextView tvAdviceBody = null;
	private TextView tvUserName = null;
	private TextView tvUserContact = null;
	private TextView tvLocation = null;
	private Button btnSend = null;
	private TextView tvBack = null;
	private AdviceCollection adviceCollection = new AdviceCollection();
	private boolean hasName = true;// 默认显示名称选项
	private boolean hasContact = true;// 默认显示联系方式
	private boolean hasText = true;// 默认显示意见内容
	private boolean hasLogo = true;// 默认显示应用名称
	private int buttonStyle = 0;// 发送按钮样式
	private int color = 0;// 色彩样式
	private int appIcon = 0;// 应用图标ID
	private String serverUrl;
	private ProgressDialog mProgressDialog;
	private ImageView imageLogo;
	private TextView tvLogo;

	/**
	 * Receives the upload outcome that AdviceCollection posts. msg.arg1 == 1 means success; any
	 * other value is a failure, with arg2 read as the HTTP status and obj as a message string.
	 */
	static class AdtiviceHandler extends Handler {
		AdviceActivity mActivity;
		// 自己的构造器.目的是拿到activity引用.
		public AdtiviceHandler(AdviceActivity adviceActivity) {
			mActivity = adviceActivity;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mProgressDialog is assigned in the send click handler, so this expects a message
			// only after a send has started.
			mActivity.mProgressDialog.dismiss();
			int httpResultCode = msg.arg1;
			if (httpResultCode == 1) {// 成功
				mActivity.etAdviceBody.setText("");
				mActivity.etUserName.setText("");
				mActivity.etUserContact.setText("");
				mActivity.showText(mActivity.getResources().getString(R.string.sendSuccess));
				mActivity.finish();
			} else {
				// Example: arg1 = 0, arg2 = 500 and obj "timeout" appends
				// ",原因:HttpStatus(500)/Message:timeout" to the sendFail text.
				mActivity.showText(mActivity.getResources().getString(R.string.sendFail)+
						",原因:HttpStatus("+msg.arg2+")/"+"Message:"+(String) msg.obj);
			}
		}
	}
	private AdtiviceHandler mHandler = new AdtiviceHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appinfo_main);
		initView();
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(ACTION_BACK);
				finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getAdvice returns null after it has already shown a toast, so nothing is
				// uploaded and no dialog opens when validation fails.
				if (getAdvice() != null) {
					adviceCollection.collect(serverUrl, getAdvice(), mHandler);
					mProgressDialog =  ProgressDialog.show(AdviceActivity.this,
							null,
							getResources().getString(R.string.sendState));//上传状态 				
				}
			}
		});
	}

	private void initView() {
		// Every display option defaults to shown when the intent leaves it out; note that the logo
		// flag is read from the key "isLogo".
		hasName = getIntent().getBooleanExtra("hasName", true);
		hasContact = getIntent().getBooleanExtra("hasContact", true);
		hasText = getIntent().getBooleanExtra("hasText", true);
		hasLogo = getIntent().getBooleanExtra("isLogo", true);
		buttonStyle = getIntent().getIntExtra("buttonStyle", 0);
		color = getIntent().getIntExtra("colorStyle", 0);
		serverUrl = getIntent().getStringExtra("serverUrl");
		appIcon = getIntent().getIntExtra("appIcon", 0);//获取app图标ID
		
		etAdviceBody = (EditText) findViewById(R.id.et_advicebody);
		etUserName = (EditText) findViewById(R.id.et_username);
		etUserContact = (EditText) findViewById(R.id.et_usercontact);
		tvAdviceBody = (TextView) findViewById(R.id.tv_advicebody);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		tvUserContact = (TextView) findViewById(R.id.tv_usercontact);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvLocation.setText("意见反馈");
		btnSend = (Button) findViewById(R.id.btn_send);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvLogo = (TextView) findViewById(R.id.tv_logo);
		imageLogo = (ImageView) findViewById(R.id.image_logo);
		// Only the contact field, normally the last input, gets the Send/Enter shortcut.
		etUserContact.setOnEditorActionListener(actionListener);
		if(!hasName){
			tvUserName.setVisibility(View.GONE);
			etUserName.setVisibility(View.GONE);
		}
		if(!hasContact){
			tvUserContact.setVisibility(View.GONE);
			etUserContact.setVisibility(View.GONE);
		}
		if(!hasText){
			tvAdviceBody.setVisibility(View.GONE);
			etAdviceBody.setVisibility(View.GONE);
		}
		if (!hasLogo) {
			tvLogo.setVisibility(View.GONE);
		}else {
			tvLogo.setVisibility(View.VISIBLE);
			// An appIcon of 0 leaves the layout's image and logo text as they are. A non-zero id
			// sets the icon and puts the app label into the text. If either lookup throws, the
			// text is hidden.
			if (appIcon != 0) {
				try {
					imageLogo.setImageDrawable(getApplicationContext().getResources().getDrawable(appIcon));
					PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
					tvLogo.setText(packageInfo.applicationInfo.labelRes);
				} catch (Exception e) {
					e.printStackTrace();
					tvLogo.setVisibility(View.GONE);
				}
			}	
		}
		// color and buttonStyle are resource ids; 0 keeps the layout's own styling.
		if(color!=0){
			tvBack.setTextColor(getApplicationContext().getResources().getColor(color));
		}
		if(buttonStyle!=0){
			btnSend.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(buttonStyle));
		}
	}

	/**
	 * Returns null in two cases: when the body field is shown but blank after trimming, or when
	 * reading any value throws. Hidden fields are still read, so their text (normally empty) goes
	 * into the advice.
	 */
	public AppAdvice getAdvice() {// 获取反馈内容
		AppAdvice advice = new AppAdvice();
		if (hasText && (etAdviceBody == null || etAdviceBody.getText().toString().trim().equals(""))) {
			showText(getResources().getString(R.string.nullAdvice));//反馈内容为空
			etAdviceBody.requestFocus();
			advice = null;
		} else {
			try {
				advice.setAdviceBody(etAdviceBody.getText().toString().trim());//反馈内容
				advice.setUserName(etUserName.getText().toString().trim());//用户名称
				advice.setUserContact(etUserContact.getText().toString().trim());//用户联系方式
				advice.setAppPackage(getPackageName());//应用包名
				advice.setAppVersion(AppInfoKit.getVesion(this));//应用版本
				advice.setCreateTime(new Date().getTime());//设置时间
				// For example, a device on API level 23 reports "android 23".
				advice.setSystemVersion("android "+ Build.VERSION.SDK_INT);
			} catch (Exception e) {
				e.printStackTrace();
				advice = null;
			}
		}
		return advice;
	}
	// 软键盘发送或回车键触发发送
	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				btnSend.performClick();
				return true;
			}
			return false;
		}
	};

	public void showText(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
