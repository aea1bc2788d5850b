/*
 * Runs a password reset in two steps on one screen, driven by the confirm button. In the first
 * step the phone number is validated and isAuth asks the server whether the user has completed
 * name certification, stores that answer through SharedKit and then calls getCode to request an
 * SMS code. When the code request succeeds, nextStep(STEP2) swaps the visible fields and starts a
 * one-second countdown that keeps the resend link disabled. In the second step findPwd submits the
 * phone, code, new password and identity number, and the activity finishes on success. All three
 * requests share one progress dialog field.
 */
package cn.com.evsaria.yun.personal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.IsAuthItem;
import cn.com.evsaria.yun.entity.IsAuthResp;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.util.ValidateUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class FindPwdActivity extends BaseActivity {

	private TextView tvResend, tvTip;
	private EditAbleDelete edtPhone, edtCode, edtId, edtPwd;
	private LinearLayout layoutCode;
	private Button btnConfirm, btnCancel;
	/**
	 * Step codes passed to nextStep and validate; they only select switch branches, so they just
	 * need to differ.
	 */
	private final int STEP1 = 0x11;
	private final int STEP2 = 0x12;

	// 倒计时
	private int TIME_PAST = 60;
	/**
	 * Message code sent by each timer tick; onDestroy removes pending messages with this code.
	 */
	private final int TIMER_WHAT = 20;
	/**
	 * Seconds left in the countdown; it starts at TIME_PAST and is reset to it by reSendCode.
	 */
	private int count = TIME_PAST;
	/**
	 * Holds the countdown timer so that reSendCode, the resend click and onDestroy can cancel it;
	 * startTimer replaces it with a new Timer each time.
	 */
	private Timer timer;
	/**
	 * Timer ticks arrive on a background thread and are posted here, so that the text changes run
	 * on the thread that created this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == TIMER_WHAT) {
				// With count at 60, the first tick shows "59秒后重发" and the sixtieth shows 0; the
				// sixty-first takes count to -1 and ends the countdown.
				count--;
				if (count >= 0) {
					tvResend.setText(count + "秒后重发");
					tvResend.setEnabled(false);
				} else {
					// Cancels the timer, restores count to TIME_PAST and enables the resend link
					// again.
					reSendCode();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		setNavigation();
		initView();
	}

	private void setNavigation() {
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setText("忘记密码");
		tvBack.setOnClickListener(listener);
	}

	private void initView() {
		tvTip = (TextView) findViewById(R.id.find_tip);
		edtPhone = (EditAbleDelete) findViewById(R.id.edt_phone);
		edtCode = (EditAbleDelete) findViewById(R.id.edt_code);
		edtId = (EditAbleDelete) findViewById(R.id.edt_id);
		edtPwd = (EditAbleDelete) findViewById(R.id.edt_pwd);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		tvResend = (TextView) findViewById(R.id.tv_resend);
		layoutCode = (LinearLayout) findViewById(R.id.layout_code);
		btnConfirm.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		tvResend.setOnClickListener(listener);
		nextStep(STEP1);
	}

	/**
	 * Schedules a tick at once and then once every 1000 ms until the timer is cancelled.
	 */
	private void startTimer() {
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(TIMER_WHAT);
			}
		};
		timer.schedule(tt, 0, 1000);
	}

	/** 获取editext中的文本 **/
	private String getEditTextStr(TextView textView) {
		// Removes every space, not only leading and trailing ones, so "138 1234 5678" is read as
		// "13812345678".
		return textView.getText().toString().replace(" ", "");
	}

	private void reSendCode() {
		if (timer != null) {
			timer.cancel();
		}
		count = TIME_PAST;
		tvResend.setEnabled(true);
		tvResend.setText("重新发送");
	}

	/**
	 * Only toggles visibility and the button text; that text is what the click listener uses to
	 * tell which step is active.
	 */
	private void nextStep(int step) {
		switch (step) {
		case STEP1:
			edtPhone.setVisibility(View.VISIBLE);
			tvTip.setVisibility(View.GONE);
			layoutCode.setVisibility(View.GONE);
			tvResend.setVisibility(View.GONE);
			edtId.setVisibility(View.GONE);
			edtPwd.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			btnConfirm.setText("获取验证码");
			break;
		case STEP2:
			edtPhone.setVisibility(View.GONE);
			tvTip.setVisibility(View.VISIBLE);
			// The hint ends with the phone number in masked form; getHidePhone needs a number of
			// at least 7 characters.
			tvTip.setText(getResources().getString(R.string.reg_tips_phone)
					+ getHidePhone(getEditTextStr(edtPhone)));
			layoutCode.setVisibility(View.VISIBLE);
			tvResend.setVisibility(View.VISIBLE);
			
			// The identity field appears only when isAuth has last stored a true certification
			// flag, which in turn makes validate require it.
			if (SharedKit.isLZVerifyFlag(FindPwdActivity.this)) edtId.setVisibility(View.VISIBLE);else edtId.setVisibility(View.GONE);
			
			edtPwd.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnConfirm.setText("提交修改");
			break;
		default:
			break;
		}
	}

	/** 提交输入框数据的错误检查 **/
	private boolean validate(int step, boolean isEnterIdNum) {
		boolean flag = false;
		EditAbleDelete[] widgets = null;
		switch (step) {
		case STEP1:
			widgets = new EditAbleDelete[] { edtPhone };
			break;
		case STEP2:
			if (isEnterIdNum)
				widgets = new EditAbleDelete[] { edtCode, edtId, edtPwd };
			else
				widgets = new EditAbleDelete[] { edtCode, edtPwd };
			break;
		default:
			break;
		}
		// Stops at the first blank field in array order, shakes it, shows a toast and gives it
		// focus.
		for (EditAbleDelete widget : widgets) {
			if (widget == null || getEditTextStr(widget).length() < 1) {
				startYoYo(widget);
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				widget.requestFocus();
				return flag;
			}
		}
		// When the identity number is required, it must also pass ValidateUtil.identityValidator
		// after spaces are stripped.
		if (isEnterIdNum) {
			String idString = edtId.getText().toString().replace(" ", "");
			if (!ValidateUtil.identityValidator(idString)) {
				Toast.makeText(FindPwdActivity.this, "输入的身份证格式不合法", Toast.LENGTH_SHORT).show();
				edtId.requestFocus();
				startYoYo(edtId);
				return flag;
			}
		}

		flag = true;
		return flag;
	}

	/** 播放摇晃动画效果 **/
	private void startYoYo(View view) {
		YoYo.with(Techniques.Shake).duration(1000)
				.interpolate(new AccelerateDecelerateInterpolator())
				.playOn(view);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:
				// The button text serves as the step state: "获取验证码" is set only by
				// nextStep(STEP1), so any other text means the reset form is showing.
				if (btnConfirm.getText().equals("获取验证码")) {
					if (validate(STEP1, false))
						isAuth(getEditTextStr(edtPhone));
					
				} else {
					// Uses the field's visibility, which nextStep set from the stored flag, to
					// decide whether the identity number must be validated.
					boolean isEnterIdNum = edtId.isShown();

					if (validate(STEP2, isEnterIdNum)) {
						findPwd(getEditTextStr(edtPhone),
								getEditTextStr(edtCode), getEditTextStr(edtPwd),
								getEditTextStr(edtId));
					}
				}
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.tv_back:
				finish();
				break;
			// Cancels any running countdown before a new code request; getCode restarts it only if
			// the request succeeds.
			case R.id.tv_resend:
				if (timer != null) {
					timer.cancel();
				}
				getCode(getEditTextStr(edtPhone));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops ticks that are already queued and stops the timer, so no tick updates the views
		// after the activity is destroyed.
		handler.removeMessages(TIMER_WHAT);
		if (timer != null)
			timer.cancel();
	}

	/** 软键盘监听器 **/
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Treats the keyboard's send or go action, or an Enter key event, as a tap on the
			// confirm button.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_GO
					|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				btnConfirm.performClick();
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Shared by getCode, isAuth and findPwd; each request overwrites it with a new dialog, and its
	 * callbacks dismiss whichever dialog is current.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Requests an SMS code for the number; a respCode of 100 is handled as success, and any other
	 * value shows the server's respMsg.
	 */
	private void getCode(String phoneNum) {
		mProgressDialog = ProgressDialog.show(this, "", "正在获取验证码...");
		HttpClientContext.getInstance().getAuthenticode(phoneNum,
				"SMS_LZUA_002", new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						try {
							JsonParse jp = new JsonParse(arg2);
							int respCode = (Integer) jp.getAttr("respCode");
							if (respCode == 100) {
								Toast.makeText(FindPwdActivity.this, "验证码已发送",
										Toast.LENGTH_SHORT).show();
								// The form is shown and the countdown started only after the
								// server confirms the code was sent.
								nextStep(STEP2);
								startTimer();
							} else {
								Toast.makeText(FindPwdActivity.this,
										(String) jp.getAttr("respMsg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(FindPwdActivity.this, "服务器数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(FindPwdActivity.this, "网络异常，请检查您的网络设置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	
	// 获取验证码前先查询用户是否已实名认证
	private void  isAuth(final String mPhone)
	{
		// Runs before any code is requested, because the certification flag decides whether the
		// reset form asks for an identity number.
		mProgressDialog = ProgressDialog.show(this, "", "正在验证用户信息...");
		HttpClientContext.getInstance().isAuthenticated(mPhone, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				try {

					Gson gson = new Gson();
					IsAuthResp resp = gson.fromJson(arg2, IsAuthResp.class);
					if (resp.getRespCode() == 100) {
						IsAuthItem auth = resp.getRespData();
						// Only "1" sets the flag to true; any other value clears it, so a flag
						// left from an earlier number does not carry over.
						if(auth.getNameCertFlag().equals("1"))
						{
							SharedKit.setLZVerifyFlag(FindPwdActivity.this, true);
						}else 
						{
							SharedKit.setLZVerifyFlag(FindPwdActivity.this, false);
						}
						// On success the code request follows at once and reuses the trimmed phone
						// number this call received.
						getCode(mPhone);
					
						
					}
					else
					{
						Toast.makeText(FindPwdActivity.this,resp.getRespMsg(),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the response does not map to IsAuthResp, the body is parsed again as
					// plain JSON to show its respMsg; when that also fails, a generic server-data
					// toast appears.
					try {
						JsonParse jp = new JsonParse(arg2);
	
						Toast.makeText(FindPwdActivity.this, (String)jp.getAttr("respMsg"), Toast.LENGTH_SHORT).show();
					} catch (Exception e2) {
						Toast.makeText(FindPwdActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
					}
					
				}
		
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(FindPwdActivity.this,
						"网络异常，请检查您的网络设置", Toast.LENGTH_SHORT)
						.show();
				btnConfirm.setEnabled(true);
			}
		});
	}
	

	/**
	 * Sends the reset request; the identity number is always passed, and it is an empty string
	 * when its field was hidden.
	 */
	private void findPwd(String phone, String code, final String newPwd, String idnum) {
		mProgressDialog = ProgressDialog.show(this, "", "正在提交...");
		HttpClientContext.getInstance().resetPwd(phone, code, newPwd, idnum, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					btnConfirm.setEnabled(true);
					mProgressDialog.dismiss();
					try {
						JsonParse jp = new JsonParse(arg2);
						int resCode = (Integer) jp.getAttr("respCode");
						if (resCode == 100) {
							Toast.makeText(FindPwdActivity.this, "修改密码成功",
									Toast.LENGTH_SHORT).show();
							// Closes the screen only when respCode is 100; for any other code the
							// form stays open with the server's message.
							finish();
						} else {
							Toast.makeText(FindPwdActivity.this,
									(String) jp.getAttr("respMsg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(FindPwdActivity.this, "服务器数据异常",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					mProgressDialog.dismiss();
					btnConfirm.setEnabled(true);
					Toast.makeText(FindPwdActivity.this, "网络异常，请检查您的网络设置",
							Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	/**
	 * Masks the characters at indexes 3 to 6. For example, "13812345678" becomes "138****5678".
	 * Input shorter than 7 characters throws.
	 */
	private String getHidePhone(String string) {
		return string.substring(0, 3) + "****" + string.substring(7);
	}
}
