/*
 * Asks the server to authorize a calling app for the current device and returns the outcome to the
 * caller through setResult. onCreate reads appKey and appSecret from the launching intent and at
 * once runs validateAuth; if the server already answers status 200, the screen finishes with the
 * user info and the user does nothing. Otherwise the user sees their name and can confirm (auth),
 * switch account or cancel. Whether the intent carries "jsKey" picks the result shape: with it,
 * success and error both go back as JSON strings under "userInfo"; without it, plain user info or
 * an "errMsg" extra.
 */
package cn.com.evsaria.yun.jssdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.sdk.provider.Yun;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 三方应用程序jssdk请求授权，JavaScript调用jssdk的oauth方法，之后等该Activity网申响应
 */

public class OAuthActivity extends Activity {
	private TextView tvCancel, tvUserName, tvChangeAccount;
	private Button btnConfirm;
	private String appKey,appSecret;
	/**
	 * One listener serves all three widgets by comparing the clicked view with the stored fields,
	 * so initView must have bound them first.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnConfirm) {
				// Confirm sends the device id from SharedKit with the key and secret read in
				// onCreate.
				auth(SharedKit.getUUID(OAuthActivity.this), appKey, appSecret);
			} else if (v == tvChangeAccount) {
				// RESULT_CHANGE with no data tells the caller to switch account.
				OAuthActivity.this.setResult(MetaDataConstant.RESULT_CHANGE);
				OAuthActivity.this.finish();
			} else if (v == tvCancel) {
				// With a jsKey the caller still gets a JSON error, with code 400, so the
				// JavaScript side can tell a cancel apart from no answer.
				if (getIntent().hasExtra("jsKey")){
					Intent result = new Intent();
					result.putExtra("userInfo", SharedKit.getErrMsgForJSON(OAuthActivity.this, getIntent().getStringExtra("jsKey"), 400, "用户取消授权"));
					setResult(RESULT_CANCELED,result);
				}else{
					setResult(RESULT_CANCELED);
				}
				
				finish();
			}
		}
	};
	/**
	 * Shared by both requests; each response callback dismisses whichever dialog was shown last.
	 */
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oauth);
		appKey = getIntent().getStringExtra("appKey");
		appSecret = getIntent().getStringExtra("appSecret");
		// Validation starts before the views are bound; its callbacks only reach showSuccess and
		// showError, which touch no view.
		validateAuth(SharedKit.getUUID(this),appKey,appSecret);
		initView();
	}

	private void initView() {
		tvCancel = (TextView) findViewById(R.id.tv_cancal);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		tvChangeAccount = (TextView) findViewById(R.id.tv_change);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);

		tvUserName.setText(SharedKit.getUserName(this));
		btnConfirm.setOnClickListener(listener);
		tvChangeAccount.setOnClickListener(listener);
		tvCancel.setOnClickListener(listener);
	}
	/**
	 * Finishes with RESULT_OK; the jsKey form wraps the user info as JSON tied to that key.
	 */
	private void showSuccess(){
		Intent result = new Intent();
		if (getIntent().hasExtra("jsKey")){
			result.putExtra("userInfo", SharedKit.getUserInfoForJSON(this,getIntent().getStringExtra("jsKey")));
		}else{
			result.putExtra("userInfo", SharedKit.getUserInfo(this));
		}
		setResult(RESULT_OK,result);
		finish();
	}
	
	private void showError(String errMsg){
		Intent result = new Intent();
		if (getIntent().hasExtra("jsKey")){
			result.putExtra("userInfo", SharedKit.getErrMsgForJSON(this, getIntent().getStringExtra("jsKey"), 400, errMsg));
		}else{
			result.putExtra("errMsg", errMsg);
		}
		// RESULT_FAILURE marks failure. errMsg may be empty (non-200 status) or null (an exception
		// without a message).
		setResult(Yun.RESULT_FAILURE,result);
		finish();
	}
	
	/**
	 * Any reply whose status is 200 succeeds. Another status, for example {"status":500}, gives
	 * showError(""). A reply that fails to parse passes the exception message. A network failure
	 * also shows a toast.
	 */
	private void auth(final String uuid, final String appId,
			final String appSecret) {
		mProgressDialog = ProgressDialog.show(this, "", "正在申请授权...");

		HttpClientContext.getInstance().oAuth(uuid, appId, appSecret,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						mProgressDialog.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								showSuccess();
							} else {
								showError("");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showError(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response,
							Throwable throwable) {
						mProgressDialog.dismiss();
						showError(throwable.getMessage());
						Toast.makeText(OAuthActivity.this, "请检查您的网络设置", Toast.LENGTH_SHORT).show();
					}
				});

	}
	/**
	 * Unlike auth, a non-200 status or a parse failure leaves the screen open so the user can
	 * still confirm; only a network failure closes it with an error.
	 */
	private void validateAuth(final String uuid, final String appId,
			final String appSecret){
		mProgressDialog = ProgressDialog.show(this, "", "正在获取授权信息...");

		HttpClientContext.getInstance().validateAuth(uuid, appId, appSecret,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						mProgressDialog.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 200) {
								showSuccess();
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response,
							Throwable throwable) {
						mProgressDialog.dismiss();
						showError(throwable.getMessage());
						Toast.makeText(OAuthActivity.this, "请检查您的网络设置", Toast.LENGTH_SHORT).show();
					}
				});

	}
}
