/*
 * Shows one appointment received in the "appoItem" intent extra and, when its status is 0, lets
 * the user cancel it. initView fills the labels and attaches ButtonOnClickListener to the action
 * button. A confirmed click shows mProgressDialog and calls cancelAppo, whose response handler
 * dismisses that dialog on success, parse failure and network failure alike. A server result of
 * "1" sets APPO_CANCEL as this activity's result and finishes, which tells LZAppoListNewActivity
 * to reload its list; every other outcome only shows a toast and keeps the screen open.
 */
package cn.com.evsaria.yun.personal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.CancelAppoResp;
import cn.com.evsaria.yun.entity.CancelRespData;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.entity.MyAppoItem;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 描述：预约详情界面
 */
public class LZAppoDetailActivity extends BaseActivity{
	private TextView tvHospitalName ;
	private TextView tvHospitalRoom ;
	private TextView tvHospitalDoctor ;
	private TextView tvHospitalTime ;
	private TextView tvHospitalPatient;
	private Button btnAppoOper ;
	/**
	 * Created by the confirm button just before the request and dismissed by the response handler;
	 * the null checks let cancelAppo run even if the dialog was never shown.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_appo_detail);

		initView();
	}

	protected void initView() {
		tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
		tvHospitalRoom = (TextView) findViewById(R.id.tv_hospital_room);
		tvHospitalDoctor = (TextView) findViewById(R.id.tv_hospital_doctor);
		tvHospitalTime = (TextView) findViewById(R.id.tv_hospital_time);
		tvHospitalPatient = (TextView) findViewById(R.id.tv_hospital_patient);
		btnAppoOper = (Button) findViewById(R.id.btn_appo_oper);

		// The patient label comes from the stored user name, not from the appointment item, so it
		// is filled even when no item was passed.
		tvHospitalPatient.setText(SharedKit.getUserName(LZAppoDetailActivity.this));

		MyAppoItem appoItem = (MyAppoItem) getIntent().getSerializableExtra("appoItem");
		if (appoItem != null) {

			tvHospitalRoom.setText(appoItem.getAppoName());
			tvHospitalName.setText(appoItem.getAppoWindow());

			// Builds "<date> <start>" and appends "-<end>" only when an end time exists, e.g.
			// start 09:00 and end 09:30 give "<date> 09:00-09:30", while a null end leaves "<date>
			// 09:00".
			String time = appoItem.getAppoDateShow() + " " + appoItem.getAppoTimeStartShow();
			if(appoItem.getAppoTimeEndShow()!=null){
				time = time+"-"+appoItem.getAppoTimeEndShow();
			}

			tvHospitalTime.setText(time);

			// The click listener acts only when the button text equals "取消预约", so the text set
			// here decides whether a click can cancel; statuses other than 0 and 1 keep the
			// layout's own text and background.
			if (appoItem.getStatus() == 0) {
				btnAppoOper.setText("取消预约");
				btnAppoOper.setBackgroundResource(R.drawable.lz_appo_1);
			} else if (appoItem.getStatus() == 1) {
				btnAppoOper.setText("已结束");
				btnAppoOper.setBackgroundResource(R.drawable.lz_appo_0);
			}

			// The listener is attached only when an item was passed, so with no extra the button
			// does nothing.
			btnAppoOper.setOnClickListener(new ButtonOnClickListener(LZAppoDetailActivity.this,appoItem));


		}

		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setText("预约详情");
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends the user's uuid and the appointment code; success or failure is reported only through
	 * the handler, and the handler is also the only place that closes the progress dialog.
	 */
	protected void cancelAppo(String uuid, String code) {
		HttpClientContext.getInstance().cancelAppo(uuid,code,new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String str) {
				try{
					Gson gson = new Gson();
					CancelAppoResp result = gson.fromJson(str,
							CancelAppoResp.class);
					
					// A response code of 100 means the reply carries data; the result string
					// inside it then says what happened to the cancellation.
					if(result.getRespCode()==100){
						CancelRespData respData = result.getRespData();

						if(respData.getResult().equals("1")){
							Toast.makeText(LZAppoDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
							// APPO_CANCEL is the value the list screen checks in onActivityResult
							// before it reloads.
							LZAppoDetailActivity.this.setResult(LZAppoListNewActivity.APPO_CANCEL);
							LZAppoDetailActivity.this.finish();
						}else if(respData.getResult().equals("-1")){
							Toast.makeText(LZAppoDetailActivity.this, "预约不存在", Toast.LENGTH_SHORT).show();
						}else if(respData.getResult().equals("-2")){
							Toast.makeText(LZAppoDetailActivity.this, "非本人预约", Toast.LENGTH_SHORT).show();
						}else if(respData.getResult().equals("-3")){
							Toast.makeText(LZAppoDetailActivity.this, "服务器删除记录失败", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(LZAppoDetailActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(LZAppoDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}

				}catch(Exception e){
					e.printStackTrace();
					// Reached when the body is not valid JSON for CancelAppoResp or a field is
					// null; it then tries to show the server's "respMsg" and falls back to a
					// generic message if that read fails too.
					try {
						JsonParse parse = new JsonParse(str);
						Toast.makeText(LZAppoDetailActivity.this, parse.getAttr("respMsg").toString(), Toast.LENGTH_SHORT).show();

					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(LZAppoDetailActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
					}

				}finally{
					// Runs after every branch above, so the dialog closes whether the cancel
					// worked, was refused or could not be parsed.
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}
				}
			}


			@Override
			public void onFailure(int status,Header[] headers,
					String arg0, Throwable e) {
				// Network errors and non-success HTTP statuses land here and also close the
				// dialog.
				Toast.makeText(LZAppoDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}
			}

		});
	}

	/**
	 * 功能描述：按钮点击事件
	 */
	protected class ButtonOnClickListener	implements View.OnClickListener{

		/**
		 * Used both to build the confirmation dialog and to read the stored uuid when the request
		 * is sent.
		 */
		private Context context ;
		private MyAppoItem appoItem ;
		public ButtonOnClickListener(Context context, MyAppoItem appoItem){
			this.appoItem = appoItem ;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Compares the displayed text rather than the item status, so only a button labelled
			// for cancelling opens the dialog.
			if(btnAppoOper.getText().equals("取消预约")){

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("您确认取消吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					public void onClick(android.content.DialogInterface dialog, int which) {
						// Shown before the request starts so that every handler path has a dialog
						// to dismiss.
						mProgressDialog = ProgressDialog.show(context, null, "正在提交...");
						cancelAppo(SharedKit.getUUID(context), appoItem.getCode());
					}
				});
				// Has an empty handler because pressing any dialog button already closes the
				// dialog; no request is sent.
				builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
			}

		}

	}
}
