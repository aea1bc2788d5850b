/*
 * Account details screen: it shows the stored phone number with the middle masked, the real-name
 * verification state, and buttons to log out or change the password. Logout shows a progress
 * dialog, registers this activity as LoginSingleton's listener and sends the logout request;
 * onLogoutSuccess or onFailure then dismisses the dialog. The caller gets ACCOUNT_LOGOUT or
 * RESULT_OK after a logout and MODITY_PWD_OK after a password change, and in each of these cases
 * the screen closes.
 */
package cn.com.evsaria.yun.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsaria.yun.BaseActivity;
import cn.com.evsaria.yun.R;
import cn.com.evsaria.yun.entity.LoginRespData;
import cn.com.evsaria.yun.util.MetaDataConstant;
import cn.com.evsaria.yun.util.SharedKit;

public class AccountDetailActivity extends BaseActivity implements LoginSingleton.OnLoginStatusListener {
    private TextView tvLocation;
    private TextView tvBack;
    private TextView tvPhone;
    private TextView tvModifyPwd;
    private TextView tvAuthenticate;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        initView();
    }

    private void initView() {
        tvLocation=(TextView)findViewById(R.id.tv_location);
        tvLocation.setText("帐号信息");
        tvBack=(TextView)findViewById(R.id.tv_back);
        tvBack.setVisibility(View.VISIBLE);
        tvPhone=(TextView)findViewById(R.id.tv_account_phone);
        tvModifyPwd=(TextView)findViewById(R.id.tv_account_modifypwd);

        tvAuthenticate=(TextView)findViewById(R.id.tv_authenticate);

        // Read once when the views are set up, so the label does not change while this screen
        // stays open.
        if(SharedKit.isLZVerifyFlag(this)) {
            tvAuthenticate.setText("已认证");
        }else{
            tvAuthenticate.setText("未认证");
        }

        btnLogout=(Button)findViewById(R.id.btn_logout);

        tvBack.setOnClickListener(listener);
        btnLogout.setOnClickListener(listener);
        tvModifyPwd.setOnClickListener(listener);

        showPhone();
    }

    private void showPhone() {

        //获取用户手机号码
        String phone = SharedKit.getUserPhone(this);
        // Keeps the first three and last three characters around six asterisks, e.g. "13800001234"
        // becomes "138******234". Precondition: the stored phone is non-null and at least three
        // characters long, or substring throws.
        String phoneReplace = phone.substring(0, 3) + "******" + phone.substring(phone.length() - 3);
        tvPhone.setText(phoneReplace);
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back text, the logout button and the modify-password text,
            // dispatching on the clicked view's id.
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_logout:
                    logout();
                    break;
                case R.id.tv_account_modifypwd:
                    Intent intent = new Intent(AccountDetailActivity.this, ModifyPwdActivity.class);
                    // The request code is matched in onActivityResult, where MODITY_PWD_OK from
                    // ModifyPwdActivity means the password changed.
                    startActivityForResult(intent, MetaDataConstant.MODITY_PWD_CODE);
                    break;
            }
        }
    };


    protected void exit() {
        // Reads the login state after the logout response, so the result reflects whether the
        // logout actually cleared it.
        if (!SharedKit.isLogin(this)) {
            // ACCOUNT_LOGOUT tells the caller the user is no longer logged in; RESULT_OK otherwise.
            setResult(MetaDataConstant.ACCOUNT_LOGOUT);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Created in logout and dismissed in the two LoginSingleton callbacks, which rely on logout
     * having run first so the dialog exists.
     */
    ProgressDialog mProgressDialog = null;
    protected void logout() {
        mProgressDialog = ProgressDialog.show(this, null, "正在退出...");
        LoginSingleton instance = LoginSingleton.getInstance(this);
        // The listener is set before the request is sent so that the response is delivered to this
        // activity.
        instance.setOnLoginStatusListener(this);
        instance.logout(SharedKit.getUUID(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A changed password closes this screen too and passes MODITY_PWD_OK on to the caller.
        if (requestCode == MetaDataConstant.MODITY_PWD_CODE && resultCode == MetaDataConstant.MODITY_PWD_OK) {
            resultModityOk();
        }
    }

    private void resultModityOk() {
        setResult(MetaDataConstant.MODITY_PWD_OK);
        finish();
    }

    @Override
    public void onLoginSuccess(LoginRespData resp) {

    }

    @Override
    public void onLogoutSuccess(String resp) {
        mProgressDialog.dismiss();
        Toast.makeText(AccountDetailActivity.this, "您已成功退出当前帐号", Toast.LENGTH_SHORT).show();
        exit();
    }

    @Override
    public void onFailure(String errMsg, Throwable throwable) {
        // On failure the screen stays open and no result is set, so the user can try again.
        mProgressDialog.dismiss();
        Toast.makeText(AccountDetailActivity.this, errMsg, Toast.LENGTH_SHORT).show();
    }
}
