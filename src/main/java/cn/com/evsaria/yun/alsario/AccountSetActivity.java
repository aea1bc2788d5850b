/*
 * Shows a width-fitted banner with two buttons and then finishes back to the caller. The auth
 * button opens AuthActivity for a result, and the net button logs in at once. Both paths end the
 * same way: autoLogin runs, RESULT_OK is set and the activity finishes. The account used for login
 * comes from the optional "account" extra read in initView. The back label finishes without
 * setting a result.
 */
package cn.com.evsaria.yun.alsario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.personal.AuthActivity;
import cn.com.evsaria.yun.personal.LoginSingleton;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;

/**
 * wifi认证与账号设置
 * 
 */
public class AccountSetActivity extends BaseActivity {

	private Button btnNet;
	private Button btnCer;
	private ImageView ivBanner;

	/**
	 * Null when the launching intent has no "account" extra, in which case autoLogin does nothing.
	 */
	private String currentPhone;

	private final static int CER_CODE = 0x11;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_set);
		initView();
		setNavigation();
	}

	private void setNavigation() {
		((TextView) findViewById(R.id.tv_location)).setText("wifi认证");
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(listener);
	}

	private void initView() {
		ivBanner = (ImageView) findViewById(R.id.image_banner);
		btnNet = (Button) findViewById(R.id.btn_net);
		btnCer = (Button) findViewById(R.id.btn_cer);
		btnNet.setOnClickListener(listener);
		btnCer.setOnClickListener(listener);
		// Runs after ivBanner is assigned, because the resize reads its drawable and layout
		// params.
		image2FitScreenSize();

		if (getIntent().hasExtra("account")) {
			currentPhone = getIntent().getStringExtra("account");
		} else {
			currentPhone = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any return from the auth screen is handled the same way, whatever its resultCode.
		switch (requestCode) {
		case CER_CODE:
			autoLogin();
			setResult(MetaDataConstant.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Sets the banner's width to the screen width and scales its height by the bitmap's aspect
	 * ratio. For example, on a 1080-pixel-wide screen a 720x240 bitmap gets a height of
	 * 1080/720*240 = 360. The layout drawable must be a BitmapDrawable or the cast fails.
	 */
	@SuppressWarnings("deprecation")
	private void image2FitScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenWidth = dm.widthPixels;

		BitmapDrawable bd = (BitmapDrawable) ivBanner.getDrawable();
		Bitmap bitmap = bd.getBitmap();
		float imgWidth = bitmap.getWidth();
		float imgHeight = bitmap.getHeight();

		android.view.ViewGroup.LayoutParams params = ivBanner.getLayoutParams();
		params.width = (int) screenWidth;
		params.height = (int) ((screenWidth / imgWidth) * imgHeight);

		ivBanner.setLayoutParams(params);

	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnCer) {
				// 去认证
				Intent intent = new Intent(AccountSetActivity.this, AuthActivity.class);
				startActivityForResult(intent, CER_CODE);
			} else if (v == btnNet) {
				// 去登陆
				autoLogin();
				setResult(MetaDataConstant.RESULT_OK);
				finish();
			} else {
				finish();
			}
		}
	};

	/**
	 * Logs in only when a non-empty phone is present and no login is already stored, using the
	 * phone's last six characters as the password. A phone shorter than six characters makes
	 * substring throw, and the catch absorbs that.
	 */
	private void autoLogin() {
		if (currentPhone != null && currentPhone.length() >= 1) {
			// 还未登陆
			if (!SharedKit.isLogin(this)) {
				try {
					LoginSingleton.getInstance(this).login(currentPhone, currentPhone.substring(currentPhone.length() - 6));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
