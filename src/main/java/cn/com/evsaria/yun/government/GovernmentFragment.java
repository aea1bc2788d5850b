/*
 * Shows the government services home screen: tiles and buttons that open the search, guide, hall
 * and letter screens, and a list of hot service items. onCreateView inflates the layout and
 * initView looks up the views and attaches the one shared click listener. Then refresh shows the
 * loading state, and loadOpenGovernmentList fills governmentItems from YunVersionCenter's hot-item
 * map and hands it to notifyDataSetChange. Buttons that need a signed-in user go through
 * openActivityWithLogin. When nobody is logged in, the tapped button is kept in currentClickView
 * and clicked again by afterLogin once login completes.
 */
package cn.com.evsaria.yun.government;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.OpenGovernmentListAdapter;
import cn.com.evsaria.yun.controller.YunVersionCenter;
import cn.com.evsaria.yun.entity.OpenGovernmentItem;
import cn.com.evsaria.yun.entity.OpenGovernmentResp;
import cn.com.evsaria.yun.kit.ButtonStatusOnClickHandler;
import cn.com.evsaria.yun.util.SharedKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GovernmentFragment extends Fragment {

	private View parentView;

	private TextView tvLocation;

	private Button btnAppoint, btnHallGuide, btnReadLetter, btnWriteLetter;

	private ListView listView;

	private List<OpenGovernmentItem> governmentItems;

	private TextView tvEmpty;

	private RelativeLayout rlBjSearch, rlBsGuide;

	private ProgressBar barLoading;

	private TextView tvLoading;

	private OpenGovernmentResp data;

	// 可能需要登录的按钮
	private View currentClickView = null;

	/**
	 * One listener serves every clickable view wired in initView and dispatches by view id. The
	 * three login-gated cases record their button before calling openActivityWithLogin, and
	 * afterLogin relies on that to replay the same click.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_search:// 办结查询
				startActivity(new Intent(getActivity(), ApproveSearchActivity.class));
				break;

			case R.id.empty:// 刷新列表
				refresh();
				break;

			case R.id.layout_guide:// 办事指南
				startActivity(new Intent(getActivity(), ApproveGuideActivity.class));
				break;
			case R.id.layout_hall:// 市民中心
				getActivity().startActivity(new Intent(getActivity(), HallGuideActivity.class));
				break;
			case R.id.btn_appo:// 预约服务
				currentClickView = btnAppoint;
				openActivityWithLogin(GovernmentAppoActivity.class);
				break;
			case R.id.btn_read_letter:// 邮箱市长
				currentClickView = btnReadLetter;
				openActivityWithLogin(LZMayorBoxActivity.class);
				break;
			case R.id.btn_write_letter:// 写信给市长
				currentClickView = btnWriteLetter;
				openActivityWithLogin(LZWriteLetterActivity.class);
				break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_government, container, false);

		initView();

		// refresh uses the views looked up by initView, so it must run after it.
		refresh();

		return parentView;
	}

	private void initView() {
		// 办事信息查询相关的两个按钮
		rlBjSearch = (RelativeLayout) parentView.findViewById(R.id.rl_bj_search);
		rlBsGuide = (RelativeLayout) parentView.findViewById(R.id.rl_bs_guide);

		btnAppoint = (Button) parentView.findViewById(R.id.btn_appo);
		btnHallGuide = (Button) parentView.findViewById(R.id.btn_hall_guide);

		btnReadLetter = (Button) parentView.findViewById(R.id.btn_read_letter);
		btnWriteLetter = (Button) parentView.findViewById(R.id.btn_write_letter);

		// 列表
		listView = (ListView) parentView.findViewById(R.id.listview);
		listView.setFocusable(false);

		tvLocation = (TextView) parentView.findViewById(R.id.tv_location);
		tvLocation.setText(getResources().getString(R.string.location_government));
		tvEmpty = (TextView) parentView.findViewById(R.id.empty);

		barLoading = (ProgressBar) parentView.findViewById(R.id.loading);
		tvLoading = (TextView) parentView.findViewById(R.id.tv_loading_content);

		// layoutGuide, layoutSearch and layoutHall are declared further down, beside showInfo, but
		// are assigned here like the other views.
		layoutGuide = (LinearLayout) parentView.findViewById(R.id.layout_guide);
		layoutSearch = (LinearLayout) parentView.findViewById(R.id.layout_search);
		layoutHall = (LinearLayout) parentView.findViewById(R.id.layout_hall);
		rlBjSearch.setOnClickListener(listener);
		rlBsGuide.setOnClickListener(listener);
		btnAppoint.setOnClickListener(listener);
		btnHallGuide.setOnClickListener(listener);
		btnReadLetter.setOnClickListener(listener);
		btnWriteLetter.setOnClickListener(listener);
		tvEmpty.setOnClickListener(listener);
		layoutGuide.setOnClickListener(listener);
		layoutSearch.setOnClickListener(listener);
		layoutHall.setOnClickListener(listener);

	}

	/**
	 * Starts the target screen at once when SharedKit reports a login. Otherwise it runs the login
	 * flow, and the target is reached only when afterLogin replays the click.
	 */
	private void openActivityWithLogin(Class<?> clazz) {
		if (SharedKit.isLogin(getActivity())) {
			startActivity(new Intent(getActivity(), clazz));
		} else {
			openLoginActivity();
		}
	}

	/**
	 * Login runs the host activity's login flow (ButtonStatusOnClickHandler) directly; the host's
	 * btn_status keeps its own listener.
	 */
	private void openLoginActivity() {
		ButtonStatusOnClickHandler h = new ButtonStatusOnClickHandler(getActivity(), "GovernmentFragment");
		h.setAfterLogin(afterLogin);
		h.onHandle();
	}

	/**
	 * Called by the login handler once login finishes. currentClickView is set on every path that
	 * reaches openLoginActivity, and performClick sends the click back through listener, where
	 * openActivityWithLogin now finds the user logged in. Example: tapping btnWriteLetter while
	 * logged out and then logging in opens LZWriteLetterActivity.
	 */
	ButtonStatusOnClickHandler.IAfterLogin afterLogin = new ButtonStatusOnClickHandler.IAfterLogin() {

		@Override
		public void onCompleted() {
			currentClickView.performClick();
		}
	};

	/**
	 * 刷新列表
	 */
	private void refresh() {
		// Shows the progress bar and loading text and hides the list and empty view.
		// loadOpenGovernmentList runs synchronously within this call and switches straight to the
		// list.
		barLoading.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
		tvLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("正在加载列表...");
		listView.setVisibility(View.GONE);
		loadOpenGovernmentList();
	}

	private void notifyDataSetChange() {
		barLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// A new adapter is built on each call, so the list shows the governmentItems list just
		// rebuilt by loadOpenGovernmentList.
		OpenGovernmentListAdapter adapter = new OpenGovernmentListAdapter(getActivity(), governmentItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A row whose id is foot opens the open-government screen with data. Any other row
				// passes its item's link, which is the hot-item map key, as approveItem to
				// LZGuideActivity.
				switch (view.getId()) {
				case R.id.foot:
					Intent intent1 = new Intent(getActivity(), OpenGovernmentActivity.class);
					intent1.putExtra("openGovernmentResp", data);
					startActivity(intent1);
					break;
				default:
					// 热点办事点击
					Intent intent = new Intent(getActivity(), LZGuideActivity.class);
					intent.putExtra("approveItem", governmentItems.get(position).getLink());
					startActivity(intent);
					break;
				}
			}
		});
	}

	/**
	 * Replaces the loading views and the list with a message in tvEmpty. Because tvEmpty's click
	 * calls refresh, the message also works as a retry button.
	 */
	private void showInfo(String info) {
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(info);
	}

	private LinearLayout layoutGuide, layoutSearch, layoutHall;

	private void loadOpenGovernmentList() {
		// A fresh list is created on each load, so refreshing never duplicates rows.
		governmentItems = new ArrayList<OpenGovernmentItem>();

		// 增加条名字和ID
		Map<String, String> map = YunVersionCenter.getInstance().getHotApproveItem();
		Set<String> keySet = map.keySet();
		// Each map entry becomes one item, with the value as the visible title and the key stored
		// as the link. Example: an entry mapping "k1" to "Passport" gives a row titled Passport
		// that opens LZGuideActivity with approveItem "k1". Rows follow the map's key-set
		// iteration order.
		for (String key : keySet) {
			OpenGovernmentItem item = new OpenGovernmentItem();
			item.setTitle(map.get(key));
			item.setLink(key);
			governmentItems.add(item);
		}
		notifyDataSetChange();
	}

}
