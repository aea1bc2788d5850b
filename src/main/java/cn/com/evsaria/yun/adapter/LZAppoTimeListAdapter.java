/*
 * Lists the time slots of an appointment day and lets a logged-in user book one. Each slot is
 * matched to its status entry by scheduleId. A bookable slot's button opens a confirmation dialog,
 * and confirming shows a progress dialog and sends the booking through
 * HttpClientContext.confirmAppo. The response handler reads the JSON reply with Gson and opens the
 * result screen on success. In every branch it dismisses the progress dialog and shows a toast.
 */
package cn.com.evsaria.yun.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.AppoScheduleItem;
import cn.com.evsaria.yun.entity.AppoStatusItem;
import cn.com.evsaria.yun.entity.ConAppoRespData;
import cn.com.evsaria.yun.entity.ConfirmAppoResp;
import cn.com.evsaria.yun.government.LZAppoResultActivity;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 时间段列表适配器
 *
 */
public class LZAppoTimeListAdapter extends BaseAdapter{
	
	private Context context;
	private List<AppoScheduleItem> scheduleList; 
	private List<AppoStatusItem> statusList;
	/**
	 * Shared between the confirm button, which creates it, and the response callbacks, which
	 * dismiss it. A new booking replaces the reference.
	 */
	private ProgressDialog mProgressDialog;
	
	public LZAppoTimeListAdapter(Context context, List<AppoScheduleItem> scheduleList, List<AppoStatusItem> statusList){
		this.context = context;
		this.scheduleList = scheduleList;
		this.statusList = statusList;
	}
	
	@Override
	public int getCount() {
		return scheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so a slot's button never keeps a listener set for
		// another slot.
		View itemView = LayoutInflater.from(context).inflate(R.layout.lz_appo_time_item, null);
		TextView tvTime = (TextView)itemView.findViewById(R.id.tv_time_item);
		Button btnAppo = (Button)itemView.findViewById(R.id.btn_appo);
		
		if(scheduleList.size() > 0){
			
			// The label joins the start and end times with a hyphen, and the same text appears in
			// the confirmation message.
			final String time = scheduleList.get(position).getStartTime()+"-"+scheduleList.get(position).getEndTime();
			tvTime.setText(time);
			
			String scheduleId = scheduleList.get(position).getScheduleId();
			AppoStatusItem status = null;
			// Linear search by scheduleId. If nothing matches, status stays null.
			for(int i=0; i<statusList.size(); i++){
				if(statusList.get(i).getScheduleId().equals(scheduleId)){
					status = statusList.get(i);
					break;
				}
			}
			
			// Status 1 means the slot is bookable. Any other value, or no status for the slot,
			// shows the full label and sets no click listener.
			if(status != null && status.getStatus() == 1){
				btnAppo.setBackgroundResource(R.drawable.lz_appo_1);
				btnAppo.setText("预约");
				
				// The values are copied into finals so the click and dialog listeners can use them
				// later.
				final String code = status.getScheduleId();
				final String date = status.getDate();
				final String t = time;
				
				btnAppo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// When the user is not logged in, the click does nothing.
						if(SharedKit.isLogin(context)){
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("确认预约时间为:"+date +"\n"+t);
							builder.setTitle("确认预约");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mProgressDialog = ProgressDialog.show(context, null, "正在提交...");
									// The progress dialog is shown before the request, so the
									// response callbacks have one to dismiss.
									confirmAppo(SharedKit.getUUID(context), code, date);
								}
							});
							builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
								
								// Cancel only closes the dialog and sends nothing.
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.create().show();
						}
					}
				});
			}else{
				btnAppo.setBackgroundResource(R.drawable.lz_appo_0);
				btnAppo.setText("约满");
			}
			
		}
		return itemView;
	}
	
	
	protected void confirmAppo(String uuid, String code, String date) {
		HttpClientContext.getInstance().confirmAppo(uuid, code, date, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				System.out.println("confirm appo:"+response);
				try{
					Gson gson = new Gson();
					ConfirmAppoResp result = gson.fromJson(response, ConfirmAppoResp.class);
					// Only respCode 100 counts as success. The result screen opens only when
					// respData is present, and the server's respMsg is shown either way.
					if(result.getRespCode() == 100){
						ConAppoRespData respData = result.getRespData();
						if(respData != null){
							Intent intent = new Intent(context, LZAppoResultActivity.class);
							intent.putExtra("respData", respData);
							context.startActivity(intent);
						}
						mProgressDialog.dismiss();
						Toast.makeText(context, result.getRespMsg(), Toast.LENGTH_SHORT).show();
					}else{
						mProgressDialog.dismiss();
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					// If reading the typed reply throws, the body is parsed again as a plain map
					// to show its respMsg.
					e.printStackTrace();
					mProgressDialog.dismiss();
					try{
						Gson gson = new Gson();
						Map<String,Object> map = gson.fromJson(response, Map.class);
						Toast.makeText(context, (String)map.get("respMsg"), Toast.LENGTH_SHORT).show();
					}catch(Exception e2){
						// An empty or non-JSON body has no message to show.
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable throwable) {
				// A failed request shows a generic network message.
				mProgressDialog.dismiss();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
}
