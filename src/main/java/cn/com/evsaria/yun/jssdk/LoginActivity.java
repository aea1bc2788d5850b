/*
 * Returns the signed-in user's info as an activity result: if a login is already recorded it sets
 * the result at once, otherwise it hosts a LoginFragment in a layout built in code and returns
 * when the fragment reports success or cancel. With a jsKey extra the returned userInfo is JSON
 * built with that key.
 */
package cn.com.evsaria.yun.jssdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import cn.com.evsaria.yun.personal.LoginFragment;
import cn.com.evsaria.yun.util.SharedKit;

public class LoginActivity extends FragmentActivity {

	private static final int INTENT_WITH_AUTH = 12;
	/**
	 * Id given to the root layout in code so the fragment transaction can target it as its
	 * container.
	 */
	private static final int LAYOUT_ID = 51;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setId(LAYOUT_ID);
		setContentView(layout);
		// When a login is already recorded, the result is set and finish is requested here, before
		// the fragment is added.
		if (SharedKit.isLogin(this)) {
			showSuccess();
		}
		initView();
	}

	private void showSuccess() {
		Intent data = new Intent();
		if (getIntent().hasExtra("jsKey")) {
			data.putExtra(
					"userInfo",
					SharedKit.getUserInfoForJSON(this,
							getIntent().getStringExtra("jsKey")));
		} else {
			data.putExtra("userInfo", SharedKit.getUserInfo(LoginActivity.this));
		}
		setResult(RESULT_OK, data);
		finish();
	}

	private void initView() {
		LoginFragment fragment = new LoginFragment();
		fragment.setLoginDelegate(new LoginFragment.LoginDelegate() {

			@Override
			public void loginSuccess(LoginFragment loginFragment) {
				showSuccess();
			}

			// Does nothing, so after a failed login the activity stays open with the fragment
			// shown.
			@Override
			public void loginFailue(LoginFragment loginFragment) {

			}

			@Override
			public void loginCancel(LoginFragment loginFragment) {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.hide(loginFragment);
				ft.remove(loginFragment);
				ft.commit();
				// With a jsKey the cancel carries an error JSON with code 400 and a cancel
				// message; without it the caller gets RESULT_CANCELED and no data.
				if (getIntent().hasExtra("jsKey")) {
					Intent data = new Intent();
					data.putExtra(
							"userInfo",
							SharedKit.getErrMsgForJSON(LoginActivity.this,
									getIntent().getStringExtra("jsKey"), 400,
									"用户取消授权"));
					setResult(RESULT_CANCELED, data);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(LAYOUT_ID, fragment, "login");
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result of request INTENT_WITH_AUTH, data included, as this activity's own
		// result and closes; other request codes go only to the superclass.
		switch (requestCode) {
		case INTENT_WITH_AUTH:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED, data);
			}
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
