/*
 * Lets a signed-in user change their password. When the modify button is pressed, the old, new and
 * repeated new password fields are checked in order. Only if all checks pass are the trimmed old
 * and new values sent, with the stored UUID, through HttpClientContext. The reply is parsed with
 * Gson: code 100 clears the login flag, sets the OK result and closes the screen, while other
 * codes, parse errors and network failures only show a toast. A field that fails a check is shaken
 * and focused, and the result code set here is what the calling activity receives when this one
 * finishes.
 */
package cn.com.evsaria.yun.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.common.MLog;
import cn.com.evsaria.common.view.EditAbleDelete;
import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.ModifyPwdResp;
import cn.com.evsaria.yun.net.HttpClientContext;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;

import com.andreabaccega.formedittextvalidator.LZPwdValidator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.Animator;

import org.apache.http.Header;

public class ModifyPwdActivity extends BaseActivity {

    private ProgressBar barLoading;
    private TextView tvLoading, tvLocation, tvBack;
    private EditAbleDelete edtOld, edtNew, edtConfirm;
    private Button btnModify, btnCancel;
    /**
     * Validator attached to the confirm field; whether the new and confirm text are equal is
     * checked separately in check().
     */
    private LZPwdValidator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initView();
    }

    private void initView() {
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLocation.setText("修改密码");

        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        barLoading = (ProgressBar) findViewById(R.id.loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading_content);

        edtOld = (EditAbleDelete) findViewById(R.id.edt_old_pwd);
        edtNew = (EditAbleDelete) findViewById(R.id.edt_new_pwd);
        edtConfirm = (EditAbleDelete) findViewById(R.id.edt_confirm_pwd);
        // The old and new fields each get their own LZPwdValidator instance, each carrying the
        // message passed to it.
        edtOld.addValidator(new LZPwdValidator("密码长度不合法"));
        edtNew.addValidator(new LZPwdValidator("密码长度不合法"));
        validator = new LZPwdValidator("两次输入的密码不一致");
        edtConfirm.addValidator(validator);

        btnModify = (Button) findViewById(R.id.btn_modify);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnModify.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
    }

    /**
     * Runs the validators of the one field chosen by FLAG: 1 for old, 2 for new, 3 for confirm.
     * Callers must pass only these values, since no other case fills allFields.
     */
    private boolean valid(int FLAG) {
        EditAbleDelete[] allFields = null;
        boolean allValid = true;
        switch (FLAG) {
            case 1:
                allFields = new EditAbleDelete[]{edtOld};
                break;
            case 2:
                allFields = new EditAbleDelete[]{edtNew};
                break;
            case 3:
                allFields = new EditAbleDelete[]{edtConfirm};
        }

        for (EditAbleDelete field : allFields) {
            // testValidity is placed before the && so that it runs on every field, even after an
            // earlier one has failed.
            allValid = field.testValidity() && allValid;
        }
        return allValid;
    }

    /**
     * Checks old, then new, then confirm, and stops at the first failure so only one field shakes
     * at a time. Returns true only when all three pass and the new and confirm text match.
     */
    private boolean check() {
        if (!valid(1)) {
            startYOYO(edtOld);
            return false;
        }

        if (!valid(2)) {
            startYOYO(edtNew);
            return false;
        }

        if (!valid(3)) {
            startYOYO(edtConfirm);
            return false;
        }
        // Compares the untrimmed text, so "abc " and "abc" count as different here, even though
        // modifyPwd later sends the trimmed value.
        if (!TextUtils.equals(edtNew.getText().toString(), edtConfirm.getText().toString())) {
            edtConfirm.showUIError("两次输入的密码不一致");
            startYOYO(edtConfirm);
            return false;
        }
        return true;
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_modify:
                    // Nothing is sent unless check() passes; the UUID comes from SharedKit and
                    // both passwords are trimmed.
                    if (check()) {
                        modifyPwd(SharedKit.getUUID(ModifyPwdActivity.this), edtOld.getText().toString().trim(),
                                edtNew.getText().toString().trim());
                    }
                    break;
                case R.id.btn_cancel:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shakes the field for 1000 ms and moves focus to it when the animation starts, so the user
     * lands on the field that needs fixing.
     */
    private void startYOYO(final EditText edt) {
        YoYo.with(Techniques.Shake)
                .duration(1000)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        edt.requestFocus();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(edt);
    }

    private void modifyPwd(String uuid, String oldPwd, String newPwd) {

        HttpClientContext.getInstance().getModifyPwdinfo(uuid, oldPwd, newPwd, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                MLog.i("submitAuthenticode response == " + response);
                Gson gson = new Gson();
                try {
                    ModifyPwdResp result = gson.fromJson(response, ModifyPwdResp.class);
                    // Code 100 means success: the login flag is set to false before the result is
                    // set and the screen finishes.
                    if (result.getRespCode() == 100) {
                        showMsg("修改密码成功");
                        SharedKit.setLogin(ModifyPwdActivity.this, false);
                        resultModityOk();
                    } else if (result.getRespCode() == 105) {
                        showMsg(result.getRespMsg());
                        resultModityFailed();
                    } else {
                        showMsg("修改密码失败！");
                        resultModityFailed();
                    }
                } catch (JsonSyntaxException e) {
                    resultModityFailed();
                    showMsg("解析数据错误");
                }

            }

            // A network failure shows a toast but sets no result code, so any earlier result stays
            // in place.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                showMsg("网络异常，请检查您的网络设置");
            }
        });
    }

    private void resultModityOk() {
        this.setResult(MetaDataConstant.MODITY_PWD_OK);
        finish();
    }

    /**
     * Sets the failed result without finishing, so the user can retry; each later setResult
     * replaces it, and the last one set is returned when the screen closes.
     */
    private void resultModityFailed() {
        this.setResult(MetaDataConstant.MODITY_PWD_FAILED);
    }

    /**
     * Also hides the loading bar and text, so each reply handled through here leaves the screen
     * without a progress indicator.
     */
    protected void showMsg(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        barLoading.setVisibility(View.GONE);
        tvLoading.setVisibility(View.GONE);
    }
}
