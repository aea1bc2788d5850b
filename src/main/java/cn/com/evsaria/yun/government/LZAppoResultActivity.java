/*
 * Confirmation screen for a booked appointment. It reads a ConAppoRespData from the "respData"
 * extra and fills four views: the appointment code, the phone number, the date with its begin–end
 * range, and the window name. The button opens LZAppoListNewActivity and finishes this screen.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.ConAppoRespData;
import cn.com.evsaria.yun.personal.LZAppoListNewActivity;

public class LZAppoResultActivity extends BaseActivity {
	private TextView tvAppoCode;
	private TextView tvAppoPhone;
	private TextView tvAppoTime;
	private TextView tvAppoWindow;
	private Button btnViewAppo;
	private TextView tvBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_appo_result);
		initView();
	}
/**
 * 初始化view
 */
	private void initView() {
		tvAppoCode = (TextView) findViewById(R.id.tv_appo_code);
		tvAppoPhone = (TextView) findViewById(R.id.tv_appo_phone);
		tvAppoTime = (TextView) findViewById(R.id.tv_appo_time);
		tvAppoWindow = (TextView) findViewById(R.id.tv_appo_window);
		btnViewAppo = (Button) findViewById(R.id.btn_view_appo);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Precondition: the starter must put a ConAppoRespData under "respData"; it is
		// dereferenced with no null check.
		ConAppoRespData respData = (ConAppoRespData) getIntent().getSerializableExtra("respData");
		tvAppoCode.setText(respData.getAppoCode());
		tvAppoPhone.setText(respData.getUserPhone());
		// For begin 09:00 and end 09:30, the text is the date followed by "(09:00-09:30)".
		tvAppoTime.setText(respData.getDate() + "(" +respData.getBegin() + "-" + respData.getEnd()+ ")");
		tvAppoWindow.setText(respData.getWindowName());
		btnViewAppo.setOnClickListener(new LZAppoResultOnClickListener());
	}
	protected class LZAppoResultOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LZAppoResultActivity.this,LZAppoListNewActivity.class);
			startActivity(intent);
			// Finishing after starting the list removes this screen from the back stack, so Back
			// from the list does not return here.
			finish();
		}
		
	}
}
