/*
 * Implements a real-name verification form. The user enters a phone number, an SMS code, a real
 * name, an ID number and a card number, then submits them to the server through HttpClientContext.
 * The resend link requests an SMS code and starts a one-second Timer whose ticks are posted to a
 * Handler. The Handler counts the shared count field down and re-enables the link once it runs
 * out. A submit shows a loading overlay until the reply arrives. On success the host activity gets
 * RESULT_OK and finishes; any other outcome restores the form.
 */
package cn.com.evsaria.yun.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.MLog;
import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.WebActivity;
import cn.com.evsaria.yun.entity.AuthenticodeResp;
import cn.com.evsaria.yun.entity.JsonParse;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;
import cn.com.evsaria.yun.util.ValidateUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 实名认证界面
 */
public class AuthFragment extends Fragment {

    private View parentView;
    private EditAbleDelete edtCard, edtId, edtRealName, edtPhone, edtCode;
    private Button btnSubmit, btnCancel, btnQuestion;
    private LinearLayout layoutAuth;
    private RelativeLayout rlLoading;
    private ProgressBar barLoading;
    private TextView tvLoading, tvResend;
    /**
     * Message id that Timer ticks post to the handler, so dispatchMessage can tell countdown ticks
     * apart from other messages.
     */
    private final int TIMER_WHAT = 19;
    /**
     * Holds the most recent Timer from startTimer, so reSendCode and onDestroyView can cancel it.
     */
    private Timer timer;
    /**
     * Countdown length in ticks, with one tick per second, so the resend link stays disabled for
     * about 60 seconds.
     */
    private final int TIME_PAST = 60;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_auth, container, false);
        initView();
        return parentView;
    }

    /**
     * Views must be looked up only after onCreateView has inflated parentView, because every
     * lookup goes through it.
     */
    private void initView() {
        edtCard = (EditAbleDelete) parentView.findViewById(R.id.edt_card);
        edtId = (EditAbleDelete) parentView.findViewById(R.id.edt_id);
        edtRealName = (EditAbleDelete) parentView.findViewById(R.id.edt_real_name);
        btnSubmit = (Button) parentView.findViewById(R.id.btn_submit);
        btnCancel = (Button) parentView.findViewById(R.id.btn_cancel);
        btnQuestion = (Button) parentView.findViewById(R.id.btn_question);
        rlLoading = (RelativeLayout) parentView.findViewById(R.id.rl_loading);
        barLoading = (ProgressBar) parentView.findViewById(R.id.loading);
        tvLoading = (TextView) parentView.findViewById(R.id.tv_loading_content);
        layoutAuth = (LinearLayout) parentView.findViewById(R.id.layout_auth_msg);
        edtPhone = (EditAbleDelete) parentView.findViewById(R.id.edt_phone);
        edtCode = (EditAbleDelete) parentView.findViewById(R.id.edt_code);
        tvResend = (TextView) parentView.findViewById(R.id.tv_resend);

        // Only the card field listens for editor actions, so pressing send or Enter there submits
        // the whole form.
        edtCard.setOnEditorActionListener(editorActionListener);
        btnCancel.setOnClickListener(listener);
        btnSubmit.setOnClickListener(listener);
        btnQuestion.setOnClickListener(listener);
        tvResend.setOnClickListener(listener);
    }

    /**
     * A delay of 0 makes the first tick fire at once, so the link switches to the countdown text
     * without waiting a second. The task runs on the Timer's own thread, so it only posts a
     * message and leaves every view change to the handler.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {

                handler.sendEmptyMessage(TIMER_WHAT);
            }
        };
        timer.schedule(tt, 0, 1 * 1000);
    }

    /**
     * Ends a countdown: it stops the Timer and resets count to TIME_PAST, so the next resend
     * starts again from 60. It then restores the clickable link text.
     */
    private void reSendCode() {
        if (timer != null) {
            timer.cancel();
        }
        count = TIME_PAST;
        tvResend.setEnabled(true);
        tvResend.setText("重新发送");
    }

    /**
     * A single click listener handles cancel, submit, help and resend by switching on the clicked
     * view's id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    getActivity().finish();
                    break;
                case R.id.btn_submit:
                    if (validate()) {
                        // Every field has all spaces removed, including inner ones, before it is
                        // sent. For example, "138 0013 8000" is submitted as "13800138000", which
                        // matches what validate checked.
                        String phone = edtPhone.getText().toString().replace(" ", "");
                        String code = edtCode.getText().toString().replace(" ", "");
                        String realname = edtRealName.getText().toString().replace(" ", "");
                        String card = edtCard.getText().toString().replace(" ", "");
                        String id = edtId.getText().toString().replace(" ", "");
                        submitInfo(phone, code, realname, card, id);
                    }
                    break;
                case R.id.btn_question:
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", "https://portal.example/visit/registPage/toNameCertTips");
                    intent.putExtra("location", "没有市民卡怎么办");
                    startActivity(intent);
                    break;
                case R.id.tv_resend:
                    // An empty phone field shakes, shows a toast and takes focus instead of
                    // requesting a code. The countdown starts right after the request is sent,
                    // without waiting for the server's reply.
                    String numStr = edtPhone.getText().toString().replace(" ", "");
                    if (numStr.length() > 0) {
                        getAuthenticode(numStr);
                        startTimer();
                    } else {
                        startYoYo(edtPhone);
                        Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                        edtPhone.requestFocus();
                    }
                    break;
            }
        }
    };

    /**
     * The Handler is created on the thread that builds the fragment, so its dispatchMessage is
     * where tick messages from the Timer thread can touch views.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == TIMER_WHAT) {
                // Tracing from count = 60: the first tick gives 59 and shows "59秒后重发". The 60th
                // tick gives 0 and still shows the countdown. The 61st tick gives -1, which calls
                // reSendCode and re-enables the link.
                count--;
                if (count >= 0) {
                    tvResend.setText(count + "秒后重发");
                    tvResend.setEnabled(false);
                } else {
                    reSendCode();
                }
            }
        }
    };

    /**
     * Shows the loading overlay, hides the form and disables submit before the request, so a
     * second tap can't send it twice. The failure paths undo this through unLoading; the success
     * path finishes the activity instead.
     */
    private void submitInfo(String account, String code, String userName, String cardNum,
                            String idCard) {
        rlLoading.setVisibility(View.VISIBLE);
        barLoading.setVisibility(View.VISIBLE);
        tvLoading.setVisibility(View.VISIBLE);
        tvLoading.setText("正在提交审核");
        btnSubmit.setEnabled(false);
        layoutAuth.setVisibility(View.GONE);
        certificate(account, code, userName, cardNum, idCard);
    }

    /**
     * Reverses exactly what submitInfo changed, so the form can be edited and submitted again.
     */
    private void unLoading() {
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        btnSubmit.setEnabled(true);
        layoutAuth.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in a fixed order, and the first failure shakes the offending field and returns
     * false.
     */
    private boolean validate() {
        EditAbleDelete[] edits = new EditAbleDelete[]{
                edtPhone, edtCode, edtRealName, edtId, edtCard
        };
        for (EditAbleDelete edit : edits) {
            // trim() here means a field of only spaces counts as empty. For example, "   " fails
            // here, while "12 34" passes and later has its spaces stripped.
            if (edit == null || edit.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "请输入验证信息", Toast.LENGTH_SHORT).show();
                startYoYo(edit);
                edit.requestFocus();
                return false;
            }
        }

        // Format checks apply only to the phone, ID and card fields. The code and real name only
        // need to be non-empty.
        String phoneNum = edtPhone.getText().toString().replace(" ", "");
        if (!ValidateUtil.phoneValidator(phoneNum)) {
            Toast.makeText(getActivity(), "输入的手机号码不合法", Toast.LENGTH_SHORT).show();
            startYoYo(edtPhone);
            return false;
        }

        String idNum = edtId.getText().toString().replace(" ", "");
        if (!ValidateUtil.identityValidator(idNum)) {
            Toast.makeText(getActivity(), "输入的身份证号码不合法", Toast.LENGTH_SHORT).show();
            startYoYo(edtId);
            return false;
        }

        String card = edtCard.getText().toString().replace(" ", "");
        if (!ValidateUtil.cardValidator(card)) {
            Toast.makeText(getActivity(), "输入的市民卡号码不合法", Toast.LENGTH_SHORT).show();
            startYoYo(edtCard);
            return false;
        }
        return true;
    }

    /**
     * Plays a one-second shake on the view as visual feedback for invalid or missing input.
     */
    private void startYoYo(View target) {
        YoYo.with(Techniques.Shake)
                .duration(1000)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(target);
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() ==
                    KeyEvent
                    .KEYCODE_ENTER)) {
                btnSubmit.performClick();
            }
            // Returning false leaves the event unconsumed, so the IME still performs its default
            // handling after the programmatic click.
            return false;
        }
    };

    /**
     * Remaining seconds of the resend countdown. The handler decrements it, and reSendCode resets
     * it to TIME_PAST.
     */
    private int count = TIME_PAST;

    @Override
    public void onDestroyView() {
        // Drops queued ticks and stops the Timer, so no tick updates tvResend after its view
        // hierarchy is gone.
        handler.removeMessages(TIMER_WHAT);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Sends the verification request. Both callbacks return early when the fragment is no longer
     * attached to an activity.
     */
    private void certificate(String account, String code, String userName, String cardNum, String
            idCard) {
        HttpClientContext.getInstance().certificate(account, code, userName, cardNum, idCard, new
                TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (getActivity() == null) {
                            return; // the screen was left before the reply
                        }
                        try {
                            JsonParse parse = new JsonParse(responseString);
                            // Casting the Object to int unboxes an Integer. Any other type, or
                            // null, throws inside the try, and the catch shows the server-data
                            // error and restores the form.
                            int respCode = (int) parse.getAttr("respCode");
                            if (respCode == 100) {
                                Toast.makeText(getActivity(), "实名认证成功，请重新登录",
                                        Toast.LENGTH_SHORT).show();
                                // Marks the result as OK for the caller and passes false to
                                // SharedKit.setLogin. This matches the toast telling the user to
                                // log in again.
                                getActivity().setResult(MetaDataConstant.RESULT_OK);
                                SharedKit.setLogin(getActivity(), false);
                                getActivity().finish();
                            } else {
                                String respMsg = (String) parse.getAttr("respMsg");
                                Toast.makeText(getActivity(), respMsg, Toast.LENGTH_SHORT).show();
                                // A rejected submission shows the server's respMsg and brings the
                                // form back, so the user can correct it and retry.
                                unLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 服务器数据异常
                            Toast.makeText(getActivity(), "服务器数据异常", Toast.LENGTH_SHORT).show();
                            unLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String
                            responseString, Throwable
                                                  throwable) {
                        // Any HTTP or network failure gets the same network-error toast, whatever
                        // statusCode is.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "网络异常，请检查您的网络设置", Toast.LENGTH_SHORT)
                                .show();
                        unLoading();
                    }
                }
        );
    }

    /**
     * Requests an SMS code for the phone number, using a fixed template id, and only reports the
     * outcome through toasts. The countdown runs independently of this reply.
     */
    private void getAuthenticode(String phoneNumber) {
        HttpClientContext.getInstance().getAuthenticode(phoneNumber, "SMS_LZUA_011", new
                TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable
                                          throwable) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "网络异常，请检查您的网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The raw reply is logged before the attachment check, so it is recorded even if
                // the screen has already been left.
                MLog.i("getAuthenticode response == " + responseString);
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                try {
                    AuthenticodeResp authenticodeResp = gson.fromJson(responseString,
                            AuthenticodeResp.class);
                    // Code 100 means the SMS was sent, and 105 shows the server's own message.
                    // Every other code shows a generic busy message.
                    if (authenticodeResp.getRespCode() == 100) {
                        Toast.makeText(getActivity(), "已发送验证码到手机上", Toast.LENGTH_SHORT).show();
                    } else if (authenticodeResp.getRespCode() == 105) {
                        Toast.makeText(getActivity(), authenticodeResp.getRespMsg(), Toast
                                .LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    // Only JSON syntax errors are caught here; they produce the server-data error
                    // toast.
                    Toast.makeText(getActivity(), "服务器数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
