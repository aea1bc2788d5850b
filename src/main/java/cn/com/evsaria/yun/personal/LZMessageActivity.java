/*
 * Message center list screen. On creation and on every restart, refresh switches to the loading
 * state and loadMessage fetches the messages for the stored UUID. A respCode of 100 fills a
 * freshly built adapter; empty results, error codes, parse exceptions and network failures all go
 * through showInfo, which puts text in tvEmpty, and tapping that text refreshes again. Tapping a
 * row opens LZViewMessageActivity for a result. The position is kept in the static mCurrentItem,
 * so onActivityResult can mark that row as read.
 */
package cn.com.evsaria.yun.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.adapter.LZMessageListAdapter;
import cn.com.evsaria.yun.entity.MessageItem;
import cn.com.evsaria.yun.entity.MessageResp;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 消息中心
 *
 */
public class LZMessageActivity extends BaseActivity{
    
    private ListView listView;
    private LZMessageListAdapter adapter;
    private RelativeLayout rlLoading;
    private ProgressBar barLoading;
    private TextView tvEmpty;
    private TextView tvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lz_activity_message);
        initView();
        refresh();
    }
    
    protected void initView(){
        listView = (ListView)findViewById(R.id.message_listview);
        rlLoading = (RelativeLayout)findViewById(R.id.rl_loading);
        barLoading = (ProgressBar)findViewById(R.id.loading);
        tvEmpty = (TextView)findViewById(R.id.empty);
        tvBack = (TextView)findViewById(R.id.tv_back);
        tvBack.setText("消息");
        tvBack.setOnClickListener(new View.OnClickListener() {                        
            @Override
            public void onClick(View v) {
                finish();                
            }
        });
        
        // Tapping tvEmpty retries, since showInfo uses it for both the empty-list message and the
        // error messages.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refresh();                
            }
        });        
    }
    
    @Override
    protected void onRestart() {
        // Reloads whenever the activity comes back after being stopped, such as on return from
        // another screen.
        refresh();
        super.onRestart();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // The layout id doubles as the request code, matching the one passed in onItemClick.
        // resultCode is not checked, so the row is marked read whenever the detail screen returns.
        case R.layout.lz_activity_message_detail:
            if(mCurrentItem>-1){
                adapter.setRead(mCurrentItem);
            }
            break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Position of the last opened message, with -1 meaning none. Being static, it is shared by
     * every instance of this activity.
     */
    private static int mCurrentItem = -1;
    protected class ListItemOnClickListener implements AdapterView.OnItemClickListener{
        
        private List<MessageItem> list;
        /**
         * Holds the same list passed to the adapter, so a click position maps to the item shown in
         * that row.
         */
        public ListItemOnClickListener(List<MessageItem> list) {
           this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            MessageItem item = (MessageItem)list.get(position);
            Intent intent = new Intent(LZMessageActivity.this, LZViewMessageActivity.class);
            intent.putExtra("messageItem", item);
            mCurrentItem = position;
            startActivityForResult(intent, R.layout.lz_activity_message_detail);                
        }
        
    }
    
    /**
     * Puts the screen in message-only state: the list and loading views are hidden, and info is
     * shown in tvEmpty.
     */
    private void showInfo(String info){
        listView.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        barLoading.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(info);
    }
    
    private void refresh(){
        listView.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
        barLoading.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
        loadMessage();
    }
    
    /**
     * Each successful load replaces any earlier adapter and click listener. An empty list shows
     * the tap-to-refresh message instead.
     */
    private void notifyDataSetChange(List<MessageItem> messageList){
        rlLoading.setVisibility(View.GONE);
        barLoading.setVisibility(View.VISIBLE);
        if(messageList.size() == 0){
            showInfo("暂无消息，点击刷新");
            listView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }else {
            adapter = new LZMessageListAdapter(LZMessageActivity.this, messageList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ListItemOnClickListener(messageList));
            listView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }
    
    protected void loadMessage(){
        HttpClientContext.getInstance().getLZMessaageList(SharedKit.getUUID(LZMessageActivity.this), new TextHttpResponseHandler() {
            
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try{
                    Gson gson = new Gson();
                    MessageResp result = gson.fromJson(arg2, MessageResp.class);
                    
                    // 100 is the success code here, as in the other requests. Any other code
                    // leaves the list hidden behind the retry text.
                    if(result.getRespCode() == 100){
                        List<MessageItem> messageList = result.getRespData();
                        notifyDataSetChange(messageList);
                    }else{
                        showInfo("获取数据失败，点击重试");
                    }
                    
                }catch(Exception e){
                    e.printStackTrace();
                    showInfo("数据异常，点击重试");
                    
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                    Throwable arg3) {
                showInfo("网络异常，点击重试");
                
            }
        });
        
    }
    

}
