/*
 * Shows the user's bills as a list in which each row is a swipeable pager of cards. onCreate wires
 * the views, then refresh shows the loading state and loadingBill requests the bill groups for the
 * stored UUID through HttpClientContext. The reply ends in either notifyDataSetChanged, which
 * appends groups to the shared data list, or showError, which puts a message in tvEmpty.
 * MyListAdapter builds each row from one inner list of BillItem, with one card and one indicator
 * dot per item, and MyPageChangeListener recolours the dots when the page changes. Tapping tvEmpty
 * reruns refresh, and tapping a card opens LZBillDetailActivity with that card's whole group.
 */
package cn.com.evsaria.yun.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZViewPagerAdapter;
import cn.com.evsaria.yun.entity.BillItem;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.entity.LZBillResp;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.personal.util.CardItem;
import cn.com.evsaria.yun.personal.util.CardItemUtil;
import cn.com.evsaria.yun.personal.util.TextStyle;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class LZMyBillActivity extends BaseActivity {

	private ProgressBar barLoading;
	private TextView tvLoading;
	private TextView tvEmpty;

	private ListView listView;

	private MyListAdapter adapter;
	/**
	 * Outer list holds one entry per row (a bill group) and each inner list holds that group's
	 * cards. The same list object is handed to MyListAdapter, so appending here and notifying the
	 * adapter is how rows appear.
	 */
	private List<List<BillItem>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_mybill);
		init();
		refresh();
	}

	/**
	 * Must run before refresh, because refresh and the network handlers use the views looked up
	 * here and the data list and adapter created here. tvBack and tvEmpty share one listener,
	 * which dispatches on view id.
	 */
	protected void init() {
		listView = (ListView) findViewById(R.id.listview);

		barLoading = (ProgressBar) findViewById(R.id.loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading_content);
		tvEmpty = (TextView) findViewById(R.id.empty);
		TextView tvBack = (TextView) findViewById(R.id.tv_back);

		tvBack.setText("我的账单");

		tvBack.setOnClickListener(listener);
		tvEmpty.setOnClickListener(listener);

		data = new ArrayList<List<BillItem>>();
		adapter = new MyListAdapter(this, data);
		listView.setAdapter(adapter);
	}

	// 画圆角形状
	private GradientDrawable drawCornerRadius(String color) {
		int roundRadius = 10;// 四个角的弧度
		// Color.parseColor throws IllegalArgumentException for a malformed colour string. Inside
		// getView that exception lands in its catch block.
		int fillColor = Color.parseColor(color);// 内部填充颜色
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);// 设置4个角的弧度
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		return gd;
	}

	/**
	 * Hides both the list and the empty text so only the spinner and its message show while the
	 * request runs. The data list is not touched here; groups arrive through notifyDataSetChanged,
	 * which appends them.
	 */
	private void refresh() {
		barLoading.setVisibility(View.VISIBLE);
		tvLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("正在加载我的账单");

		tvEmpty.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		loadingBill();
	}

	/**
	 * The list is hidden as well, so the message is the only thing on screen. Because tvEmpty
	 * carries the click listener, tapping the message triggers a retry.
	 */
	private void showError(String info) {
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);

		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(info);
		listView.setVisibility(View.GONE);
	}

	private void notifyDataSetChanged(List<List<BillItem>> billList) {
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);

		tvEmpty.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		// Appends rather than replaces, adding the new groups after whatever is already in data.
		data.addAll(billList);
		adapter.notifyDataSetChanged();
	}

	protected void loadingBill() {
		HttpClientContext.getInstance().getMyBillList(SharedKit.getUUID(this),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							// An exception from parsing or from reading result lands in the inner
							// catch. For example, Gson returns null for an empty body, so
							// getRespCode then throws NullPointerException. The inner catch
							// re-reads the body with JsonParse and shows its respMsg. If that also
							// throws, or respMsg is not a String, the outer catch shows the
							// generic server-data message.
							try {
								Gson gson = new Gson();
								LZBillResp result = gson.fromJson(response,
										LZBillResp.class);
								// 100 is the only code treated as success. A null or empty group
								// list shows the no-bills text, and any other code shows the
								// try-later text.
								if (result.getRespCode() == 100) {
									List<List<BillItem>> billList = result
											.getRespData();
									if (billList != null && billList.size() >= 1) {
										notifyDataSetChanged(billList);
									} else {
										showError("暂无账单信息");
									}
								} else {
									showError("获取账单信息失败，请稍后重试");
								}
							} catch (Exception e) {
								JsonParse msg = new JsonParse(response);
								showError((String) msg.getAttr("respMsg"));
							}
						} catch (Exception e) {
							showError("服务器数据异常，请稍后重试");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						// The message asks the user to tap it, and the tvEmpty listener turns that
						// tap into refresh.
						showError("网络异常，点击重试");
					}
				});
	}

	/**
	 * getView inflates a fresh row on every call and never reuses convertView, so a row's pager,
	 * cards and dots are rebuilt each time it is shown.
	 */
	protected class MyListAdapter extends BaseAdapter {

		private Context context;
		private List<List<BillItem>> data;

		public MyListAdapter(Context context, List<List<BillItem>> data) {
			super();
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The position doubles as the item id.
			return id;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View main = inflater.inflate(R.layout.lz_mybill_viewpager, parent,
					false);
			ViewPager viewPager = (ViewPager) main.findViewById(R.id.viewpager);
			final LinearLayout layoutDots = (LinearLayout) main
					.findViewById(R.id.layout_dots);

			// Card views go into list in item order, and dots are kept in a parallel list, so page
			// index n and dot index n refer to the same BillItem.
			List<View> list = new ArrayList<View>();
			try {
				if (data.get(position) != null) {
					List<BillItem> mList = data.get(position);
					final List<View> dots = new ArrayList<View>();
					// Both colours are overwritten on each pass, so after the loop they hold the
					// last card's colours. MyPageChangeListener then uses those for every dot in
					// the row.
					String colorDeep = "";
					String colorLight = "";
					for (int i = 0; i < mList.size(); i++) {
						final BillItem bill = mList.get(i);
						CardItem item = CardItemUtil.getCardItem(bill
								.getSubType());
						// Null fields become empty strings so each tvValue gets non-null text.
						// Only key1 to key7 are filled, so map.get returns null for any other key
						// that item.getKeys() lists.
						Map<String, String> map = new HashMap<String, String>();
						map.put("key1",
								bill.getKey1() == null ? "" : bill.getKey1());
						map.put("key2",
								bill.getKey2() == null ? "" : bill.getKey2());
						map.put("key3",
								bill.getKey3() == null ? "" : bill.getKey3());
						map.put("key4",
								bill.getKey4() == null ? "" : bill.getKey4());
						map.put("key5",
								bill.getKey5() == null ? "" : bill.getKey5());
						map.put("key6",
								bill.getKey6() == null ? "" : bill.getKey6());
						map.put("key7",
								bill.getKey7() == null ? "" : bill.getKey7());
						colorDeep = item.getColorDeep();
						colorLight = item.getColorLight();
						View viewGroup = inflater.inflate(
								R.layout.lz_mybill_item, parent, false);
						FrameLayout frameLayout = (FrameLayout) viewGroup
								.findViewById(R.id.layout_card_title);
						frameLayout.setBackgroundResource(item.getResId());
						TextView tvTitle = (TextView) viewGroup
								.findViewById(R.id.tv_card_title);
						// The title is the card type's title with a 1-based index appended, so the
						// second card gets the title followed by "2".
						tvTitle.setText(item.getTitle() + (i + 1));
						View lineLeft = viewGroup.findViewById(R.id.line_left);
						lineLeft.setBackgroundColor(Color.parseColor(item
								.getColorDeep()));
						View lineRight = viewGroup
								.findViewById(R.id.line_right);
						lineRight.setBackgroundColor(Color.parseColor(item
								.getColorDeep()));
						LinearLayout linearLayout = (LinearLayout) viewGroup
								.findViewById(R.id.layout_card_content);
						int textStyleIndex = 0;
						List<TextStyle> styles = item.getStyleList();
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// This one LayoutParams object is shared by every key and value TextView
						// in the card.
						params.setMargins(0, 5, 5, 0);
						// 每个字段占用两个样式：标签一个，值一个
						for (Iterator<String> iterator = item.getKeys().keySet()
								.iterator(); iterator.hasNext();) {
							String key = iterator.next();
							// Styles are consumed two per key, so the style list needs at least
							// twice as many entries as there are keys. With fewer, styles.get
							// throws IndexOutOfBoundsException and the catch below shows a toast.
							TextStyle style = styles.get(textStyleIndex++);
							LinearLayout layout = new LinearLayout(context);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							TextView tvKey = new TextView(context);
							tvKey.setTextColor(Color.parseColor(style
									.getColorStr()));
							tvKey.setTextSize(style.getTextSize());
							tvKey.setText(item.getKeys().get(key));
							tvKey.setLayoutParams(params);
							TextView tvValue = new TextView(context);
							style = styles.get(textStyleIndex++);
							tvValue.setTextColor(Color.parseColor(style
									.getColorStr()));
							tvValue.setTextSize(style.getTextSize());
							tvValue.setText(map.get(key));

							tvValue.setLayoutParams(params);

							layout.addView(tvKey);
							layout.addView(tvValue);

							linearLayout.addView(layout);
						}
						list.add(viewGroup);

						LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
								15, 15);
						dotParams.setMargins(8, 0, 8, 0);
						View dot = new View(context);
						// The first dot starts in the deep colour because the pager opens on page
						// 0.
						if (i == 0) {
							dot.setBackgroundDrawable(drawCornerRadius(item
									.getColorDeep()));
						} else {
							dot.setBackgroundDrawable(drawCornerRadius(item
									.getColorLight()));
						}
						dot.setLayoutParams(dotParams);
						layoutDots.addView(dot);
						dots.add(dot);

						// The detail screen receives the whole group plus the subType of the card
						// that was tapped.
						final List<BillItem> list2 = mList;
						final int subType = bill.getSubType();
						viewGroup.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										LZBillDetailActivity.class);
								intent.putExtra("billList",
										(Serializable) list2);
								intent.putExtra("subType", subType);
								context.startActivity(intent);
							}
						});

					}
					LZViewPagerAdapter adapter = new LZViewPagerAdapter(list);
					viewPager.setAdapter(adapter);
					// Page 0 matches the dot painted deep above and the listener's starting
					// oldPosition of 0.
					viewPager.setCurrentItem(0);

					viewPager
							.setOnPageChangeListener(new MyPageChangeListener(
									dots, colorDeep, colorLight));
				}
			} catch (Exception e) {
				// If anything throws before the pager adapter is set, the row is still returned,
				// with the dots added so far and no pages.
				e.printStackTrace();
				Toast.makeText(LZMyBillActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
			}
			return main;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Starts at 0 to match the initially selected page.
		 */
		private int oldPosition = 0;
		private List<View> dots;
		private String deep;
		private String light;

		public MyPageChangeListener(List<View> dots, String deep, String light) {
			super();
			this.dots = dots;
			this.deep = deep;
			this.light = light;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// For example, a jump from page 0 to page 2 paints dot 0 light and dot 2 deep, then
			// stores 2 so the next change clears dot 2.
			dots.get(oldPosition).setBackgroundDrawable(drawCornerRadius(light));
			dots.get(position).setBackgroundDrawable(drawCornerRadius(deep));
			oldPosition = position;
		}
	}

	/**
	 * Initialised with the instance, before onCreate runs, so init can attach it to views.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.empty:
				refresh();
				break;
			default:
				break;
			}
		}
	};

}
