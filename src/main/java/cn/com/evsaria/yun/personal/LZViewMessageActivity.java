/*
 * Shows one message passed in through the launching intent and marks it read on the server. The
 * message object fills four text views. Each time the activity resumes with the message still at
 * status 0, readMessage sends a read request. A reply with respCode 100 sets the in-memory status
 * to 1, which stops later resumes from sending it again.
 */
package cn.com.evsaria.yun.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.MessageItem;
import cn.com.evsaria.yun.net.HttpClientContext;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * LZViewMessageActivity <br>
 * 
 * 消息详情页面<br>
 */
public class LZViewMessageActivity extends BaseActivity {

	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvSender;
	private TextView tvContent;

	/**
	 * Set in initView, which runs from onCreate; onResume reads its status, and the activity
	 * lifecycle calls onCreate first.
	 */
	private MessageItem messageItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_message_detail);

		initView();
	}

	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.tv_message_title);
		tvDate = (TextView) this.findViewById(R.id.tv_message_date);
		tvSender = (TextView) this.findViewById(R.id.tv_message_sender);
		tvContent = (TextView) this.findViewById(R.id.tv_message_content);

		// The launching intent must carry a MessageItem under the key "messageItem"; the lines
		// below and onResume use it directly.
		messageItem = (MessageItem) this.getIntent().getSerializableExtra("messageItem");

		tvTitle.setText(messageItem.getTitle());
		tvDate.setText(messageItem.getSendTime());
		tvSender.setText(messageItem.getSender());
		tvContent.setText(messageItem.getContent());

		// back页面效果
		TextView tvBack = (TextView) this.findViewById(R.id.tv_back);
		tvBack.setText("消息详情");
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果是未读状态，调用阅读接口,标志为已读
		if (messageItem.getStatus() == 0) {
			readMessage(messageItem.getCode());
		}
	}

	/**
	 * 
	 * 标记消息为已读<br>
	 * 
	 */
	protected void readMessage(String code) {
		// 调用标记已读接口
		HttpClientContext.getInstance().getLZReadMessage(code, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					Gson gson = new Gson();
					// Gson puts untyped JSON numbers into a Map as Double, so a respCode of 100
					// arrives as 100.0; hence the Number cast and intValue.
					Map<?, ?> map = gson.fromJson(arg2, Map.class);
					if (((Number) map.get("respCode")).intValue() == 100) {
						messageItem.setStatus(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// Only a toast is shown; the status stays 0.
				Toast.makeText(LZViewMessageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
