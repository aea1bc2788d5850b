/*
 * Shows the public-service groups fetched from the server as a fully expanded list, with a loading
 * state and an error or empty message that also acts as a retry button. refresh() switches the
 * views to loading and calls getData(), whose response handler ends in either notifyDataSetChange
 * or showError. Opening an item goes through openWeb, which stores the item in currentPublicItem
 * and then checks login and verification according to its AUTH level before starting WebActivity.
 * When login is needed, afterLogin calls openWeb again with the stored item. Tapping the title
 * repeatedly writes the Wi-Fi log to a file.
 */
package cn.com.evsaria.yun.publicserve;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.adapter.PublicServeExpandableListAdapter;
import cn.com.evsaria.yun.alsario.WifiLogHandler;
import cn.com.evsaria.yun.entity.PublicGroup;
import cn.com.evsaria.yun.entity.PublicItem;
import cn.com.evsaria.yun.entity.PublicResp;
import cn.com.evsaria.yun.kit.ButtonStatusOnClickHandler;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.personal.AuthActivity;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class PublicServeFragment extends Fragment {

    protected TextView tvLocation;
    protected TextView tvLoading;
    private ProgressBar barRefresh;

    protected TextView tvEmpty;
    protected ProgressBar barLoading;
    protected ExpandableListView listView;
    protected View parentView;
    private long lastClickTime = 0;
    private int countClick = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned view; initView must run before refresh, since refresh uses the
        // views it looks up.
        parentView = inflater.inflate(R.layout.activity_publicserve, container, false);
        this.initView();
        refresh();

        return parentView;
    }

    protected void initView() {
        this.tvLocation = (TextView) parentView.findViewById(R.id.tv_location);
        this.tvLocation.setText("公共服务");
        this.tvLoading = (TextView) parentView.findViewById(R.id.tv_loading_content);
        this.barRefresh = (ProgressBar) parentView.findViewById(R.id.bar_refresh);
        tvEmpty = (TextView) parentView.findViewById(R.id.empty);
        barLoading = (ProgressBar) parentView.findViewById(R.id.loading);
        listView = (ExpandableListView) parentView.findViewById(R.id.expandablelist);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        this.tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 两秒内连续点击时累计次数，累计到3次时写出日志文件
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    countClick = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                    countClick++;
                    // The click that starts a run sets the count to 0, so the file is written on
                    // the fourth click, for example at 0, 1.5, 3 and 4 seconds; later clicks push
                    // the count past 3 and write nothing more until a gap over 2 seconds resets
                    // it.
                    if (countClick == 3) {
                        WifiLogHandler.getInstance(getActivity()).writeLogToFile();
                    }
                }
            }
        });
    }


    /**
     * Runs when the view is created and when the empty or error text is tapped; the list stays
     * hidden until a successful load shows it again.
     */
    protected void refresh() {
        listView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText("正在加载数据...");
        barLoading.setVisibility(View.VISIBLE);
        getData();
    }

    // show error data 
    protected void showError(String errInfo) {
        listView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        // tvEmpty both displays the message and carries the retry click listener, so every error
        // state can be retried by tapping it.
        tvEmpty.setText(errInfo);
        tvLoading.setVisibility(View.GONE);
        barLoading.setVisibility(View.GONE);
    }

    // show list data
    protected void notifyDataSetChange(List<PublicGroup> groups) {
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        PublicServeExpandableListAdapter adapter = new PublicServeExpandableListAdapter(this, groups);
        listView.setAdapter(adapter);
        // Each group is expanded after the adapter is set, so all items show without the user
        // opening a group.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    protected void getData() {
        HttpClientContext.getInstance().getPublicApp(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Gson gson = new Gson();
                    PublicResp resp = gson.fromJson(response, PublicResp.class);
                    // This status comes from the JSON body, not the HTTP code; a null or empty
                    // result list counts as "no data" rather than as an error.
                    if (resp.getStatus() == 200) {
                        if (resp.getResult() != null && resp.getResult().size() >= 1) {
                            notifyDataSetChange(resp.getResult());
                        } else {
                            showError("暂无公共应用数据，点击刷新");
                        }
                    } else {
                        showError(resp.getDesc());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showError("数据格式错误，点击刷新");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // Every transport or HTTP failure gets the same message, whatever the status code.
                showError("网络错误，点击刷新");
            }
        });
    }

    /**
     * 跳转到登录主页
     */
    private void openLoginActivity() {
        // The host activity's login flow runs with afterLogin attached; its status button keeps
        // its own listener.
        ButtonStatusOnClickHandler onClickHandler = new ButtonStatusOnClickHandler(getActivity(), "GovernmentFragment");
        onClickHandler.setAfterLogin(afterLogin);
        onClickHandler.onHandle();
    }

    /**
     * Runs after login finishes and re-enters openWeb with the stored item, so the AUTH checks
     * repeat; an AUTH 2 item then moves on to the verification check.
     */
    ButtonStatusOnClickHandler.IAfterLogin afterLogin = new ButtonStatusOnClickHandler.IAfterLogin() {
        @Override
        public void onCompleted() {
            openWeb(currentPublicItem);
        }
    };

    /**
     * 当前选择公共服务项
     */
    private PublicItem currentPublicItem = null;

    /**
     * The item is stored first because both beforeClickValidate and the afterLogin callback read
     * currentPublicItem. AUTH 1 requires login, AUTH 2 requires login and verification, and 0 or
     * any other value requires neither.
     */
    public void openWeb(PublicItem item) {
        this.currentPublicItem = item;
        int auth = this.currentPublicItem.getAUTH();
        switch (auth) {
            case 1:
                beforeClickValidate(true, false);
                break;
            case 2:
                beforeClickValidate(true, true);
                break;
            case 0:
            default:
                beforeClickValidate(false, false);
                break;
        }
    }

    /**
     * Login is checked before verification. An unverified user is sent to AuthActivity, and the
     * item is not reopened afterwards because no callback is attached there.
     */
    private void beforeClickValidate(boolean isValidateLogin, boolean isValidateAuth) {
        if (isValidateLogin && !SharedKit.isLogin(getActivity())) {
            this.openLoginActivity();
        } else if (isValidateAuth && !SharedKit.isLZVerifyFlag(getActivity())) {
            Intent intent = new Intent(getActivity(), AuthActivity.class);
            startActivity(intent);
        } else {
            //正常打开Web
            Intent intent = new Intent(getActivity(), WebActivity.class);

            String url = this.currentPublicItem.getITEM_URL();
            // String.replace substitutes every occurrence of each placeholder, inserting the
            // stored UUID and phone number into the URL.
            url = url.replace("useIDStringToken", SharedKit.getUUID(getActivity()));
            url = url.replace("usePhoneStringToken", SharedKit.getUserPhone(getActivity()));
            intent.putExtra("url", url);
            intent.putExtra("location", this.currentPublicItem.getITEM_NAME());
            startActivity(intent);
        }
    }
}
