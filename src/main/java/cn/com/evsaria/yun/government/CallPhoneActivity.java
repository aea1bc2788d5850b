/*
 * Lists the numbers that parsePhones finds in the "phone" extra. Tapping one opens the dialer
 * filled with it, without placing the call, and closes the screen. The cancel button only closes
 * the screen.
 */
package cn.com.evsaria.yun.government;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.evsaria.yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择号码拨打电话：extra "phone" 为以"、"分隔的号码（如办事窗口电话），或带"电话："等标签的文字；
 * 点选一个号码即打开拨号并关闭本页。
 */
public class CallPhoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gov_activity_call_phone);
		final List<String> phones = parsePhones(getIntent().getStringExtra("phone"));
		ListView listView = (ListView) findViewById(R.id.list_phone);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.gov_phone_item, R.id.tv_phone, phones));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones.get(position))));
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after the listeners are set. An empty list, including one from a missing extra,
		// leaves nothing to pick, so the screen closes at once.
		if (phones.isEmpty())
			finish();
	}

	/** "、0571-1、0571-2" → [0571-1, 0571-2]；每段去掉"："及其前的标签和空白 */
	static List<String> parsePhones(String text) {
		List<String> phones = new ArrayList<String>();
		if (text == null)
			return phones;
		for (String part : text.split("、")) {
			// Keeps what follows the last full-width or ASCII colon. With neither colon, both
			// lastIndexOf calls give -1, so the whole part is kept; "电话：0571-1" gives "0571-1".
			String phone = part.substring(Math.max(part.lastIndexOf('：'), part.lastIndexOf(':')) + 1).trim();
			if (phone.length() > 0)
				phones.add(phone);
		}
		return phones;
	}
}
