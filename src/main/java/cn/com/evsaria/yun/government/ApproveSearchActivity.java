/*
 * Lets the user look up one application by its number and shows the server's record for it. The
 * back button, the search button, the editor's search key and the empty-state message all go to
 * one shared click listener. A search click hides the keyboard and checks that the input is not
 * empty, then calls onSearch, which puts the screen into its loading state before search sends the
 * key through HttpClientContext. The response callback ends in one of two states: showContent
 * after filling the five result fields, or showEmpty with a message, which the user can usually
 * tap to repeat the search.
 */
package cn.com.evsaria.yun.government;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.net.HttpClientContext;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveSearchActivity extends BaseActivity {

	private TextView tvBack;
	private TextView tvLocation;
	private TextView tvSearch;
	private EditAbleDelete edtSearch;
	/**
	 * Holds the five result fields; it is hidden whenever the loading or empty state is shown.
	 */
	private LinearLayout layoutSearchResult;
	private TextView tvApproveName, tvApproveCode, tvApproveStatus,
			tvApproveTime, tvApproveLimit;
	/**
	 * The loading bar, loading text, empty text and result layout act as one state display, and
	 * each of onSearch, showEmpty and showContent sets all four of them.
	 */
	private ProgressBar barLoading;
	private TextView tvLoading, tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_search);
		initView();
	}

	private void initView() {

		edtSearch = (EditAbleDelete) findViewById(R.id.edt_search);
		tvApproveCode = (TextView) findViewById(R.id.tv_approve_code);
		tvApproveName = (TextView) findViewById(R.id.tv_approve_name);
		tvApproveStatus = (TextView) findViewById(R.id.tv_approve_status);
		tvApproveTime = (TextView) findViewById(R.id.tv_approve_time);
		tvApproveLimit = (TextView) findViewById(R.id.tv_approve_limit);
		layoutSearchResult = (LinearLayout) findViewById(R.id.layout_search_result);

		barLoading = (ProgressBar) findViewById(R.id.loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading_content);
		tvEmpty = (TextView) findViewById(R.id.empty);
		// Tapping the empty-state message is how a failed search is retried.
		tvEmpty.setOnClickListener(listener);

		tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setText("办件查询");
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(listener);

		tvSearch = (TextView) findViewById(R.id.tv_search);
		tvSearch.setOnClickListener(listener);

		edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Changes the background of the editor's parent, so the surrounding box shows focus rather
		// than the editor itself.
		edtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					((View) v.getParent()).setBackground(getResources()
							.getDrawable(R.drawable.button_click_focus));
				else
					((View) v.getParent()).setBackground(getResources()
							.getDrawable(R.drawable.button_click_normal));
			}
		});

		// The keyboard's search action and a hardware Enter both go through tvSearch.performClick,
		// so keyboard hiding and input checks happen in one place; returning true consumes the
		// event.
		edtSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					tvSearch.performClick();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Clears any earlier result before the request starts, so old data never shows beside a new
	 * query's spinner.
	 */
	protected void onSearch(String key) {
		// 查询结果清空，进度圈显示
		layoutSearchResult.setVisibility(View.GONE);
		barLoading.setVisibility(View.VISIBLE);
		tvLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("正在搜索办件信息");
		tvEmpty.setVisibility(View.GONE);
		// Re-enables taps on the empty text, which a previous "no record" result may have
		// disabled.
		tvEmpty.setClickable(true);
		search(key);
	}

	protected void showEmpty(String info) {
		layoutSearchResult.setVisibility(View.GONE);
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(info);
	}

	protected void showContent() {
		layoutSearchResult.setVisibility(View.VISIBLE);
		barLoading.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		tvEmpty.setVisibility(View.GONE);
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_search:
				// 关闭键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Only non-empty text is searched; otherwise a toast asks for the application
				// number and the editor takes focus.
				if (edtSearch != null
						&& edtSearch.getText().toString().length() > 0)
					onSearch(edtSearch.getText().toString());
				else {
					Toast.makeText(ApproveSearchActivity.this, "请输入查询的办件编号", Toast.LENGTH_SHORT).show();
					edtSearch.requestFocus();
				}
				break;
			// A retry reads the editor's current text, not the key of the failed search, and the
			// same empty check applies.
			case R.id.empty:
				if (edtSearch != null
						&& edtSearch.getText().toString().length() != 0)
					onSearch(edtSearch.getText().toString());
				else {
					Toast.makeText(ApproveSearchActivity.this, "请输入查询的办件编号", Toast.LENGTH_SHORT).show();
					edtSearch.requestFocus();
				}
				break;

			default:
				break;
			}
		}
	};

	private void search(String key) {
		// The response body is decoded as GBK before it is parsed as JSON.
		HttpClientContext.getInstance().getCategoryApprove(key,
				new TextHttpResponseHandler("GBK") {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JSONObject jsObj = new JSONObject(arg2);
							// optBoolean gives false when "success" is missing or not a boolean,
							// so such replies show the failure message.
							if (jsObj.optBoolean("success")) {
								// getJSONObject throws JSONException when "result" is missing or
								// not an object, which leads to the parse-error message below.
								JSONObject jsTemp = jsObj
										.getJSONObject("result");

								// An empty "result" object means no record matched, so retry taps
								// are disabled until the next onSearch.
								if (jsTemp == null || jsTemp.equals("")
										|| jsTemp.toString().equals("{}")) {
									// 当结果是空的时候
									tvEmpty.setClickable(false);
									showEmpty("没有获得当前事项编号信息");
								} else {
									// 输出后台返回的办件名称、受理编号、最新状态、受理时间、办理时限
									tvApproveName.setText(jsTemp
											.getJSONObject("aci").optString(
													"approve_item"));
									tvApproveCode.setText(jsTemp
											.optString("control_seq"));
									tvApproveStatus.setText(jsTemp
											.optString("step_desc"));
									tvApproveTime.setText(jsTemp
											.optString("accept_date"));
									// The time limit comes from the nested "aci" object and has a
									// working-days suffix added; for example "20" is shown as
									// "20个工作日".
									tvApproveLimit
											.setText(jsTemp
													.getJSONObject("aci")
													.optString(
															"finish_timelimit")
													+ "个工作日");
									showContent();
								}
							} else {
								// 后台返回的success不为true的情况
								showEmpty("获取数据失败，点击可刷新");
							}
						} catch (JSONException e) {
							showEmpty("获取数据异常，点击可刷新");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// Any network or HTTP failure leads here, and the message stays tappable
						// for a retry.
						showEmpty("网络异常，点击可刷新");
					}
				});
	}
}
