/*
 * Lets the user edit four server addresses and apply them at once. The fields are filled from the
 * values SharedKit has stored, and on confirm each one must be non-empty after spaces are removed.
 * The values are then saved through SharedKit, pushed into the HttpClientContext singleton, and
 * the app's launch activity is started with FLAG_ACTIVITY_CLEAR_TASK.
 */
package cn.com.evsaria.yun.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * @ClassName: IPSettingActivity
 * @Description: IP设置
 */
public class IPSettingActivity extends BaseActivity {

	/**
	 * Each field maps to one stored address: app server to the index URL, push, WSBS and Yun to
	 * their same-named settings.
	 */
	private EditAbleDelete edtAppServer, edtPush, edtWSBS, edtYun;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ip);
		setNavigation();
		initView();
	}

	private void setNavigation() {
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setText("服务器设置");
	}

	private void initView() {
		edtAppServer = (EditAbleDelete) findViewById(R.id.et_appserver);
		edtPush = (EditAbleDelete) findViewById(R.id.et_push);
		edtWSBS = (EditAbleDelete) findViewById(R.id.et_wsbs);
		edtYun = (EditAbleDelete) findViewById(R.id.et_yun);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		// Shows the addresses currently stored, so the user edits existing values rather than
		// typing them from scratch.
		edtAppServer.setText(SharedKit.getIndexUrl(this));
		edtPush.setText(SharedKit.getPushUrl(this));
		edtWSBS.setText(SharedKit.getWSBSUrl(this));
		edtYun.setText(SharedKit.getYunUrl(this));
		btnConfirm.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (validate()) {
				confirmMofify();
			}
		}
	};

	private boolean validate() {
		boolean flag = false;
		EditAbleDelete editAbleDeletes[] = new EditAbleDelete[] { edtAppServer,
				edtPush, edtWSBS, edtYun };
		// Checks the fields in on-screen order and stops at the first one that is blank or only
		// spaces, giving it focus and a shake.
		for (final EditAbleDelete edb : editAbleDeletes) {
			if (edb == null || edb.getText().toString().replace(" ", "").length() < 1) {
				Toast.makeText(this, "请输入服务器地址", Toast.LENGTH_SHORT)
						.show();
				edb.requestFocus();
				playYoYo(edb);
				return flag;
			}
		}
		flag = true;
		return flag;
	}

	private void playYoYo(View view) {
		YoYo.with(Techniques.Shake).duration(1000)
				.interpolate(new AccelerateDecelerateInterpolator()).playOn(view);
	}

	private void confirmMofify() {
		// Removes every space, not only the ends, before the value is stored or used.
		String indexUrl = edtAppServer.getText().toString().replace(" ", "");
		String yunUrl = edtYun.getText().toString().replace(" ", "");
		String wsbsYunUrl = edtWSBS.getText().toString().replace(" ", "");
		String pushUrl = edtPush.getText().toString().replace(" ", "");
		SharedKit.setIndexUrl(this, indexUrl);
		SharedKit.setWSBSUrl(this, wsbsYunUrl);
		SharedKit.setYunUrl(this, yunUrl);
		SharedKit.setPushUrl(this, pushUrl);
		// Updates the running HTTP client singleton, as the relaunch does not restart the process.
		HttpClientContext.getInstance().setIndexURL(indexUrl);
		HttpClientContext.getInstance().setPushUrl(pushUrl);
		HttpClientContext.getInstance().setWSBSUrl(wsbsYunUrl);
		HttpClientContext.getInstance().setYunUrl(yunUrl);

		// Starts the package's own launch activity again; the clear-task flag is meant to drop the
		// existing back stack so that screens reopen against the new addresses.
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}
}
