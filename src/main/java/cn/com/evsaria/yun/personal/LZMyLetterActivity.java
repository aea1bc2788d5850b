/*
 * Shows two paged letter lists behind tabs: letters the user submitted and letters the user
 * collected. onCreate sets up the title bar, builds two XListViews in code, hands them to
 * MyNavTabBar together with the radio group and ViewPager, then starts loading the first page of
 * both lists. Each list has its own page counter (mPage, cPage), backing list and adapter.
 * loadMyLetter and loadMyCollection advance the counter and request that page of MAX_ROW rows. On
 * success, handlePersonResp and handleCollectResp decide whether load-more stays enabled and
 * append the page, with page 1 replacing earlier items. Opening a collected letter waits for a
 * result so onActivityResult can reload the collection.
 */
package cn.com.evsaria.yun.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.ITabBar;
import cn.com.evsaria.common.view.XListView;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZMyLetterAdapter;
import cn.com.evsaria.yun.entity.MayorLetterItem;
import cn.com.evsaria.yun.entity.MayorLetterRequest;
import cn.com.evsaria.yun.entity.MayorLetterResp;
import cn.com.evsaria.yun.entity.MayorLetterRespData;
import cn.com.evsaria.yun.entity.MyLetterItem;
import cn.com.evsaria.yun.entity.MyLetterResp;
import cn.com.evsaria.yun.entity.MyLetterRespData;
import cn.com.evsaria.yun.government.LZLetterDetailActivity;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.view.MyNavTabBar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的信件页面
 */
public class LZMyLetterActivity extends FragmentActivity {

    /**
     * onActivityResult reloads the collection on REFRESH_DATA and ignores DO_NOTHING.
     */
    public static final int REFRESH_DATA = 21;
    public static final int DO_NOTHING = 22;
    /**
     * Request code used only when opening a collected letter.
     */
    private static final int LETTER_DETAIL = 20;


    private XListView personListView;
    private XListView collectListView;
    /**
     * Elements are Object, but the click handlers cast personList entries to MyLetterItem and
     * collectList entries to MayorLetterItem. The adapters share these list objects, so clearing
     * or appending followed by notifyDataSetChanged updates the screen.
     */
    protected List<Object> personList = new ArrayList<Object>();
    protected List<Object> collectList = new ArrayList<Object>();
    LZMyLetterAdapter personAdapter = new LZMyLetterAdapter(this, personList);
    protected LZMyLetterAdapter collectAdapter = new LZMyLetterAdapter(this, collectList);
    private ProgressBar barLoading;
    private Context context;
    /**
     * Holds the number of the last page requested for the submitted list; cPage does the same for
     * the collection, and 0 means nothing has been requested yet.
     */
    protected int mPage = 0;
    protected int cPage = 0;

    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private MyNavTabBar tabBar;
    /**
     * Serves as the page size sent with each request and as the threshold for keeping load-more
     * enabled.
     */
    private static final int MAX_ROW = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_activity_my_letter);
        // initView must come before initData, because initData passes the list views to the tab
        // bar and attaches refresh listeners to them. Both loads then start together and share one
        // spinner.
        setNavigation();
        initView();
        initData();
        loadMyLetter();
        loadMyCollection();
    }

    private void setNavigation() {
        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        tvLocation.setText("我的信件");
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // Set first because the XListView constructors below take it.
        context = this;
        radioGroup = (RadioGroup) findViewById(R.id.nav_tabbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        barLoading = (ProgressBar) findViewById(R.id.bar_loading);

        personListView = new XListView(context);
        personListView.setBackgroundColor(Color.parseColor("#fafafa"));
        personListView.setDividerHeight(0);
        personListView.setAdapter(personAdapter);
        personListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // 列表带有下拉刷新头部，位置需减一
                        MyLetterItem item = (MyLetterItem) personList
                                .get(position - 1);
                        Intent intent = new Intent(LZMyLetterActivity.this,
                                LZLetterDetailActivity.class);
                        intent.putExtra("letter", item);
                        startActivity(intent);
                    }
                });

        collectListView = new XListView(context);
        collectListView.setBackgroundColor(Color.parseColor("#fafafa"));
        collectListView.setDividerHeight(0);
        collectListView.setAdapter(collectAdapter);
        collectListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Same header offset as the submitted list.
                        MayorLetterItem item = (MayorLetterItem) collectList
                                .get(position - 1);
                        Intent intent = new Intent(LZMyLetterActivity.this,
                                LZLetterDetailActivity.class);
                        intent.putExtra("letter", item);
                        intent.putExtra("isFavour", true);
                        // Only collected letters are opened for a result and flagged isFavour, so
                        // only the collection reloads on return.
                        startActivityForResult(intent, LETTER_DETAIL);
                    }
                });

    }

    protected void initData() {
        List<View> views = new ArrayList<View>();
        views.add(personListView);
        views.add(collectListView);
        // The two views are added in the same order as the two tabs below: submitted first,
        // collected second.
        tabBar = new MyNavTabBar(this, 2, radioGroup, viewPager, views);
        tabBar.addTabIntent(R.id.rb_submit, "我提交的", null);
        tabBar.addTabIntent(R.id.rb_collection, "我收藏的", null);
        tabBar.setCursorViewAnimDuration(300);
        tabBar.setCursorView(findViewById(R.id.tv_cursor));
        tabBar.setTabItemSelectedListener(new ITabBar.OnTabItemSelectedListener() {
            @Override
            public boolean onTarItemSelected(ITabBar tb, int index) {
                // Gives the selected tab's radio button the active colour and all others the
                // inactive colour.
                for (int i = 0; i < tabBar.tabItemIds.size(); i++) {
                    RadioButton radioButton = (RadioButton) radioGroup
                            .findViewById(tabBar.tabItemIds.get(i));
                    if (i == index) {
                        radioButton.setTextColor(getResources().getColor(
                                R.color.active_color));
                    } else {
                        radioButton.setTextColor(getResources().getColor(
                                R.color.disactive_color));
                    }
                }
                return true;
            }
        });
        // Opens on the submitted tab and applies the initial colours through the listener above.
        tabBar.setSelectedItem(0);

        personListView.setXListViewListener((new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next request ask for page 1, which replaces the list
                // when it arrives. onLoadMore leaves the counter alone so the following page is
                // requested.
                mPage = 0;
                loadMyLetter();
            }

            @Override
            public void onLoadMore() {
                loadMyLetter();
            }
        }));

        collectListView.setXListViewListener((new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                cPage = 0;
                loadMyCollection();
            }

            @Override
            public void onLoadMore() {
                loadMyCollection();
            }
        }));
    }

    protected void loadMyLetter() {
        // An empty list means a first load or a reload after clearing. Example: the list is empty
        // and mPage is 3, so it is reset to 0, incremented to 1, and page 1 is requested.
        if (personList.size() < 1) {
            barLoading.setVisibility(View.VISIBLE);
            mPage = 0;
        }
        // The counter moves forward before the request is sent, and back when the page does not
        // arrive. Page 1 clears old items when the reply arrives.
        mPage++;
        MayorLetterRequest request = new MayorLetterRequest();
        request.setPage(mPage + "");
        request.setRows(MAX_ROW + "");
        request.setMsgSource("1");
        request.setMsgBelong("0");
        HttpClientContext.getInstance().getPersonalLetter(
                SharedKit.getUUID(context), request,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            Gson gson = new Gson();
                            MyLetterResp result = gson.fromJson(response,
                                    MyLetterResp.class);
                            // Any code other than 100 rolls the counter back and shows the
                            // server's respMsg, so the next load asks for the same page. Example:
                            // mPage 2 becomes 3 and page 3 is sent; an error brings it back to 2,
                            // so the next load-more sends 3 again.
                            if (result.getRespCode() == 100) {
                                MyLetterRespData respData = result
                                        .getRespData();
                                handlePersonResp(respData);
                            } else {
                                mPage--;
                                Toast.makeText(context, result.getRespMsg(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mPage--;
                            Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        } finally {
                            // The spinner, refresh and load-more stop whether parsing succeeds or
                            // throws.
                            barLoading.setVisibility(View.GONE);
                            personListView.stopRefresh();
                            personListView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable throwable) {
                        // Rolls back like the error branch. This handler has no finally, so it
                        // stops the spinner and both list animations itself.
                        mPage--;
                        barLoading.setVisibility(View.GONE);
                        personListView.stopRefresh();
                        personListView.stopLoadMore();
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected void loadMyCollection() {
        if (collectList.size() < 1) {
            barLoading.setVisibility(View.VISIBLE);
            // Pull-to-load is turned off while the collection is empty; the submitted list leaves
            // it unchanged.
            collectListView.setPullLoadEnable(false);
            cPage = 0;
        }
        cPage++;
        MayorLetterRequest request = new MayorLetterRequest();
        request.setPage(cPage + "");
        request.setRows(MAX_ROW + "");
        request.setMsgSource("1");
        request.setMsgBelong("0");
        HttpClientContext.getInstance().getCollectLetter(
                SharedKit.getUUID(context), request,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            Gson gson = new Gson();
                            MayorLetterResp result = gson.fromJson(response,
                                    MayorLetterResp.class);
                            if (result.getRespCode() == 100) {
                                MayorLetterRespData respData = result
                                        .getRespData();
                                handleCollectResp(respData);
                            } else {
                                cPage--;
                                Toast.makeText(context, result.getRespMsg(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cPage--;
                            Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        } finally {
                            barLoading.setVisibility(View.GONE);
                            collectListView.stopRefresh();
                            collectListView.stopLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable throwable) {
                        cPage--;
                        barLoading.setVisibility(View.GONE);
                        collectListView.stopRefresh();
                        collectListView.stopLoadMore();
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected void handlePersonResp(MyLetterRespData respData) {
        personListView.stopRefresh();
        personListView.stopLoadMore();
        List<MyLetterItem> letterList = respData.getLetterList();

        // Load-more stays enabled only if the total exceeds one page and this page came back full.
        // Example with total 25: pages 1 and 2 return 10 each and keep it on, then page 3 returns
        // 5 and turns it off.
        if (respData.getTotal() > MAX_ROW && letterList.size() >= MAX_ROW) {
            personListView.setPullLoadEnable(true);
        } else {
            personListView.setPullLoadEnable(false);
        }

        addPersonData(letterList);
    }

    protected void addPersonData(List<MyLetterItem> list) {
        // The check uses the counter, so page 1 replaces earlier items both on a first load and on
        // pull-to-refresh.
        if (mPage == 1) {
            personList.clear();
        }
        personList.addAll(list);
        personAdapter.notifyDataSetChanged();
    }

    protected void handleCollectResp(MayorLetterRespData respData) {
        collectListView.stopRefresh();
        collectListView.stopLoadMore();
        List<MayorLetterItem> letterList = respData.getLetterList();

        // Same rule as for submitted letters, applied to the collection's total and page size.
        if (respData.getTotal() > MAX_ROW && letterList.size() >= MAX_ROW) {
            collectListView.setPullLoadEnable(true);
        } else {
            collectListView.setPullLoadEnable(false);
        }

        addCollectData(letterList);
    }

    protected void addCollectData(List<MayorLetterItem> list) {
        // Page 1 replaces the collection; later pages append to it.
        if (cPage == 1) {
            collectList.clear();
        }
        collectList.addAll(list);
        collectAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LETTER_DETAIL:
                switch (resultCode) {
                    case REFRESH_DATA:
                        // Clearing and notifying at once removes the stale collection from view.
                        // loadMyCollection then finds the list empty, shows the spinner, disables
                        // load-more and requests page 1.
                        cPage = 0;
                        collectList.clear();
                        collectAdapter.notifyDataSetChanged();
                        loadMyCollection();
                        break;
                    case DO_NOTHING:
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        // Runs after the handling above for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
