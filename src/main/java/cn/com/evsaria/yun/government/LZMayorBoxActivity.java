/*
 * Lists mayor-box letters in pages of ten, filtered by a type spinner and a search keyword, and
 * opens a letter's detail for favouriting. A spinner choice, a search key or pull-to-refresh each
 * set page to 0 and call loadMayorLetter, which builds the request from page, msgType and the
 * keyword. A successful response goes through handleRespData to addData, which replaces the list
 * on page 1 and appends on later pages. The fields page, data, msgType and searchWord are shared
 * by all these paths. onItemClick remembers the opened letter's code so onActivityResult can store
 * the returned favourite state on it.
 */
package cn.com.evsaria.yun.government;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.XListView;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZMayorBoxLetterListAdapter;
import cn.com.evsaria.yun.adapter.LZMayorLetterTypeArrayAdapter;
import cn.com.evsaria.yun.entity.MayorLetterItem;
import cn.com.evsaria.yun.entity.MayorLetterRequest;
import cn.com.evsaria.yun.entity.MayorLetterResp;
import cn.com.evsaria.yun.entity.MayorLetterRespData;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.personal.LZMyLetterActivity;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class LZMayorBoxActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Rows asked for per page; handleRespData also uses it as the threshold for deciding whether
	 * more pages may exist.
	 */
	private static final int MAX_ROW = 10;
	/** Request code of the letter detail, which answers 22 (favourite) or 21 (not). */
	private static final int LETTER_DETAIL = 20;
	/** The code of the letter whose detail is open; the list may have been loaded again since. */
	private String detailCode;
	private XListView listView;
	private List<MayorLetterItem> data;
	private LZMayorBoxLetterListAdapter listAdapter;
	private Context context;
	private LZMySpinner spinner;
	/**
	 * Selected spinner position, which loadMayorLetter maps to the request's type; 0 means no type
	 * filter.
	 */
	private int msgType;
	private LZMayorLetterTypeArrayAdapter spinnerAdapter;
	private EditText etSearch;
	private ProgressBar barLoading;
	private TextView tvType;
	/**
	 * Keyword of the current query. It stays null until a spinner selection or a search sets it,
	 * and refresh and load-more reuse it so that later pages match the first.
	 */
	private String searchWord;
	/**
	 * Number of the last page requested; loadMayorLetter raises it before sending, and every
	 * failure path lowers it again.
	 */
	protected int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lz_activity_mayor_box);
		initView();
		setNavigation();
		// The first load covers all types with an empty keyword.
		loadMayorLetter(0, "");
	}

	private void setNavigation() {
		TextView tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setText("市长信箱");
	}

	protected void initView() {
		context = this;
		data = new ArrayList<MayorLetterItem>();
		String[] types = getResources().getStringArray(R.array.lz_letter_type);
		List<String> typeList = Arrays.asList(types);
		listView = ((XListView) findViewById(R.id.mayor_box_listview));
		tvType = (TextView) findViewById(R.id.tv_type);
		etSearch = (EditText) findViewById(R.id.et_search);
		barLoading = (ProgressBar) findViewById(R.id.bar_loading);
		spinner = (LZMySpinner) findViewById(R.id.spinner_type);
		// onWindowFocusChanged later replaces the axis values set here with ones taken from the
		// laid-out views.
		spinner.setList(typeList);
		spinner.setHorizontal(3);
		spinner.setVertical(48);
		spinner.setAxisX(20);
		spinner.setAxisY(420);
		spinner.setBGAlpha(0.7f);
		spinnerAdapter = new LZMayorLetterTypeArrayAdapter(this,
				R.layout.lz_spinner_type_item, R.id.type_item, typeList);
		listAdapter = new LZMayorBoxLetterListAdapter(this, data);
		spinner.setAdapter(spinnerAdapter);
		listView.setAdapter(listAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				msgType = position;
				// Clearing data first makes loadMayorLetter show the central loading bar and start
				// again from page 1.
				data.clear();
				listAdapter.notifyDataSetChanged();
				searchWord = etSearch.getText().toString();
				page = 0;
				loadMayorLetter(msgType, searchWord);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh keeps the shown rows until the answer arrives; page 0 makes the next
				// request page 1, and addData then replaces the list.
				page = 0;
				loadMayorLetter(msgType, searchWord);
			}

			@Override
			public void onLoadMore() {
				// Load-more leaves page unchanged, so the request asks for the following page and
				// addData appends it.
				loadMayorLetter(msgType, searchWord);
			}
		});
		listView.setOnItemClickListener(this);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;  
			    // Handles the keyboard's search action or an Enter key event; for any other action
			    // the method returns false and the default handling applies.
			    if (actionId == EditorInfo.IME_ACTION_SEARCH   
			        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
			    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    	data.clear();
			    	listAdapter.notifyDataSetChanged();
			    	searchWord = etSearch.getText().toString();
			    	page = 0;
			    	loadMayorLetter(msgType, searchWord);
			    	handled = true;
			    }
				return handled ;
			}
		});

	}

	protected void loadMayorLetter(final int msgType, String keyWord) {
		// An empty list means a fresh query: the central bar is shown, load-more is disabled until
		// the answer shows there is more, and page restarts at 0.
		if (data.size()<1) {
			barLoading.setVisibility(View.VISIBLE);
			listView.setPullLoadEnable(false);
			page = 0;
		} else {
			barLoading.setVisibility(View.GONE);
		}
		// For example, after two loads page is 2, and a load-more raises it to 3. A page that does
		// not arrive moves it back.
		page++;
		MayorLetterRequest request = new MayorLetterRequest();
		request.setPage(page + "");
		request.setRows(MAX_ROW + "");
		request.setKeyWord(keyWord);
		// Source and belonging are fixed values, the same ones the write-letter screen submits.
		request.setMsgSource("1");
		request.setMsgBelong("0");
		// For example, spinner position 3 sends type 2, while position 0 sends no type at all.
		if (msgType != 0) {
			request.setMsgType(msgType -1 + "");
		}
		HttpClientContext.getInstance().getMayorLetter(
				SharedKit.getUUID(LZMayorBoxActivity.this), request,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						try {
							MayorLetterResp resp = gson.fromJson(
									responseString, MayorLetterResp.class);
							// Only respCode 100 is accepted. Other codes and parse failures undo
							// the page increment, so a later load asks for the same page again.
							if (resp.getRespCode() == 100) {
								MayorLetterRespData respData = resp
										.getRespData();
								handleRespData(respData);
							} else {
								page--;
								Toast.makeText(context, "请求失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							page--;
							Toast.makeText(context, "请求失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
						} finally {
							barLoading.setVisibility(View.GONE);
							listView.stopRefresh();
							listView.stopLoadMore();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						page--;
						barLoading.setVisibility(View.GONE);
						listView.stopRefresh();
						listView.stopLoadMore();
						Toast.makeText(context, "网络异常，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void handleRespData(MayorLetterRespData respData) {
		listView.stopRefresh();
		listView.stopLoadMore();
		List<MayorLetterItem> letterList = respData.getLetterList();
		// More can be loaded only when the total exceeds one page and this page came back full.
		// For example, total 25 with 10 rows enables it, and total 25 with 5 rows disables it. A
		// null letter list throws here and is handled by the caller's catch as a failed request.
		if (respData.getTotal() > MAX_ROW && letterList.size() >= MAX_ROW) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		addData(letterList);
	}

	protected void addData(List<MayorLetterItem> list) {
		// Page 1 replaces the rows, which stops a refresh from duplicating them; later pages are
		// appended.
		if (page == 1) {
			data.clear();
		}
		data.addAll(list);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The click position is one higher than the data index, so position 1 maps to data index
		// 0.
		MayorLetterItem item = data.get(position -1);
		Intent detailActivity = new Intent(this,
				LZLetterDetailActivity.class);
		detailActivity.putExtra("letter", item);
		if (item.getHasCollect()==1) {
			detailActivity.putExtra("isFavour", true);
		}else{
			detailActivity.putExtra("isFavour", false);
		}
		detailCode = item.getMsgCode();
		startActivityForResult(detailActivity, LETTER_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The detail answers the letter's favourite state, which the list keeps for the next open.
		if (requestCode == LETTER_DETAIL && (resultCode == LZMyLetterActivity.DO_NOTHING
				|| resultCode == LZMyLetterActivity.REFRESH_DATA)) {
			// Each row with the matching code is updated; if no row matches, nothing changes.
			for (MayorLetterItem letter : data) {
				if (letter.getMsgCode() != null && letter.getMsgCode().equals(detailCode)) {
					letter.setHasCollect(resultCode == LZMyLetterActivity.DO_NOTHING ? 1 : 0);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Axis values come from view positions read here, after the views are laid out. X
			// follows the type label, and Y is the list's top plus 78 (88 - 10).
			spinner.setAxisX((int) tvType.getX());
			spinner.setAxisY((int) listView.getY() + 88 -10);
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
