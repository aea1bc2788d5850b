/*
 * Lets the user type WiFi feedback and send it to the server. The send handler checks the trimmed
 * text, picks a phone number and calls saveWifiAdvice. On success the activity closes; on failure
 * it stays open with a toast so the text can be sent again. One click listener serves both the
 * send button and the back link, switching on the view id.
 */
package cn.com.evsaria.yun.alsario;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.SharedKit;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * wifi意见
 */
public class AlsaRioAdviceActivity extends BaseActivity {

    private Button btnSend;

    private TextView tvBack, tvTitle;
    /**
     * A field initializer creates the listener before onCreate, so initViews can attach it to both
     * views.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    send();
                    break;
                case R.id.tv_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alsario_advice);
        initViews();
    }

    private void initViews() {
        btnSend = (Button) findViewById(R.id.btn_send);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvTitle = (TextView) findViewById(R.id.tv_location);

        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(listener);

        tvTitle.setText("WIFI意见");

        btnSend.setOnClickListener(listener);

    }

    private void send() {
        EditText edtAdvice = (EditText) findViewById(R.id.et_advicebody);

        // Trimming makes whitespace-only input count as empty, which shows the prompt instead of
        // sending.
        String advice = edtAdvice.getText().toString().trim();

        if (advice.isEmpty()) {
            showToast("请填写意见");
        } else {
            // 优先使用登录账号，没有时使用WIFI认证手机号
            String phone = SharedKit.getAccount(this);
            // The WiFi number is used only when the account is null or empty.
            if (phone == null || phone.isEmpty()){
                phone = SharedKit.getWifiPhoneNum(this);
            }
            // The WiFi number is only null-checked, so an empty string passes through; null
            // becomes "" so a phone value is always sent.
            if (phone == null){
                phone = "";
            }
            HttpClientContext.getInstance().saveWifiAdvice(advice, phone,new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    showToast("感谢您的建议！");
                    AlsaRioAdviceActivity.this.finish();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The activity stays open with the typed text kept, so pressing send retries
                    // the same advice.
                    showToast("对不起，服务暂忙。");
                }});
        }

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

}
