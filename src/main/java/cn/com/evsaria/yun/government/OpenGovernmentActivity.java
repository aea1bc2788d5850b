/*
 * Shows a paged list of public government notices that the user can pull to refresh, page through
 * and tap to open in WebActivity. A first page may arrive as a serialized OpenGovernmentResp in
 * the launching intent; otherwise initView starts a full-screen load. Every load goes through
 * loadOpenGovernment, which fetches currentPage as text, parses it as XML with XmlUtil, appends
 * the items and updates pages. On success notifyDataSetChange advances currentPage and switches
 * load-more on or off; on any failure showInfo swaps the list for a clickable message that calls
 * refresh again.
 */
package cn.com.evsaria.yun.government;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.common.view.XListView;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.adapter.OpenGovernmentListAdapter;
import cn.com.evsaria.yun.entity.OpenGovernmentItem;
import cn.com.evsaria.yun.entity.OpenGovernmentResp;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.XmlUtil;

import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 政务公开
 */
public class OpenGovernmentActivity extends Activity {

    private XListView openList; // 政务公开列表视图
    private OpenGovernmentListAdapter adapter; // 适配器
    private TextView tvEmpty; // 空数据视图
    private ProgressBar barLoading; // 进度
    private TextView tvLoading; // 加载中

    /**
     * Static, so every instance shares it; each onCreate overwrites it with the page count carried
     * in the intent, and each loaded page with the count it reports.
     */
    private static int pages; // 总页数
    /**
     * After initView assigns it from the response it is only cleared and appended to, never
     * reassigned, and each change is followed by adapter.notifyDataSetChanged or a message view.
     */
    private List<OpenGovernmentItem> governmentItems = new ArrayList<OpenGovernmentItem>(); // 政务数据源
    /**
     * Index of the next page to request; refresh and the pull-down both reset it to 0, and
     * notifyDataSetChange raises it after each successful load while it is below pages.
     */
    private int currentPage = 1; // 当前页

    /**
     * Clicking the empty or error message view retries with a full refresh.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.empty:
                refresh();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opengovernment);
        addCustomBar();
        initView();
    }

    /**
     * 自定义标题栏
     */
    private void addCustomBar() {
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLocation.setText("政务公开");
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenGovernmentActivity.this.finish();
            }
        });
    }

    /**
     * 界面控件初始化
     */
    private void initView() {
        tvEmpty = (TextView) findViewById(R.id.empty);
        barLoading = (ProgressBar) findViewById(R.id.loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading_content);

        openList = (XListView) findViewById(R.id.opengovernment_list);

        // 默认数据
        OpenGovernmentResp data = (OpenGovernmentResp) getIntent().getSerializableExtra("openGovernmentResp");
        // Without an OpenGovernmentResp under "openGovernmentResp" (the Government tab's foot
        // row), the screen starts empty and loads page 0 itself, see the end of this method.
        if (data == null)
            data = new OpenGovernmentResp();
        pages = data.getPages();
        governmentItems = data.getItems();
        adapter = new OpenGovernmentListAdapter(this, governmentItems);
        openList.setAdapter(adapter);
        openList.setPullLoadEnable(true);

        tvEmpty.setOnClickListener(listener);
        // 下拉刷新，上拉加载监听
        openList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Unlike refresh(), this leaves the list on screen while the pull-down reload
                // runs.
                currentPage = 0; // 刷新则置为0
                governmentItems.clear();
                loadOpenGovernment();
            }

            @Override
            public void onLoadMore() {
                // Requests currentPage, already advanced by the previous notifyDataSetChange, and
                // appends its items to the ones shown.
                loadOpenGovernment();
            }
        });

        // 列表点击事件
        openList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OpenGovernmentActivity.this, WebActivity.class);
                // position is reduced by one before indexing governmentItems, so row positions are
                // treated as one ahead of the item list; the item's link opens in WebActivity with
                // the news flag set.
                intent.putExtra("url", governmentItems.get(position-1).getLink());
                intent.putExtra("news", true);
                startActivity(intent);
            }
        });
        // An intent response that carries no items also triggers the full-screen load.
        if (governmentItems.isEmpty())
            refresh();
    }

    /**
     * 请求数据
     */
    private void refresh() {
        // Hides both the list and the message and shows the progress bar with its text until
        // loadOpenGovernment ends in notifyDataSetChange or showInfo.
        barLoading.setVisibility(View.VISIBLE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText("正在加载数据...");
        openList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);

        currentPage = 0;
        governmentItems.clear();

        loadOpenGovernment();
    }

    /**
     * 数据请求错误
     */
    private void showInfo(String info) {
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        openList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(info);
    }

    /**
     * 数据源更新
     */
    private void notifyDataSetChange() {
        openList.stopLoadMore();
        openList.stopRefresh();
        tvEmpty.setVisibility(View.GONE);
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        openList.setVisibility(View.VISIBLE);

        // 更新当前页，以及控制加载更多
        if (currentPage < pages) {
            // With pages 2 after a refresh: page 0 loads and currentPage becomes 1, page 1 loads
            // and it becomes 2, then page 2 loads, 2 < 2 fails and load-more is switched off.
            currentPage++;
            openList.setPullLoadEnable(true);
        } else {
            openList.setPullLoadEnable(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 请求政务公开数据
     */
    private void loadOpenGovernment() {
        // The handler decodes the body as UTF-8 text; both callbacks end in notifyDataSetChange or
        // showInfo, which hide the loading views.
        HttpClientContext.getInstance().getOpenGovernment(currentPage, new TextHttpResponseHandler("UTF-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                ByteArrayInputStream bais;
                try {
                    // Any failure from re-encoding or from XmlUtil.readXml lands in the catch and
                    // shows the data-error message, which also hides items already listed.
                    bais = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    OpenGovernmentResp resp = XmlUtil.readXml(bais);
                    pages = resp.getPages();
                    governmentItems.addAll(resp.getItems());
                    // Checks the accumulated list, not just this page, so an empty later page
                    // still refreshes the list while an empty first page shows the no-data
                    // message.
                    if (governmentItems.size() > 0)
                        notifyDataSetChange();
                    else
                        showInfo("暂无政务公开信息，点击刷新");
                } catch (Exception e) {
                    e.printStackTrace();
                    showInfo("数据异常，点击刷新");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Network or HTTP failure replaces the list with a message; tapping it calls
                // refresh, which restarts from page 0.
                showInfo("网络异常，请稍后重试");
            }
        });
    }
}
