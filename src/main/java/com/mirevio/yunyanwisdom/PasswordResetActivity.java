/*
 * Asks for a new password twice and submits it, together with the phone and code from the
 * launching intent. If the intent holds an access_token, the request goes to the third-party login
 * endpoint. Otherwise flag 0 goes to phone registration and any other flag goes to the
 * forgot-password endpoint. The response is read as a UserBean. A token in it is posted on the
 * default EventBus and leads to MainActivity. Without a token, error_code 200 shows a success
 * toast and either returns to MainActivity (flag 0) or closes the screen.
 */
package com.mirevio.yunyanwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mirevio.yunyanwisdom.bean.UserBean;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
    private int mFlag;
    private EditText mPwd;
    private EditText mRePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFlag = getIntent().getIntExtra("flag", -1);
        // A missing flag stops onCreate before the layout is set, leaving no views or listeners.
        if (mFlag == -1) {
            return;
        }
        setContentView(R.layout.activity_password_reset_layout);
        backActivity();
        // Only flags 0 and 1 set a title, so any other value keeps whatever title the layout
        // gives.
        if (mFlag == 0) {
            setTitleName("设置密码");
        } else if (mFlag == 1) {
            setTitleName("重置密码");
        }
        mPwd = findViewById(R.id.et_pwd);
        mRePwd = findViewById(R.id.et_re_pwd);
        findViewById(R.id.tv_button).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_button:
                String pwd = mPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(this, "请输入密码");
                    return;
                }
                String rePwd = mRePwd.getText().toString();
                if (TextUtils.isEmpty(rePwd)) {
                    ToastUtils.showToast(this, "请输入确认密码");
                    return;
                }
                // The two entries must match exactly. Both were already checked to be non-empty.
                if (!TextUtils.equals(pwd, rePwd)) {
                    ToastUtils.showToast(this, "请保持输入密码一致");
                    return;
                }
                Intent intent = getIntent();
                // Phone and code are the extras that PasswordForgetActivity put in after a
                // successful check.
                String phone = intent.getStringExtra("phone");
                String code = intent.getStringExtra("code");
                if (NetworkUtils.isNetAvailable(this)) {
                    LoadingDialog.showLoadingDialog(this);
                    String url;
                    Map<String, String> params;
                    String token = intent.getStringExtra("access_token");
                    // The token takes priority over the flag, so a flag 0 intent that carries a
                    // token still goes to the third-party login request.
                    if (!TextUtils.isEmpty(token)) {
                        url = HttpHelper.THREELOGIN_INDEX;
                        params = HttpHelper.getOtherLoginParams(phone, code, pwd,
                                token, intent.getStringExtra("login_type"),
                                intent.getStringExtra("unionid"), intent.getStringExtra("openid"));
                    } else if (mFlag == 0) {
                        url = HttpHelper.PHONE_REG;
                        // Both endpoints use the same parameter builder. The last argument, 0 for
                        // registration and 1 for reset, is the only difference.
                        params = HttpHelper.getPhoneRegParams(phone, code, pwd, 0);
                    } else {
                        url = HttpHelper.PHONE_FORGET;
                        params = HttpHelper.getPhoneRegParams(phone, code, pwd, 1);
                    }
                    HttpUtils.getInstance().toPOSTAsy(url, params, this, new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            LoadingDialog.dismissLoadingDialog();
                            // Unlike the code screen, a failed request here also shows the network
                            // error toast.
                            ToastUtils.showToast(PasswordResetActivity.this, R.string.network_anomaly);
                        }

                        @Override
                        public void onResponse(String response) {
                            LoadingDialog.dismissLoadingDialog();
                            Log.v("PasswordResetActivity", response);
                            UserBean bean = GsonUtils.fromJson(response, UserBean.class);
                            if (bean != null) {
                                // The token is checked before error_code, so any response carrying
                                // a token is treated as logged in.
                                if (!TextUtils.isEmpty(bean.token)) {
                                    EventBus.getDefault().post(bean);
                                    Intent intent = new Intent(PasswordResetActivity.this, MainActivity.class);
                                    // CLEAR_TOP with SINGLE_TOP finishes the activities above an
                                    // existing MainActivity, including this one, and passes the
                                    // intent to that instance instead of creating a new one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } else if (bean.error_code == 200) {
                                    ToastUtils.showToast(PasswordResetActivity.this, "操作成功");
                                    if (mFlag == 0) {
                                        Intent intent = new Intent(PasswordResetActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    } else {
                                        finish();
                                    }
                                } else {
                                    ToastUtils.showToast(PasswordResetActivity.this, bean.msg);
                                }
                            } else {
                                ToastUtils.showToast(PasswordResetActivity.this, R.string.operation_failed);
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(this, R.string.network_anomaly);
                }
                break;
        }
    }
}
