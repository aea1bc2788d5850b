/*
 * Login panel that checks the account and password, then passes them to the shared LoginSingleton.
 * It registers itself as the singleton's listener, so results come back through onLoginSuccess and
 * onFailure. Those restore the form and either notify the LoginDelegate or show the error. When
 * the account field holds exactly "evsaria", the login button opens IP settings instead. While the
 * view is built it blurs a screenshot for the background and plays entrance animations on the
 * first layout. The delegate must be set through setLoginDelegate before the back button or a
 * successful login, because both call it.
 */
package cn.com.evsaria.yun.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.LoginRespData;
import cn.com.evsaria.yun.util.BlurUtil;
import cn.com.evsaria.yun.util.SharedKit;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

/**
 * 
 * LoginFragment 登陆输入界面Fragment
 */
public class LoginFragment extends Fragment implements LoginSingleton.OnLoginStatusListener {

	private ImageButton btnStatus;
	private FrameLayout layoutMain;
	private RelativeLayout layoutLogin;
	private EditAbleDelete edtUser;
	private EditAbleDelete edtPassword;
	private Button btnLogin;
	private Button btnRegister;
	private TextView tvFindPwd;
	private ProgressBar barLoading;
	private TextView tvLoading;
	private LinearLayout layoutInput;

	/**
	 * 登陆主界面根布局
	 */
	private View parentView;

	/**
	 * 是否已经执行过开始动画？
	 */
	private boolean isAnim = false;

	private LoginDelegate delegate;

	/**
	 * 背景模糊设置监听回调器
	 */
	BlurUtil.BlurListener blurListener = new BlurUtil.BlurListener() {

		@Override
		public void onFailure() {
			Log.d("BLUR_IMG", "getDrawingCache() is null");
			// With no screenshot to blur, the panel gets a flat translucent color instead.
			layoutMain.setBackgroundColor(Color.parseColor("#F2FFFFFF"));
		}

		@Override
		public void onComplete(Bitmap bitmap) {
			blurBitmap = bitmap;
			// getActivity() is null once the fragment is detached, so the background is set only
			// while attached; the bitmap is still stored so onDestroy can recycle it.
			if (blurBitmap != null && getActivity() != null) {
				Drawable bgDrawable = new BitmapDrawable(getActivity().getResources(), blurBitmap);
				layoutMain.setBackgroundDrawable(bgDrawable);
			}
		}
	};

	/**
	 * 用户账号输入的监听器,输入特定账号时切换到登录设置
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Exact, case-sensitive and untrimmed: "evsaria " (with a trailing space) keeps the
			// normal label. The button label is the mode flag that the click handler checks.
			if (s.toString().equals("evsaria")) {
				btnLogin.setText("登录设置");
			} else {
				btnLogin.setText("登录");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private Bitmap blurBitmap = null;

	/**
	 * 主view的事件 处理监听器
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_status: // 返回按钮
				delegate.loginCancel(LoginFragment.this);
				break;
			case R.id.btn_login: // 登陆
				// Compares against the same literal the textWatcher sets, so both strings must
				// change together.
				if (btnLogin.getText().equals("登录设置")) {
					// 切换到IP地址设置
					Intent intent = new Intent(getActivity(), IPSettingActivity.class);
					startActivity(intent);
				} else if (validate()) {
					refresh();
				}
				break;

			case R.id.btn_register: // 注册按钮
				// 进入注册页面Activity
				Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
				getActivity().startActivity(registerIntent);
				break;

			case R.id.tv_find_pwd: // 找回密码
				startActivity(new Intent(getActivity(), FindPwdActivity.class));
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All view lookups in initView go through parentView, so it must be inflated first.
		parentView = inflater.inflate(R.layout.fragment_login, container, false);
		initView();
		return parentView;
	}

	public void setLoginDelegate(LoginDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * 
	 * 主布局初始和动画<br>
	 * 
	 * void
	 */
	private void initView() {
		btnStatus = (ImageButton) parentView.findViewById(R.id.btn_status);
		btnStatus.setOnClickListener(listener);
		// 监听当前view的layout，此处是为了检查是否需要执行动画
		btnStatus.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (!isAnim) {
					initAnim();
					isAnim = true;
				}
			}
		});

		layoutMain = (FrameLayout) parentView.findViewById(R.id.layout_main);
		layoutLogin = (RelativeLayout) parentView.findViewById(R.id.layout_login);
		layoutLogin.setOnClickListener(listener);

		edtUser = (EditAbleDelete) parentView.findViewById(R.id.edt_loginuser);
		edtUser.addTextChangedListener(textWatcher);
		edtPassword = (EditAbleDelete) parentView.findViewById(R.id.edt_loginpassword);
		edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				// Soft-keyboard actions arrive with a null event, hence the null check.
				// performClick goes through listener, so Enter also runs validation and respects
				// settings mode.
				if ((actionId == EditorInfo.IME_ACTION_GO) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) { // 回车键
					btnLogin.performClick();
					return true;
				}
				return false;
			}
		});

		// This must be assigned before the setText below, because that call fires textWatcher,
		// which writes to btnLogin.
		btnLogin = (Button) parentView.findViewById(R.id.btn_login);
		btnRegister = (Button) parentView.findViewById(R.id.btn_register);
		tvFindPwd = (TextView) parentView.findViewById(R.id.tv_find_pwd);
		btnRegister.setOnClickListener(listener);
		tvFindPwd.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);

		barLoading = (ProgressBar) parentView.findViewById(R.id.loading);
		tvLoading = (TextView) parentView.findViewById(R.id.tv_loading_content);
		layoutInput = (LinearLayout) parentView.findViewById(R.id.layout_input);

		// Pre-fills the stored account. Because the watcher is already attached, a stored
		// "evsaria" shows the settings label right away.
		edtUser.setText(SharedKit.getAccount(getActivity()));

		// 截图
		BlurUtil blur = new BlurUtil(getActivity());
		// The result arrives asynchronously through blurListener.
		blur.blurScreenShots(blurListener);
	}

	/* 回收模糊背景图 */
	@Override
	public void onDestroy() {
		// Recycles only a bitmap the blur produced and that is not already recycled.
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
		// A later login from elsewhere must not call back into this removed panel.
		LoginSingleton.getInstance(getActivity()).setOnLoginStatusListener(null);
		super.onDestroy();
	}

	/**
	 * 
	 * 主布局执行动画<br>
	 * 
	 * void
	 */
	private void initAnim() {
		// The input block fades up over 300 ms and the back button rotates in over 500 ms, both
		// started together.
		startYoYo(layoutInput, Techniques.FadeInUp, 300);
		startYoYo(btnStatus, Techniques.RotateIn, 500);
	}

	private void startYoYo(View view, Techniques techiques, long duration) {
		YoYo.with(techiques).duration(duration).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		}).playOn(view);
	}

	/**
	 * 
	 * 加载中<br>
	 * 
	 * void
	 */
	protected void refresh() {
		// 隐藏虚拟键盘
		((InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// The form stays hidden until showSuccess or showError makes it visible again.
		layoutInput.setVisibility(View.GONE);
		barLoading.setVisibility(View.VISIBLE);
		tvLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("正在登录，请稍后...");

		// Both values are trimmed before they are sent.
		login(edtUser.getText().toString().trim(), edtPassword.getText().toString().trim());
	}

	/**
	 * 
	 * 登录成功<br>
	 * 
	 * void
	 */
	protected void showSuccess() {
		Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		layoutInput.setVisibility(View.VISIBLE);

		// The host decides what follows a login, typically removing this panel.
		delegate.loginSuccess(LoginFragment.this);
	}

	/**
	 * 
	 * 登录失败<br>
	 * 
	 * void
	 */
	protected void showError(String info) {
		Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
		layoutInput.setVisibility(View.VISIBLE);
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		// Only the password is cleared, so the user can retry without retyping the account.
		edtPassword.setText("");
	}

	protected boolean validate() {
		boolean bool = false;
		// The account is checked first, so when both fields are empty only the account field
		// shakes and shows its message.
		if ((edtUser != null) && (edtUser.getText().toString().length() != 0)) {
			if ((edtPassword == null) || (edtPassword.getText().toString().length() == 0)) {
				playShake(edtPassword, "密码不可为空");
			} else {
				bool = true;
			}
		} else {
			playShake(edtUser, "用户名不可为空");
		}

		return bool;
	}

	/**
	 * 
	 * 执行yoyo动画<br>
	 * 
	 * void
	 */
	private void playShake(View edtView, final String info) {
		YoYo.with(Techniques.Shake).duration(1000).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// The hint toast appears when the shake starts, not after it ends.
				Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		}).playOn(edtView);

		// Focus moves to the field that failed, so the user can type into it at once.
		edtView.requestFocus();
	}

	/**
	 * 
	 * 网络登录<br>
	 * 
	 */
	protected void login(String account, String password) {
		LoginSingleton singleton = LoginSingleton.getInstance(getActivity());
		// The singleton holds one listener, so this replaces any earlier one. The request's
		// outcome is delivered to onLoginSuccess or onFailure below.
		singleton.setOnLoginStatusListener(this);
		singleton.login(account, password);
	}

	@Override
	public void onLoginSuccess(LoginRespData loginRespData) {
		showSuccess();
	}

	@Override
	public void onLogoutSuccess(String data) {
	}

	@Override
	public void onFailure(String errMsg, Throwable throwable) {
		showError(errMsg);
	}

	/**
	 * Implemented by the host that shows this fragment; the fragment calls loginCancel from the
	 * back button and loginSuccess after a successful login.
	 */
	public interface LoginDelegate {
		public void loginCancel(LoginFragment fragment);

		public void loginSuccess(LoginFragment fragment);

		public void loginFailue(LoginFragment fragment);
	}
}
