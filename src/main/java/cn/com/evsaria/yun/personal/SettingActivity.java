/*
 * Shows the settings screen: app version, push toggle, feature introduction, feedback and update
 * check. An update check runs when the screen is created. Its callback stores the result in
 * hasUpdate and updateBundle and updates the status labels. A later tap on the update row reads
 * those fields to open the download page or show a toast. Turning push on or off saves the choice
 * through SharedKit and broadcasts a start or stop intent.
 */
package cn.com.evsaria.yun.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.appInfo.activity.AdviceActivity;
import cn.com.evsaria.common.helper.IntentHelper;
import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.util.CheckUpdateVersion;
import cn.com.evsaria.yun.util.SharedKit;

public class SettingActivity extends BaseActivity {

	private RelativeLayout rlIntroduce;
	private RelativeLayout rlAdvice;
	private RelativeLayout rlUpdate;
	private TextView tvBack;
	private TextView tvLocation;
	private TextView tvVersion;
	private TextView tvUpdate;
	private TextView tvAuttention;
	/**
	 * Set only by the checkUpdate callbacks. A failed check also sets it to true, with no bundle,
	 * so tapping the row then shows the "retry later" toast instead of "already latest".
	 */
	private boolean hasUpdate = false;
	/**
	 * Holds the data of a found update, including the APP_URL entry. It is null whenever no usable
	 * update information exists.
	 */
	private Bundle updateBundle;
	/**
	 * Taken when a check starts, not when it finishes, so the three-minute recheck window begins
	 * at the request.
	 */
	private long lastCheckUpdateTime;
	private CheckUpdateVersion updateVersion;
	private CheckBox checkPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		updateVersion = new CheckUpdateVersion(this);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvBack.setVisibility(View.VISIBLE);
		tvUpdate = (TextView) findViewById(R.id.tv_update);
		tvLocation.setText("设置");
		tvAuttention = (TextView) findViewById(R.id.tv_attention);
		rlIntroduce = (RelativeLayout) findViewById(R.id.rl_introduce);
		rlUpdate = (RelativeLayout) findViewById(R.id.rl_update);
		rlAdvice = (RelativeLayout) findViewById(R.id.rl_advice);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		checkPush = (CheckBox) findViewById(R.id.check_push);
		// The box's starting state is set before the change listener is attached, so restoring the
		// saved value does not save it again or send a broadcast.
		if (SharedKit.isPush(this)) {
			checkPush.setChecked(true);
		} else {
			checkPush.setChecked(false);
		}
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// The label reads "Ver" followed by the package's version name. If the package lookup
			// fails, the stack trace is printed and the layout's default text stays.
			String versionName = "Ver" + pi.versionName;
			tvVersion.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		rlIntroduce.setOnClickListener(listener);
		rlAdvice.setOnClickListener(listener);
		rlUpdate.setOnClickListener(listener);
		tvBack.setOnClickListener(listener);
		// Each toggle saves the new value and sends one of two broadcast actions, start push or
		// stop push.
		checkPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedKit.setPush(SettingActivity.this, isChecked);
				if (isChecked) {
					sendBroadcast(new Intent("cn.com.evsaria.yun.startpush"));
				} else {
					sendBroadcast(new Intent("cn.com.evsaria.yun.stoppush"));
				}
			}
		});
		// Runs on every creation of the screen, so the update row shows a fresh status and a
		// progress dialog is shown until the check answers.
		checkUpdate();
	}

	/** 点击监听器 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.rl_introduce:
				intent = new Intent(SettingActivity.this, WebActivity.class);
				intent.putExtra("url", "file:///android_asset/introduce.html");
				intent.putExtra("location", "功能介绍");
				startActivity(intent);
				break;
			case R.id.rl_update:
				if (hasUpdate) {
					// A new check starts only if more than 180000 ms have passed since the last
					// one. For example, a check at 0 and a tap at 2 minutes starts none, but a tap
					// at 4 minutes does.
					if (System.currentTimeMillis() - lastCheckUpdateTime > 3 * 60 * 1000) {
						checkUpdate();
					}
					// Checked straight after the possible recheck, so this tap uses the bundle
					// stored at that moment.
					if (updateBundle == null) {
						Toast.makeText(SettingActivity.this, "版本更新失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
						break;
					}
					String url = updateBundle.getString("APP_URL");
					intent = new Intent(SettingActivity.this, WebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					Toast.makeText(SettingActivity.this, "已是最新版本",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_advice:
				// Builds the feedback intent from the configured URL and four true flags, adds the
				// color, button and icon resources, then sends it to AdviceActivity.
				intent = IntentHelper.getAppAdviceIntent(SettingActivity.this,
						SharedKit.getYunUrl(SettingActivity.this), true, true,
						true, true);
				intent.putExtra("colorStyle", R.color.color_green);
				intent.putExtra("buttonStyle", R.drawable.login_button_bg);
				intent.putExtra("appIcon", R.drawable.icon_app);
				intent.setClass(SettingActivity.this, AdviceActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/** 检测新版本 */
	@SuppressWarnings("deprecation")
	private void checkUpdate() {
		// Saved before the request so that the three-minute throttle in the click handler counts
		// from this moment.
		lastCheckUpdateTime = System.currentTimeMillis();
		final ProgressDialog mProgressDialog = ProgressDialog.show(this, "",
				"正在检测新版本");
		updateVersion
				.checkUpdate(new CheckUpdateVersion.OnUpdateVersionListener() {
					@Override
					public void onSuccess(boolean isUpdate, Bundle data) {
						mProgressDialog.dismiss();
						if (isUpdate) {
							hasUpdate = true;
							updateBundle = data;
							tvUpdate.setText("检测到有新版本");
							tvAuttention.setVisibility(View.VISIBLE);
						} else {
							hasUpdate = false;
							updateBundle = null;
							tvUpdate.setText("已是最新版本");
							tvAuttention.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable throwable, String msg) {
						mProgressDialog.dismiss();
						tvUpdate.setText("检测版本更新失败");
						updateBundle = null;
						hasUpdate = true;
						tvAuttention.setVisibility(View.GONE);
					}

				});
	}
}
