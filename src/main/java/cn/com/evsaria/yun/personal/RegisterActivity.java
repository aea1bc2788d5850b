/*
 * Walks a new user through a four-step sign-up: enter a phone number, enter the SMS code sent to
 * it, choose a password, then show an authorization fragment. FLAG holds the current step and only
 * nextStep changes it; the shared click listener reads FLAG to decide which field to validate and
 * which server call to make. Each HttpClientContext callback parses the reply with Gson and calls
 * nextStep only when respCode is 100. Otherwise it shows a toast. The phone number and code saved
 * in steps one and two are sent with the password in step three. A Timer posts one message per
 * second to the handler to run the 60-second resend countdown.
 */
package cn.com.evsaria.yun.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.MLog;
import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.AuthenticodeResp;
import cn.com.evsaria.yun.entity.RegisterResp;
import cn.com.evsaria.yun.entity.SubmitAuthenticodeResp;
import cn.com.evsaria.yun.net.HttpClientContext;

import com.andreabaccega.formedittextvalidator.LZPwdValidator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.Animator;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 完成注册功能
 */
public class RegisterActivity extends FragmentActivity {
	private TextView tvLocation;
	private TextView tvBack;
	private TextView tvEmpty;
	private TextView tvLoading;
	private ProgressBar barLoading;
	private TextView tvStep1;
	private TextView tvStep2;
	private TextView tvStep3;
	private TextView tvStep4;

	private LinearLayout lnyStep1;
	private LinearLayout lnyStep2;
	private LinearLayout lnyStep3;
	private LinearLayout layoutReg;
	private LinearLayout layoutAuth;

	private TextView tvTips;
	private EditAbleDelete edtPhone;
	private EditAbleDelete edtCode;
	private EditAbleDelete edtPassword;
	private TextView btnRsend;
	private Button btnReg;

	/**
	 * Step identifiers shared by validate, startAnim, nextStep and the click listener; any new
	 * step must be added to all four switches.
	 */
	private final int STEP1 = 0x11;
	private final int STEP2 = 0x12;
	private final int STEP3 = 0x13;
	private final int STEP4 = 0x14;
	/**
	 * Starts at STEP1 and is reassigned only inside nextStep, so it moves forward only after the
	 * server has accepted the previous step.
	 */
	private int FLAG = STEP1;

	/**
	 * Saved when the code is submitted in step two and sent again with the registration in step
	 * three, since the code field is hidden by then.
	 */
	private String currentCode;
	private String currentPhone;

	/**
	 * Seconds left before resending is allowed; startTimer resets it to 60 and each handler tick
	 * lowers it by one.
	 */
	private int count = 60;

	/**
	 * At most one countdown runs at a time, because startTimer and the resend click cancel the
	 * previous Timer before a new one is made.
	 */
	private Timer timer;
	private final int TIMER_WHAT = 0x14;
	/**
	 * Ticks come from the Timer's background thread, and this handler updates btnRsend on the
	 * thread the activity was created on, the only thread allowed to touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case TIMER_WHAT:
				// The first tick arrives at once, so the label runs 59, 58 … 0. The 61st tick
				// makes count -1 and unlocks the button, about 60 seconds after the start.
				count--;
				if (count >= 0) {
					btnRsend.setText(count + "秒后重发");
					btnRsend.setEnabled(false);
				} else {
					reSendCode();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Stops the countdown and makes the resend control clickable again. It is called once count
	 * goes below zero.
	 */
	private void reSendCode() {
		if (timer != null)
			timer.cancel();
		btnRsend.setEnabled(true);
		btnRsend.setText("重新发送");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_register);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setText("注册");
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(listener);
		barLoading = (ProgressBar) findViewById(R.id.loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading_content);
		tvEmpty = (TextView) findViewById(R.id.empty);
		tvEmpty.setOnClickListener(listener);

		tvStep1 = (TextView) findViewById(R.id.tv_register_step1);
		tvStep2 = (TextView) findViewById(R.id.tv_register_step2);
		tvStep3 = (TextView) findViewById(R.id.tv_register_step3);
		tvStep4 = (TextView) findViewById(R.id.tv_register_step4);
		lnyStep1 = (LinearLayout) findViewById(R.id.lny_reg_step1);
		lnyStep2 = (LinearLayout) findViewById(R.id.lny_reg_step2);
		lnyStep3 = (LinearLayout) findViewById(R.id.lny_reg_step3);

		layoutReg = (LinearLayout) findViewById(R.id.reg_linear_2);
		layoutAuth = (LinearLayout) findViewById(R.id.layout_step4);

		tvTips = (TextView) findViewById(R.id.tv_register_tips);
		edtPhone = (EditAbleDelete) findViewById(R.id.edt_reg_phone);
		edtCode = (EditAbleDelete) findViewById(R.id.edt_reg_code);
		edtPassword = (EditAbleDelete) findViewById(R.id.edt_reg_password);
		edtPassword.addValidator(new LZPwdValidator(
				getString(R.string.reg_error_pwd)));
		btnRsend = (TextView) findViewById(R.id.btn_resend);
		btnReg = (Button) findViewById(R.id.btn_reg_next);
		btnReg.setOnClickListener(listener);
		btnRsend.setOnClickListener(listener);

		// Sets up step-one visibility, including hiding layoutAuth, before the authorization
		// fragment is added, so that fragment stays hidden until step four.
		nextStep(STEP1);
		// 添加授权Fragment
		AuthFragment fragment = new AuthFragment();
		// The fragment is attached now, inside the hidden layoutAuth container, so step four only
		// has to change visibility.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.layout_step4, fragment, "auth");
		ft.commit();
	}

	/**
	 * Returns true only if every field listed for the given step passes its validators. Each step
	 * lists exactly one field.
	 */
	private boolean validate(int STEP) {
		boolean allValid = true;
		EditAbleDelete[] allFields = null;
		switch (STEP) {
		case STEP1:
			allFields = new EditAbleDelete[] { edtPhone };
			break;
		case STEP2:
			allFields = new EditAbleDelete[] { edtCode };
			break;
		case STEP3:
			allFields = new EditAbleDelete[] { edtPassword };
			break;
		default:
			break;
		}

		for (EditAbleDelete field : allFields) {
			// testValidity is called before checking allValid, so every field is tested, and can
			// flag its own error, even after an earlier one has failed.
			if (field.testValidity() && allValid)
				allValid = true;
			else
				allValid = false;
		}
		return allValid;
	}

	/**
	 * Shakes the input field of the step whose validation just failed, so the user sees which
	 * field was rejected.
	 */
	private void startAnim(int STEP) {
		switch (STEP) {
		case STEP1:
			startYOYO(edtPhone);
			break;
		case STEP2:
			startYOYO(edtCode);
			break;
		case STEP3:
			startYOYO(edtPassword);
			break;
		default:
			break;
		}
	}

	/** 数据获取失败时显示失败信息 */
	protected void showEmpty(String info) {
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(info);
	}

	/** 显示内容 */
	protected void showContent() {
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
	}

	/**
	 * Switches the form to the given step by recording it in FLAG, highlighting that step's label
	 * in green and the other three in black, and showing only that step's input block. It also
	 * sets the tips text and the main button text.
	 */
	@SuppressLint("ResourceAsColor")
	private void nextStep(int STEP) {
		FLAG = STEP;
		switch (STEP) {
		case STEP1:
			layoutAuth.setVisibility(View.GONE);
			layoutReg.setVisibility(View.VISIBLE);
			tvTips.setVisibility(View.INVISIBLE);

			tvStep1.setTextColor(getResources().getColor(R.color.color_green));
			tvStep2.setTextColor(getResources().getColor(android.R.color.black));
			tvStep3.setTextColor(getResources().getColor(android.R.color.black));
			tvStep4.setTextColor(getResources().getColor(android.R.color.black));

			lnyStep1.setVisibility(View.VISIBLE);
			lnyStep2.setVisibility(View.GONE);
			lnyStep3.setVisibility(View.GONE);
			btnReg.setText("获取验证码");
			break;
		case STEP2:
			layoutAuth.setVisibility(View.GONE);
			layoutReg.setVisibility(View.VISIBLE);
			tvTips.setVisibility(View.VISIBLE);
			// Takes the phone field's text at the moment step two is entered and masks part of it
			// with getHidePhone.
			tvTips.setText(getString(R.string.reg_tips_phone)
					+ getHidePhone(edtPhone.getText().toString().trim()));

			tvStep1.setTextColor(getResources()
					.getColor(android.R.color.black));
			tvStep2.setTextColor(getResources().getColor(R.color.color_green));
			tvStep3.setTextColor(getResources().getColor(android.R.color.black));
			tvStep4.setTextColor(getResources().getColor(android.R.color.black));

			lnyStep1.setVisibility(View.GONE);
			lnyStep2.setVisibility(View.VISIBLE);
			lnyStep3.setVisibility(View.GONE);
			btnReg.setText("下一步");
			break;
		case STEP3:
			layoutAuth.setVisibility(View.GONE);
			layoutReg.setVisibility(View.VISIBLE);
			tvTips.setVisibility(View.VISIBLE);
			tvTips.setText(R.string.reg_tips_pwd);

			tvStep1.setTextColor(getResources()
					.getColor(android.R.color.black));
			tvStep2.setTextColor(getResources()
					.getColor(android.R.color.black));
			tvStep3.setTextColor(getResources().getColor(R.color.color_green));
			tvStep4.setTextColor(getResources().getColor(android.R.color.black));

			lnyStep1.setVisibility(View.GONE);
			lnyStep2.setVisibility(View.GONE);
			lnyStep3.setVisibility(View.VISIBLE);
			btnReg.setText("注册");
			break;
		// Hides the whole registration form and shows the container holding AuthFragment. The step
		// buttons are left as they were because the form is no longer visible.
		case STEP4:
			layoutReg.setVisibility(View.GONE);
			layoutAuth.setVisibility(View.VISIBLE);

			tvStep1.setTextColor(getResources()
					.getColor(android.R.color.black));
			tvStep2.setTextColor(getResources()
					.getColor(android.R.color.black));
			tvStep3.setTextColor(getResources()
					.getColor(android.R.color.black));
			tvStep4.setTextColor(getResources().getColor(R.color.color_green));
			break;
		default:
			break;
		}
	}

	/** 隐藏手机号第4至7位 */
	private String getHidePhone(String phoneNumber) {
		// Keeps the first three characters and everything from index 7 onward. For example,
		// "12345678901" becomes "123****8901".
		String hidePhone = phoneNumber.substring(0, 3) + "****"
				+ phoneNumber.substring(7);
		return hidePhone;
	}

	/**
	 * Restarts the resend countdown from 60 seconds, replacing any countdown that is already
	 * running.
	 */
	private void startTimer() {
		count = 60;
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(TIMER_WHAT);
			}
		};
		// No initial delay and a 1000 ms period, so the button is disabled and shows 59 right
		// away.
		timer.schedule(tt, 0, 1000);
	}

	/** 获取验证码 */
	private void getAuthenticode(String phoneNumber) {
		// Asks the server to text a verification code to the number. The countdown runs
		// independently of this request, and a failed request does not stop it.
		HttpClientContext.getInstance().getAuthenticode(phoneNumber, "SMS_LZUA_001",
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						showError("网络异常，请检查您的网络设置");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						MLog.i("getAuthenticode response == " + response);
						Gson gson = new Gson();
						try {
							AuthenticodeResp result = gson.fromJson(response,
									AuthenticodeResp.class);
							// 100 is the only code that counts as success. Any other code shows
							// the server's message and keeps the user on step one.
							if (result.getRespCode() == 100) {
								Toast.makeText(RegisterActivity.this,
										"已发送验证码到手机上", Toast.LENGTH_SHORT).show();
								nextStep(STEP2);
							} else
								showError(result.getRespMsg());
						} catch (JsonSyntaxException e) {
							showError("解析数据错误，错误码=101！");
						}
					}
				});
	}

	/** 提交验证码 */
	private void submitAuthenticode(String code) {
		// Sends the code the user entered. On acceptance the form moves to the password step, and
		// on any error the user stays on step two.
		HttpClientContext.getInstance().submitAuthenticode(code,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						showError("网络异常，请检查您的网络设置");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						MLog.i("submitAuthenticode response == " + response);
						Gson gson = new Gson();
						try {
							SubmitAuthenticodeResp result = gson.fromJson(
									response, SubmitAuthenticodeResp.class);
							if (result.getRespCode() == 100)
								nextStep(STEP3);
							else
								showError(result.getRespMsg());
						} catch (JsonSyntaxException e) {
							showError("解析数据错误，错误码=101！");
						}
					}
				});
	}

	/** 注册 */
	private void register(String phoneNumber, String password, String code) {
		// Creates the account from the phone number and code saved earlier plus the new password,
		// and moves to step four on success.
		HttpClientContext.getInstance().registerAccount(phoneNumber, password,
				code, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							Gson gson = new Gson();
							RegisterResp result = gson.fromJson(response,
									RegisterResp.class);
							if (result.getRespCode() == 100) {
								showError("注册成功");
								nextStep(STEP4);
							} else {
								showError(result.getRespMsg());
								btnReg.setEnabled(true);
							}
						} catch (Exception e) {
							// This catch covers any exception while parsing or reading the reply,
							// more than the JSON-syntax catch in the other two calls, and it
							// re-enables the button so the user can retry.
							showError("解析数据错误");
							btnReg.setEnabled(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						showError("网络异常，请检查您的网络设置");
						btnReg.setEnabled(true);
					}
				});
	}

	/** 显示提示信息 */
	protected void showError(String info) {
		// Used for both success and error messages. It hides the loading indicators but leaves
		// tvEmpty as it is.
		Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
	}

	/**
	 * Handles back, resend and the main button. For the main button, it validates the current
	 * step's field and either shakes it or starts that step's server call.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:// 返回
				finish();
				break;
			case R.id.btn_resend:// 重新发送验证码
				// Resend reads the phone field's current text rather than currentPhone, then
				// restarts the 60-second countdown.
				if (timer != null) {
					timer.cancel();
				}
				getAuthenticode(edtPhone.getText().toString());
				startTimer();
				break;
			case R.id.btn_reg_next:// 下一步
				if (FLAG == STEP1) {
					if (!validate(STEP1))
						startAnim(STEP1);
					else {
						// Saved here so that step three registers the same number the code was
						// sent to.
						currentPhone = edtPhone.getText().toString();
						getAuthenticode(currentPhone);
						startTimer();
					}
				} else if (FLAG == STEP2) {
					if (!validate(STEP2))
						startAnim(STEP2);
					else {
						currentCode = edtCode.getText().toString();
						submitAuthenticode(currentCode);
					}
				} else if (FLAG == STEP3) {
					if (!validate(STEP3))
						startAnim(STEP3);
					else {
						// The button stays disabled until the register call returns. It is turned
						// back on unless the server answers with code 100.
						btnReg.setEnabled(false);
						register(currentPhone, edtPassword.getText()
								.toString(), currentCode);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops the countdown so that no more ticks reach btnRsend after the activity is gone. Queued
	 * tick messages are removed, and the Timer is cancelled so it posts no new ones.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(TIMER_WHAT);
		if (timer != null) {
			timer.cancel();
		}
	}

	/** 公共动画 */
	private void startYOYO(final EditText edt) {
		// Plays a one-second shake on the field and moves focus into it as the animation starts,
		// so the user can type the correction at once.
		YoYo.with(Techniques.Shake).duration(1000)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						edt.requestFocus();
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				}).playOn(edt);
	}

}
