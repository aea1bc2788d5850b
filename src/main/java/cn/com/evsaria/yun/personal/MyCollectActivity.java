/*
 * Shows the user's saved favourites in a swipe-menu list. It first uploads any favourites stored
 * locally but not yet uploaded, then fetches pages of ROW_NUM rows from the server. pageNo, data
 * and adapter are shared by refresh, pull-to-refresh, load-more, search and delete, and each
 * successful page is appended to data before the adapter is notified. Tapping a row or its open
 * menu item opens either a web page or a guide screen depending on the favourite's type, while the
 * delete item goes through CollectKit, whose listener reports back here. Returning from the guide
 * screen with RESULT_CANCEL restarts the whole upload-then-load sequence.
 */
package cn.com.evsaria.yun.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.adapter.MyCollectListAdapter;
import cn.com.evsaria.yun.entity.MyCollectItem;
import cn.com.evsaria.yun.entity.MyCollectResp;
import cn.com.evsaria.yun.government.LZGuideActivity;
import cn.com.evsaria.yun.kit.CollectKit;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.sqlitedo.CollectDao;
import cn.com.evsaria.yun.sqlitedo.CollectDaoEntity;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;
import cn.obvomex.expand.view.SwipeMenuXListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity {

    private TextView tvEmpty,
            tvLoading;
    private ProgressBar barLoading;
    private EditAbleDelete edtSearch;

    private SwipeMenuXListView collectList;
    private MyCollectListAdapter adapter;
    private List<MyCollectItem> data;

    /**
     * Last page requested from the server, counted from 1; 0 means nothing has been requested yet,
     * so the next loadCollection asks for page 1.
     */
    private int pageNo = 0;
    private CollectKit kit;
    private CollectDao dao;
    /**
     * Request code for the guide screen, matched in onActivityResult.
     */
    private static final int GUIDE_CODE = 18;
    /**
     * Page size sent with each request; a page shorter than this is treated as the last one.
     */
    private static final int ROW_NUM = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        setNavigation();
        initView();
        // The first load goes through upload, so locally pending favourites are handled before the
        // list is fetched.
        upload();
    }

    private void setNavigation() {
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(listener);

        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLocation.setText("我的收藏");
    }

    private void initView() {
        barLoading = (ProgressBar) findViewById(R.id.loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading_content);
        tvEmpty = (TextView) findViewById(R.id.empty);

        edtSearch = (EditAbleDelete) findViewById(R.id.edt_search);
        collectList = (SwipeMenuXListView) findViewById(R.id.list_collect);

        edtSearch.setOnEditorActionListener(editorActionListener);
        collectList.setXListViewListener(listViewListener);

        tvEmpty.setOnClickListener(listener);

        data = new ArrayList<MyCollectItem>();
        adapter = new MyCollectListAdapter(MyCollectActivity.this, data);

        collectList.setAdapter(adapter);
        collectList.setOnMenuItemClickListener(menuListener);
        collectList.setOnItemClickListener(itemClickListener);

        // The same DAO instance is used here for pending-item queries and handed to the kit, so
        // both work through one object.
        dao = new CollectDao(MyCollectActivity.this, "EVSARIA_YUN");
        kit = new CollectKit(this, dao);
        collectList.setMenuCreator(creator);
    }

    /**
     * Builds two menu items per row in a fixed order; menuListener relies on that order, with
     * index 0 for open and 1 for delete.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
            // set item width
            openItem.setWidth(dp2px(90));
            // set item title
            openItem.setTitle("打开");
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(90));
            // set item title
            deleteItem.setTitle("删除");
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 菜单单击监听器
     */
    SwipeMenuListView.OnMenuItemClickListener menuListener = new SwipeMenuListView.OnMenuItemClickListener() {

        // Here position indexes data directly, unlike in the row click listener. Any exception,
        // including one from data.get, is printed and ignored.
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            try {
                MyCollectItem item = data.get(position);
                switch (index) {
                    case 0:
                        openCollect(item);
                        break;
                    case 1:
                        // The outcome is reported back through collectListener, which removes the
                        // item from data on DELETE_COLLECT.
                        kit.deleteCollect(item, collectListener);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one ahead of data, so position 1 maps to data[0]. This lookup
            // sits outside the try, so only errors from opening are caught.
            MyCollectItem item = data.get(position - 1);
            try {
                openCollect(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts to the keyboard search action or an Enter key event. It hides the keyboard,
            // then filters on non-empty text or else asks for a keyword.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (edtSearch != null && edtSearch.getText().toString().length() > 0) {
                    onSearch(edtSearch.getText().toString());
                } else {
                    Toast.makeText(MyCollectActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                    edtSearch.requestFocus();
                }
            }
            // Returning false lets the default editor handling run as well.
            return false;
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                // The empty or error message also serves as a retry button, which is why the
                // showError texts end with a tap-to-refresh prompt.
                case R.id.empty:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    SwipeMenuXListView.IXListViewListener listViewListener = new SwipeMenuXListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            pageNo = 0;
            data.clear();
            adapter.notifyDataSetChanged();
            loadCollection();
        }

        @Override
        public void onLoadMore() {
            loadCollection();
        }
    };

    CollectKit.OnCollectListener collectListener = new CollectKit.OnCollectListener() {

        @Override
        public void onComplete(CollectKit.OperateType type, MyCollectItem item) {
            switch (type) {
                case ADD_COLLECT:
                    // An ADD_COLLECT completion reloads the list from page 1 with the loading
                    // overlay.
                    refresh();
                    break;
                case DELETE_COLLECT:
                    Toast.makeText(MyCollectActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                    // Removing the last row switches to the empty message rather than leaving an
                    // empty list.
                    data.remove(item);
                    if (data.size() == 0) {
                        showError("您暂未收藏任何数据");
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }


        }

        @Override
        public void onFailure(CollectKit.OperateType type, String errMsg) {
            Toast.makeText(MyCollectActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            // A failed ADD_COLLECT still reloads the list from page 1 after the toast; failures of
            // other types only show the toast.
            if (type == CollectKit.OperateType.ADD_COLLECT) {
                refresh();
            }
        }

    };

    /**
     * Chooses the screen by COLLECTION_TYPE: "2" opens a web page, "1" opens the guide screen, and
     * any other value does nothing.
     */
    private void openCollect(MyCollectItem item) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        String type = item.getCOLLECTION_TYPE();
        if (type.equals("2")) {
            openWeb(item);

        } else if (type.equals("1")) {
            openApproveItem(item);
        }
    }

    public void openWeb(MyCollectItem item) {
        String title = item.getCOLLECTION_TITLE();
        // COLLECTION_BODY is used as the page URL, and the title becomes the "location" extra.
        String url = item.getCOLLECTION_BODY();

        Intent intent = new Intent(MyCollectActivity.this, WebActivity.class);
        intent.putExtra("location", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void openApproveItem(MyCollectItem item) {
        try {
            // COLLECTION_ATTR must be a JSON object with an APPROVE_ITEM string; any parsing error
            // shows a toast and opens nothing.
            JSONObject json = new JSONObject(item.getCOLLECTION_ATTR());
            String appoveId = json.getString("APPROVE_ITEM");

            Intent intent = new Intent(MyCollectActivity.this, LZGuideActivity.class);
            intent.putExtra("approveItem", appoveId);
            intent.putExtra("MyCollectItem", item);
            // Started for a result so that onActivityResult can react when the guide screen
            // closes.
            startActivityForResult(intent, GUIDE_CODE);
        } catch (Exception e) {
            Toast.makeText(MyCollectActivity.this, "服务器数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the list and shows the loading text before uploading; the list only becomes visible
     * again when a page arrives.
     */
    private void upload() {
        barLoading.setVisibility(View.VISIBLE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText("正在更新我的收藏");
        tvEmpty.setVisibility(View.GONE);
        collectList.setVisibility(View.GONE);

        uploadCollect();
    }

    /**
     * Shows the loading state and requests the first page again.
     */
    private void refresh() {
        pageNo = 0;
        data.clear();
        adapter.notifyDataSetChanged();
        barLoading.setVisibility(View.VISIBLE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText("正在加载我的收藏");
        tvEmpty.setVisibility(View.GONE);
        collectList.setVisibility(View.GONE);
        loadCollection();
    }

    /**
     * Hides the list even when rows are loaded, so an error on a later page replaces the rows on
     * screen with the message.
     */
    private void showError(String info) {
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        collectList.setVisibility(View.GONE);
        tvEmpty.setText(info);
    }

    /**
     * Ends both pull states, sets whether load-more stays enabled from the page size, then appends
     * the page and shows the list.
     */
    private void notifyDataSetChange(List<MyCollectItem> items) {
        collectList.stopRefresh();
        collectList.stopLoadMore();

        // A short page marks the end. For example, 7 rows with ROW_NUM 10 disables load-more,
        // while exactly 10 rows leaves it on.
        if (items.size() < ROW_NUM) {
            collectList.setPullLoadEnable(false);
        } else {
            collectList.setPullLoadEnable(true);
        }
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        collectList.setVisibility(View.VISIBLE);
        data.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private void loadCollection() {
        // The page number is advanced before the request and rolled back on a network failure.
        pageNo++;
        HttpClientContext.getInstance().getCollectItem(SharedKit.getAccount(this), ROW_NUM, pageNo, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Gson gson = new Gson();
                    MyCollectResp result = gson.fromJson(response, MyCollectResp.class);
                    // Status 200 is success; any other status shows the server's description with
                    // a tap-to-refresh prompt.
                    if (result.getStatus() == 200) {
                        List<MyCollectItem> items = result.getRows();
                        // An empty first page shows the empty message; an empty later page only
                        // ends load-more.
                        if (items.size() == 0 && pageNo == 1) {
                            showError("您暂未收藏任何数据");
                        } else {
                            notifyDataSetChange(items);
                        }

                    } else {
                        showError(result.getDesc() + ",点击刷新");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError("服务器数据异常，点击刷新");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Rolling back pageNo makes the next load-more or retry ask for the same page
                // again.
                pageNo--;
                collectList.stopRefresh();
                collectList.stopLoadMore();
                if (data.size() > 0) {
                    // The rows already loaded stay shown.
                    Toast.makeText(MyCollectActivity.this, "网络异常，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    showError("网络异常，请检查您的网络设置");
                }
            }
        });
    }

    /**
     * Keeps the loaded favourites whose title contains the keyword; pull-to-refresh loads them all
     * again.
     */
    private void onSearch(String keyWord) {
        // Walks from the end so that removing an index does not shift rows not yet visited. For
        // example, with titles A, AB, B and keyword "A", B is removed at index 2 while AB and A
        // stay. Matching is case-sensitive, and a null title is always dropped.
        for (int i = data.size() - 1; i >= 0; i--) {
            String title = data.get(i).getCOLLECTION_TITLE();
            if (title == null || !title.contains(keyWord)) {
                data.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void uploadCollect() {
        // Pending favourites found in the DAO are handed to the kit for upload; if there are none,
        // the list is loaded straight away.
        List<CollectDaoEntity> entities = dao.getUnUploadCollectItems();
        if (entities.size() > 0) {
            kit.upload(entities);
            // The listener is registered right after the upload starts; its ADD_COLLECT branches
            // call refresh.
            kit.setOnCollectListener(collectListener);
        } else {
            refresh();
        }
    }

    /**
     * Converts density-independent pixels using the display metrics and truncates the result; for
     * example, 90 dp at density 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case GUIDE_CODE:
                // RESULT_CANCEL clears everything and runs the upload-then-load sequence again
                // from page 1.
                if (resultCode == MetaDataConstant.RESULT_CANCEL) {
                    pageNo = 0;
                    data.clear();
                    upload();
                }
                break;

            default:
                break;
        }
        // The base class still receives every result after the guide-screen case has been handled.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
