/*
 * Shows the service hall guide: an auto-scrolling pager of hall pictures with a row of position
 * dots, plus address and phone rows. onCreate sets the layout and initView binds the views. Then
 * addHallGuide builds one picture and one dot per imageRes entry and keeps the dots in step with
 * the pager. Tapping a picture adds a ScaleImageFragment tagged "scale", and the back key removes
 * that fragment before it would close the screen. Tapping the phone row asks for confirmation,
 * then calls the number shown in tvTel.
 */
package cn.com.evsaria.yun.government;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.AdPagerAdapter;
import cn.obvomex.expand.view.ProportionAutoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 办事大厅指南界面
 */
public class HallGuideActivity extends FragmentActivity {

	// 标题
	private TextView tvBack, tvLocation;

	private TextView tvTel;

	private RelativeLayout rlAddress, rlTel;

	private ProportionAutoViewPager viewPager;

	private LinearLayout layoutDot;

	/**
	 * Each entry yields one pager page and one dot in the same loop, so the dot count equals the
	 * page count.
	 */
	private final int[] imageRes = { R.drawable.hallguide_01_normal, R.drawable.hallguide_02_normal, R.drawable.hallguide_03_normal };

	// 滚动圆点
	private List<View> dots = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hall_guide);
		initView();

	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(listener);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		rlTel = (RelativeLayout) findViewById(R.id.rl_tel);
		viewPager = (ProportionAutoViewPager) findViewById(R.id.viewpager);
		layoutDot = (LinearLayout) findViewById(R.id.layout_dot);

		tvLocation.setText(getResources().getString(R.string.government_hall_guide));
		tvBack.setOnClickListener(listener);
		rlAddress.setOnClickListener(listener);
		rlTel.setOnClickListener(listener);
		// 添加滚动列表
		addHallGuide();
	}

	private void addHallGuide() {
		// 清空滚点动圆
		dots.clear();
		layoutDot.removeAllViews();
		final List<ImageView> imageViews = new ArrayList<ImageView>();
		// Dot size and margins are raw pixels: 20 by 20, with 8 on the left and right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.setMargins(8, 0, 8, 0);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0, length = imageRes.length; i < length; i++) {
			int res = imageRes[i];
			// index is captured per iteration, so each picture opens the zoomed view at its own
			// position.
			final int index = i;
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			imageView.setImageResource(res);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ScaleImageFragment fragment = new ScaleImageFragment();
					fragment.setIndex(index);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
					// The fragment goes into layout_scale under the tag "scale", which onKeyDown
					// looks up to close it.
					ft.add(R.id.layout_scale, fragment, "scale");
					ft.commit();
				}
			});
			imageViews.add(imageView);
			// 添加圆点
			View dot = new View(this, null, R.style.hall_dot_style);
			// Only the first dot starts focused, which matches the pager's first page and the
			// starting value of oldPosition.
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.hall_dot_focus);
			} else {
				dot.setBackgroundResource(R.drawable.hall_dot_normal);
			}
			dot.setLayoutParams(params);
			dots.add(dot);
			layoutDot.addView(dot);
		}
		AdPagerAdapter adapter = new AdPagerAdapter(imageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int oldPosition = 0;

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Moves the focus between dots. For example, going from page 0 to page 1 resets
				// dot 0 to normal, marks dot 1 focused, and records 1 for the next change.
				dots.get(oldPosition).setBackgroundResource(R.drawable.hall_dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.hall_dot_focus);
				oldPosition = position;
			}
		});
		viewPager.startAutoScroll();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_back:// 返回
				HallGuideActivity.this.finish();
				break;

			case R.id.rl_tel:// 拨号

				AlertDialog.Builder builder = new AlertDialog.Builder(HallGuideActivity.this);
				builder.setTitle("提示");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("是否拨打电话？");
				builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 开启拨打电话intent
						String text = tvTel.getText().toString();
						// Takes the text after the full-width colon, so "电话：123" gives "123". If
						// there is no such colon, indexOf gives -1 and the whole text is used.
						String telNum = text.substring(text.indexOf("：") + 1);
						// ACTION_CALL places the call directly rather than opening the dialer, so
						// this dialog is the user's only confirmation step.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When a zoomed picture is open, back removes it and returns true to consume the key.
			// Otherwise the default handling runs.
			Fragment fgmt = getSupportFragmentManager().findFragmentByTag("scale");
			if (fgmt != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.fragment_alpha_out, R.anim.fragment_alpha_out);
				ft.remove(fgmt);
				ft.commit();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
