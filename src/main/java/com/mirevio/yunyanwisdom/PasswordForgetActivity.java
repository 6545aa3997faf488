/*
 * Sends a verification code to a phone number, runs a 60-second resend countdown, then checks the
 * entered code and routes on according to the "flag" extra. Requesting a code stores the phone in
 * mPhone, and verification reuses that stored number. A java.util.Timer thread posts an empty
 * message every second to mHandler, which updates mTextCode on the handler's thread. The label
 * text also acts as the gate for requesting a new code. mFlag is sent to the server as mFlag + 1
 * in both requests.
 */
package com.mirevio.yunyanwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.NetworkUtils;
import com.mirevio.yunyanwisdom.utils.PhoneUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PasswordForgetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "flag" extra. The values 0, 1 and 2 pick the title and the screen reached
     * after a successful check, and -1 means the extra was absent.
     */
    private int mFlag;
    private EditText mEditPhone;
    private EditText mEditCode;
    private TextView mButton;
    private TextView mTextCode;
    /**
     * Set when a code is requested, so the verify request uses this number and not the current
     * text of the phone field.
     */
    private String mPhone;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds still to show. It counts down once per timer tick and is reset to 60 by
     * cancelTimerTask.
     */
    private int mTime = 60;
    // Updates the resend countdown on each timer tick and resets it when it reaches zero
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The first tick fires at once and shows 60, so ticks show 60 down to 1 and the 61st
            // tick, about 60 s later, restores the label and stops the timer.
            if (mTime == 0) {
                mTextCode.setText("获取验证码");
                cancelTimerTask();
            } else {
                mTextCode.setText(MessageFormat.format("{0}秒后重新获取", mTime));
                mTime--;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no flag extra, onCreate returns before setContentView, so no views are found and no
        // listeners are attached.
        mFlag = getIntent().getIntExtra("flag", -1);
        if (mFlag == -1) {
            return;
        }
        setContentView(R.layout.activity_password_forget_layout);
        mButton = findViewById(R.id.tv_button);
        mTextCode = findViewById(R.id.tv_code);
        mEditPhone = findViewById(R.id.et_phone);
        mEditCode = findViewById(R.id.et_code);
        backActivity();
        if (mFlag == 0) {
            // A missing isRegister extra counts as 0, the registration wording. Any other value
            // keeps flag 0 routing but uses binding wording.
            if (getIntent().getIntExtra("isRegister", 0) == 0) {
                setTitleName("手机注册");
            } else {
                setTitleName("绑定手机号");
                mButton.setText("绑定");
            }
        } else if (mFlag == 1) {
            setTitleName("忘记密码");
        } else if (mFlag == 2) {
            setTitleName("绑定手机号");
            mButton.setText("绑定");
        }
        mButton.setOnClickListener(this);
        mTextCode.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_button: {
                String code = mEditCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(this, "请输验证码");
                    return;
                }
                // mPhone is still empty when no code request has been made on this screen.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToast(this, "请先获取验证码");
                    return;
                }
                if (NetworkUtils.isNetAvailable(this)) {
                    LoadingDialog.showLoadingDialog(this);
                    // The same mFlag + 1 value is sent here and with the code request, so both
                    // calls name the same purpose.
                    Map<String, String> params = HttpHelper.getVerifyVerifyCodeParams(mPhone, code, mFlag + 1);
                    HttpUtils.getInstance().toPOSTAsy(HttpHelper.VERIFY_VERIFYCODE, params, this, new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            // A failed request only closes the loading dialog, with no message to
                            // the user.
                            e.printStackTrace();
                            LoadingDialog.dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(String response) {
                            LoadingDialog.dismissLoadingDialog();
                            Log.v("PasswordForgetActivity", response);
                            ErrorBean bean = GsonUtils.fromJson(response, ErrorBean.class);
                            if (bean != null) {
                                if (bean.error_code == 200) {
                                    if (mFlag == 0) {
                                        Intent intent = getIntent();
                                        // With an access_token extra, the launching intent is
                                        // reused, so its token and other extras reach
                                        // PasswordResetActivity. There they select the third-party
                                        // login request.
                                        if (!TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
                                            intent.putExtra("flag", 0);
                                            intent.putExtra("phone", mPhone);
                                            intent.putExtra("code", code);
                                            intent.setClass(PasswordForgetActivity.this, PasswordResetActivity.class);
                                            startActivity(intent);
                                        } else {
                                            RouteActUtils.toPasswordSettingActivity(PasswordForgetActivity.this, mPhone, code);
                                        }
                                        finish();

                                    } else if (mFlag == 1) {
                                        RouteActUtils.toPasswordResetActivity(PasswordForgetActivity.this, mPhone, code);
                                        finish();
                                    } else if (mFlag == 2) {
                                        // An empty msg or the literal "success" gets a generic
                                        // toast. Either way the screen closes without opening
                                        // another one.
                                        if (TextUtils.isEmpty(bean.msg) || TextUtils.equals("success", bean.msg)) {
                                            ToastUtils.showToast(PasswordForgetActivity.this, "验证成功");
                                        } else {
                                            ToastUtils.showToast(PasswordForgetActivity.this, bean.msg);
                                        }
                                        finish();
                                    }
                                } else {
                                    // A non-200 result with an empty msg shows nothing.
                                    if (!TextUtils.isEmpty(bean.msg)) {
                                        ToastUtils.showToast(PasswordForgetActivity.this, bean.msg);
                                    }
                                }
                            } else {
                                ToastUtils.showToast(PasswordForgetActivity.this, R.string.operation_failed);
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(this, R.string.network_anomaly);
                }
                break;
            }
            case R.id.tv_code: {
                // New requests are allowed only while the label shows its initial text, which the
                // handler restores once the countdown ends.
                if (!mTextCode.getText().equals("获取验证码")) {
                    return;
                }
                mPhone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToast(this, "请输入手机号");
                    return;
                }
                if (!PhoneUtils.isMobilePhone(mPhone)) {
                    ToastUtils.showToast(this, "请输入正确的手机号");
                    return;
                }
                if (NetworkUtils.isNetAvailable(this)) {
                    LoadingDialog.showLoadingDialog(this);
                    Map<String, String> params = HttpHelper.getVerifyIndexParams(mPhone, mFlag + 1);
                    HttpUtils.getInstance().toPOSTAsy(HttpHelper.VERIFY_INDEX, params, this, new HttpUtils.ResultCallback() {
                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            LoadingDialog.dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(String response) {
                            LoadingDialog.dismissLoadingDialog();
                            Log.v("PasswordForgetActivity", response);
                            ErrorBean bean = GsonUtils.fromJson(response, ErrorBean.class);
                            if (bean != null) {
                                // The server message is shown whatever the result code. The
                                // countdown starts only on 200.
                                if (!TextUtils.isEmpty(bean.msg)) {
                                    ToastUtils.showToast(PasswordForgetActivity.this, bean.msg);
                                }
                                if (bean.error_code == 200) {
                                    startTimerTask();
                                }
                            } else {
                                ToastUtils.showToast(PasswordForgetActivity.this, R.string.operation_failed);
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

    private void startTimerTask() {
        // Cancelling first means a repeated start never leaves two timers ticking, and it also
        // resets mTime to 60.
        cancelTimerTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        };
        // Delay 0 with a 1000 ms period gives the immediate first tick that shows 60.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * It is safe to call when no timer exists. Removing queued messages stops a tick already
     * posted from changing the label after the reset.
     */
    private void cancelTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTime = 60;
        mTimer = null;
        mTimerTask = null;
        mHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no more messages reach the handler once the activity is destroyed.
        cancelTimerTask();
    }
}
