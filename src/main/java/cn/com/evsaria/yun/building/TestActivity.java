/*
 * Shows the building layout under an action bar whose up arrow closes the page.
 */
package cn.com.evsaria.yun.building;

import android.os.Bundle;
import android.view.MenuItem;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;

public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls getActionBar, so this theme must provide an action bar or the call returns null.
		addActionBar();

		setContentView(R.layout.fragment_building);
	}

	public void addActionBar() {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);// 应用图标的显示，设为false图标不响应Action动作
		getActionBar().setDisplayHomeAsUpEnabled(true);// 应用程序图标的左侧插上一个为“<”的图标
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setTitle("返回");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow set in addActionBar arrives as android.R.id.home.
		case android.R.id.home:
			// app icon in action bar clicked; close this page
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
