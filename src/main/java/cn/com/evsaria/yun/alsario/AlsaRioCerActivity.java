/*
 * Drives a phone-number Wi-Fi certification: the user requests an SMS code, submits it, and the
 * activity then runs the SDK's one-key authentication, checks connectivity and registers an
 * account. SDKManager requests are answered through SDKExcuteResult, which chains verify to authen
 * to testNet. testNet posts its outcome to the handler, which calls register, and RegisterKit's
 * listener either opens AccountSetActivity or finishes with RESULT_OK. currentPhone, count, timer
 * and mProgressDialog are shared across these steps. Progress lines go through sendLog to
 * WifiLogHandler and, when the hidden log fragment is attached, onto its screen.
 */
package cn.com.evsaria.yun.alsario;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.RegisterResp;
import cn.com.evsaria.yun.personal.LoginSingleton;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;

import com.alsario.sdk.manager.SDKExcuteResult;
import com.alsario.sdk.manager.SDKManager;
import com.alsario.sdk.manager.SDKManagerAction;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 3.认证界面 - 输入手机号--短信验证--提交验证--通过
 */
public class AlsaRioCerActivity extends FragmentActivity implements SDKExcuteResult {
    /**
     * Step ids for validate: GET_CODE requires only the phone field, CONFIRM_CODE requires phone
     * and code, checked in that order.
     */
    private final int GET_CODE = 17;
    private final int CONFIRM_CODE = 18;

    /**
     * Handler message ids. A CERT_TEST_NET_WHAT message carries TEST_NET_RESULT_OK or
     * TEST_NET_RESULT_FAILED in arg1, as set by testNet.
     */
    private final int TIMER_WHAT = 20;
    private final int WHAT_WIFI_LOG = 21;
    private final int CERT_TEST_NET_WHAT = 24;
    private final int TEST_NET_RESULT_OK = 1;
    private final int TEST_NET_RESULT_FAILED = 0;

    private EditAbleDelete edtPhone;
    private EditAbleDelete edtCode;
    private TextView tvResend;
    private Button btnConfirm;
    private Button btnCancel;
    /**
     * Created by each startTimer call and cancelled by reSendCode and onDestroy.
     */
    private Timer timer;

    private SDKManager sdkManager = null;
    /**
     * Read from the phone field on each resend or confirm tap, then reused by the authen callback,
     * register and autoLogin, and saved through SharedKit. register and autoLogin take its last
     * six characters, and substring needs a length of at least six for that.
     */
    private String currentPhone;

    /**
     * Seconds left in the resend countdown. It is decremented before display, so from 60 the first
     * tick shows 59 and the 61st tick reaches -1 and triggers reSendCode.
     */
    private int count = 60;

    private final int TIME_PAST = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_certification);
        setNavigation();
        initView();
    }

    private void setNavigation() {
        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);

        tvLocation.setText("wifi认证");
        tvRight.setText("WIFI意见");
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(listener);
        tvLocation.setOnClickListener(listener);
        tvRight.setOnClickListener(listener);
        tvRight.setVisibility(View.VISIBLE);
    }

    private void initView() {
        edtPhone = (EditAbleDelete) findViewById(R.id.edt_phone);
        edtCode = (EditAbleDelete) findViewById(R.id.edt_code);
        tvResend = (TextView) findViewById(R.id.tv_resend);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        tvResend.setOnClickListener(listener);
        btnConfirm.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);

        // The activity is passed both as context and as the SDKExcuteResult callback, so every SDK
        // result comes back to SDKExcuteResult below.
        sdkManager = new SDKManager(this, this); //SDK回调接口
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_resend:
                    // The countdown starts as soon as the request is sent, without waiting for the
                    // SDK. A failed result later calls reSendCode, which stops it and re-enables
                    // the button.
                    if (validate(GET_CODE)) {
                        currentPhone = getEditTextStr(edtPhone); // 获取手机号
                        getSmsCode(currentPhone);// SDK获取短信验证码

                        startTimer(); // 界面计时
                    }
                    break;

                case R.id.btn_confirm:
                    if (validate(CONFIRM_CODE)) {
                        String code = getEditTextStr(edtCode);
                        // The phone is re-read here, so the number being verified is whatever the
                        // field holds now, even if it was edited after the code was requested.
                        currentPhone = getEditTextStr(edtPhone);
                        submitCode(currentPhone, code);
                    }
                    break;

                case R.id.btn_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

                //隐藏的调取Log界面
                case R.id.tv_location:
                    // Hidden gesture on the title. A tap more than 2000 ms after the previous one
                    // resets the count to 0. Each tap within 2000 ms adds one. Tap 1 gives 0, taps
                    // 2 to 4 give 1, 2 and 3, so the fourth quick tap opens the log.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        lastClickTime = System.currentTimeMillis();
                        countClick = 0;
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        countClick++;
                        if (countClick == 3) {
                        	// openWifiLog adds a new fragment tagged "log" on each trigger.
                        	openWifiLog();
                            countClick = 0;
                        }
                    }
                    break;
                case R.id.tv_back:
                    setResult(RESULT_CANCELED);
                    finish();

                    break;
                case R.id.tv_right:
                    Intent wifiIntent = new Intent(AlsaRioCerActivity.this, AlsaRioAdviceActivity.class);
                    startActivity(wifiIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * State for the hidden title-tap gesture above: time of the last tap and how many quick taps
     * followed it.
     */
    private long lastClickTime = 0;
    private int countClick = 0;

    /**
     * 发送短信验证码后，启用定时重发按钮等待
     */
    private void startTimer() {
        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(TIMER_WHAT);
            }
        };

        // Runs at once and then every 1000 ms on the Timer's own thread. The task only posts
        // TIMER_WHAT, so the TextView is changed by the handler, not the Timer thread.
        timer.schedule(timerTask, 0, 1000);

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The superclass call runs the default handleMessage. The actual work is done by the
            // branches on msg.what that follow it.
            super.dispatchMessage(msg);
            if (msg.what == TIMER_WHAT) {
                count--;
                // While count is 0 or more, the button stays disabled with the remaining seconds
                // shown. The first negative value ends the countdown.
                if (count >= 0) {
                    tvResend.setText(count + "秒后重发");
                    tvResend.setEnabled(false);
                } else {
                    reSendCode();
                }
            } else if (msg.what == WHAT_WIFI_LOG) {
            	// If the log fragment has not been opened, the line is not shown, though sendLog
            	// has already saved it.
            	WifiLogFragment fragment = (WifiLogFragment) getSupportFragmentManager().findFragmentByTag("log");
                if (fragment != null) {
                    String log = (String) msg.obj;
                    fragment.addLog(log);
                }

            } else if (msg.what == CERT_TEST_NET_WHAT) {
                // Only a passing network test goes on to register, and it uses currentPhone. A
                // failed test logs the failure and shows a toast, and the screen stays open.
                if (msg.arg1 == TEST_NET_RESULT_OK) {
                    sendLog("网络测试成功，您现在真正的可以上网了。");
                    register(currentPhone);
                } else {
                    sendLog("虽然已认证通过，但网络测试失败，不能上网。" );
                    Toast.makeText(AlsaRioCerActivity.this, "认证失败，网络繁忙。", Toast.LENGTH_LONG).show();
                }
            }

        }

    };

    /**
     * Saves the raw text first, then posts the formatted line as WHAT_WIFI_LOG so the fragment is
     * updated from the handler's thread.
     */
    private void sendLog(String log) {
        WifiLogHandler.getInstance(AlsaRioCerActivity.this).save(log);
        Message msg = handler.obtainMessage();
        msg.obj = WifiLogHandler.getInstance(AlsaRioCerActivity.this).formatLog(log);
        msg.what = WHAT_WIFI_LOG;
        handler.sendMessage(msg);
    }

    /**
     * Ends a countdown or an attempt that failed. Resetting count to TIME_PAST makes the next
     * startTimer count down from 60 again.
     */
    private void reSendCode() {
        if (timer != null) {
            timer.cancel();
        }
        count = TIME_PAST;
        tvResend.setEnabled(true);
        tvResend.setText("重新发送");
    }
    

    private void openWifiLog() {

        WifiLogFragment fragment = new WifiLogFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_wifi_log, fragment, "log");
        ft.commit();

    }

    /**
     * 验证内容是否为空
     *
     * @param step
     * @return
     */
    private boolean validate(int step) {
        // Fields are checked in order. The first one that is empty after removing spaces is shaken
        // and focused, a toast is shown, and false is returned without checking the rest.
        EditAbleDelete[] ets = null;
        switch (step) {
            case GET_CODE:
                ets = new EditAbleDelete[]{edtPhone};
                break;
            case CONFIRM_CODE:
                ets = new EditAbleDelete[]{edtPhone, edtCode};
                break;
        }
        for (EditAbleDelete et : ets) {
            if (et == null || getEditTextStr(et).length() < 1) {
                startYoYo(et);
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                et.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * 控件抖动效果
     *
     * @param view
     */
    private void startYoYo(View view) {
        YoYo.with(Techniques.Shake).duration(1000)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(view);
    }

    private String getEditTextStr(TextView textView) {
        // Removes every space character, so "138 1234 5678" becomes "13812345678". Other
        // whitespace is kept.
        return textView.getText().toString().replace(" ", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks and stops the Timer, so no further TIMER_WHAT messages
        // reach the handler after destruction.
        handler.removeMessages(TIMER_WHAT);
        if (timer != null) timer.cancel();
    }
    
    private ProgressDialog mProgressDialog = null;

    /**
     * 测试网络并注册，密码统一使用手机号后六位
     * @param phoneNumber
     */
    private void register(String phoneNumber) {
    	// The dialog is dismissed in either listener callback. The password is the last six
    	// characters of currentPhone, for example "13812345678" gives "345678". The phoneNumber
    	// argument carries the same value when called from the handler.
    	mProgressDialog = ProgressDialog.show(AlsaRioCerActivity.this, "", "正在测试网络...");
        sendLog("正在测试@i-柳州 网络是否可用...");
        RegisterKit kit = new RegisterKit();
        kit.setOnRegisterStatusListener(registerListener);
        kit.register(phoneNumber, currentPhone.substring(currentPhone.length() - 6), "");
    }
    RegisterKit.OnRegisterStatusListener registerListener = new RegisterKit.OnRegisterStatusListener() {
        @Override
        public void onSuccess(String json) {
        	if(mProgressDialog != null){
            	mProgressDialog.dismiss();
            	Toast.makeText(AlsaRioCerActivity.this, "网络良好，请放心使用", Toast.LENGTH_SHORT).show();
            }
            sendLog("@i-柳州 网络可用");
            try {
                Gson gson = new Gson();
                RegisterResp registerResp = gson.fromJson(json, RegisterResp.class);
                // Code 100 opens account setup, whose RESULT_OK ends this screen through
                // onActivityResult. Any other code finishes with RESULT_OK, first trying autoLogin
                // when the message contains both "存在" and "已". A parse error also finishes with
                // RESULT_OK.
                if (registerResp.getRespCode() == 100) {
                    Intent intent = new Intent(AlsaRioCerActivity.this, AccountSetActivity.class);
                    intent.putExtra("account", currentPhone);
                    startActivityForResult(intent, ACCOUNT_SET_CODE);
                } else {
                    if(registerResp.getRespMsg().contains("存在") && registerResp.getRespMsg().contains("已")){
                        autoLogin();
                    }

                    setResult(MetaDataConstant.RESULT_OK);
                    finish();
                }
            } catch (Exception ex) {

                setResult(MetaDataConstant.RESULT_OK);
                finish();
            }

            // Runs on every path through onSuccess, because finish() only schedules the close and
            // does not stop this method.
            SharedKit.setWifiPhoneNum(AlsaRioCerActivity.this, currentPhone);
        }

        @Override
        public void onFailure(Throwable error) {
        	if(mProgressDialog != null){
            	mProgressDialog.dismiss();
            	Toast.makeText(AlsaRioCerActivity.this, "当前网络比较差，建议使用其他网络", Toast.LENGTH_SHORT).show();
            }
            sendLog("测试网络结果，@i-柳州 网络不可用....");
            SharedKit.setWifiPhoneNum(AlsaRioCerActivity.this, currentPhone);
            setResult(MetaDataConstant.RESULT_OK);
            finish();  //即使注册失败，界面也先关掉
        }

    };
    /**
     * Request code for AccountSetActivity, matched in onActivityResult.
     */
    private final static int ACCOUNT_SET_CODE = 0x0013;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACCOUNT_SET_CODE:
                // 账号设置成功后关闭界面
                if (resultCode == MetaDataConstant.RESULT_OK) {
                    setResult(MetaDataConstant.RESULT_OK);
                    finish();
                }
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Clears the saved login flag before logging in again. Any exception in this block is
        // printed and otherwise ignored, so the caller still finishes.
        if (currentPhone != null && currentPhone.length() >= 1) {
            try {
                SharedKit.setLogin(this, false);//先清除登录状态

                String pwd;
                // The saved password is reused only when the saved account is this same phone,
                // because that password belongs to that account.
                if (SharedKit.getAccount(this).equals(currentPhone)) {
                    // 同一账号则使用保存的密码
                    pwd = SharedKit.getPassword(this);
                } else {
                    // 否则使用手机号后六位
                   pwd = currentPhone.substring(currentPhone.length() - 6);
                }
                LoginSingleton.getInstance(this).login(currentPhone,pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 提交短信验证
     *
     * @param phoneNum
     * @param code
     */
    private void submitCode(String phoneNum, String code) {
    	// This dialog is dismissed when the SDK_VERIFY_IDENTIFY_CODE result arrives in
    	// SDKExcuteResult.
    	mProgressDialog = ProgressDialog.show(this, "", "正在验证...");
        sendLog("正在提交验证码...");
        sdkManager.excuteAction(SDKManagerAction.SDK_VERIFY_IDENTIFY_CODE, phoneNum, code);
    }

    /**
     * 调用SDK获取短信验证码
     *
     * @param phoneNum
     */
    private void getSmsCode(String phoneNum) {

        sendLog("正在获取短信验证码...");
        sdkManager.excuteAction(SDKManagerAction.SDK_GET_IDENTIFY_CODE, phoneNum);
    }

    /**
     * 回调的结果
     *
     * @param action
     * @param result
     */
    @Override
    public void SDKExcuteResult(SDKManagerAction action, String result) {
        // Each SDK action result moves the flow one step. A sent code only reports back. A
        // verified code starts SDK_AUTHEN with "1.0". An authen success that is online starts
        // testNet. A failed code request or failed verification calls reSendCode so the user can
        // try again.
        if (action == SDKManagerAction.SDK_GET_IDENTIFY_CODE) {
            if (AlsaRioUtil.isSuccess(result)) {
                Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                sendLog("验证码已发送，返回json数据：" + result);
            } else {
                sendLog("验证码获取失败，返回json数据:" + result);
                Toast.makeText(this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                reSendCode();
            }

        } else if (action == SDKManagerAction.SDK_VERIFY_IDENTIFY_CODE) {
        	if(mProgressDialog != null){
            	mProgressDialog.dismiss();
            }
            if (AlsaRioUtil.isSuccess(result)) {
                Toast.makeText(this, "验证通过", Toast.LENGTH_SHORT).show();
                sendLog("短信验证码通过验证，提交一键认证，返回json数据：" + result);
                try{
                    // Waits 300 ms on the callback's thread before the authentication request is
                    // issued.
                    Thread.sleep(300);
                }catch (InterruptedException ex){
                    ex.printStackTrace();
                }

                sdkManager.excuteAction(SDKManagerAction.SDK_AUTHEN, currentPhone, "1.0"); //一键认证
            } else {
                sendLog("验证码不通过，返回json=" + result);
                Toast.makeText(this, "验证失败，请稍后重试", Toast.LENGTH_SHORT).show();
                reSendCode();
            }

        } else if (action == SDKManagerAction.SDK_AUTHEN) {
            if (AlsaRioUtil.isSuccess(result)) {
            	// isOnline looks for data.portalUrl equal to "Already onLine". Only then is
            	// connectivity tested, with the result handled under CERT_TEST_NET_WHAT.
            	if (AlsaRioUtil.isOnline(result)) {
            		// 测试网络是否可用
            		testNet(CERT_TEST_NET_WHAT); //handler里处理测试网络结果
                    sendLog(currentPhone + "一键认证成功， 并上线成功");
                } else {
                    // An authen success that is not online issues SDK_AUTHEN again. This repeats
                    // until a result reports online or failure.
                    sendLog(currentPhone + "一键认证成功，但不能上网");
                    // 未上线则再次提交一键认证
                    sdkManager.excuteAction(SDKManagerAction.SDK_AUTHEN, currentPhone, "1.0");

                }
            } else {
                // A failed authentication is only logged. There is no toast, and the progress
                // dialog was already dismissed at verification.
                sendLog("一键认证失败，但" + currentPhone + "原已通过短信验证过了，json数据：" + result);
            }
        } else if(action == SDKManagerAction.SDK_NONE){
            sendLog("未知的SDK结果：SDK_NONE");
            Toast.makeText(this, "验证失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
     }

    /**
     * Performs an HTTP GET on a new thread with 2000 ms connect and read timeouts. arg1 is OK only
     * for status 200 with a body other than the exact text "浏览器不支持". A different status, that
     * body, or any exception sets FAILED.
     */
    private void testNet(final int msgWhat) {
        sendLog("正在测试网络是否可用...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = msgWhat;
                try {
                	String url = "http://www.baidu.com";
                    HttpGet httpGet = new HttpGet(url);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String html = EntityUtils.toString(response
								.getEntity());
                            if(html.equals("浏览器不支持")){ // 没认证上网的页面
                                msg.arg1 = TEST_NET_RESULT_FAILED;
                            }else{
                                msg.arg1 = TEST_NET_RESULT_OK;
                            }
                    } else {
                        msg.arg1 = TEST_NET_RESULT_FAILED;
                    }

                } catch (Exception e) {
                    msg.arg1 = TEST_NET_RESULT_FAILED;
                }
                // The message goes out on every path, because the catch only sets arg1. The
                // handler therefore always receives a result for msgWhat.
                msg.sendToTarget();
            }
        }).start();
    }
}
