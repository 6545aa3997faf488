/*
 * Login screen offering sign-in by username and password, QQ, WeChat or Weibo. Buttons are routed
 * through onClick. The QQ and Weibo paths end in LoginUtils.verification with the token and id
 * that the SDK returned. onActivityResult forwards results to the QQ listener and to the Weibo
 * SsoHandler so their callbacks can fire. A loading dialog is shown when a third-party flow starts
 * and is dismissed in onResume once the user is back. The screen registers on the default EventBus
 * for its lifetime and closes itself when the integer 888 is posted.
 */
package com.mirevio.yunyanwisdom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.utils.BaseIUiListener;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input fields read only when the password login button is pressed.
     */
    private EditText mUserName;
    private EditText mUserPwd;
    /**
     * QQ登录对象
     */
    private Tencent mTencent;
    /**
     * 微博登录的授权对象
     */
    private SsoHandler mSsoHandler;
    /**
     * 微博登录成功后返回的Token信息
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * QQ登录结果
     */
    private IUiListener loginListener = new BaseIUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            // This must run before the verification call below, because that call reads
            // getAccessToken and getOpenId back from mTencent.
            LoginUtils.initOpenidAndToken(mTencent, values);
            //拿token、openid去后台验证，去登录或者注册
            LoginUtils.verification(LoginActivity.this, mTencent.getAccessToken(), "163",
                    mTencent.getOpenId(), mTencent.getOpenId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Lollipop and later, the layout extends under transparent status and navigation bars;
        // on KitKat only the status bar can be made translucent, and older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                    .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        mUserName = findViewById(R.id.et_user_name);
        mUserPwd = findViewById(R.id.et_user_pwd);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_button).setOnClickListener(this);
        findViewById(R.id.im_qq).setOnClickListener(this);
        findViewById(R.id.im_wx).setOnClickListener(this);
        findViewById(R.id.im_wb).setOnClickListener(this);
        // This registration pairs with unregister in onDestroy; without it, messageEventBus would
        // never receive the close signal.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the dialog shown by a third-party login button so it does not stay on screen
        // after returning from the other app.
        LoadingDialog.dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                //忘记密码
                RouteActUtils.toForgetPasswordActivity(this);
                break;
            case R.id.tv_register:
                //注册
                RouteActUtils.toRegisterActivity(this);
                break;
            case R.id.tv_button:
                //密码登录
                String userName = mUserName.getText().toString();
                String userPwd = mUserPwd.getText().toString();
                // Both checks stop before any request; whitespace-only input still passes, since
                // TextUtils.isEmpty only tests for null or length zero.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showToast(this, "请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(userPwd)) {
                    ToastUtils.showToast(this, "请输入密码");
                    return;
                }
                LoginUtils.loginToPassword(this, userName, userPwd);
                break;
            case R.id.im_qq:
                //QQ登录
                LoadingDialog.showLoadingDialog(this);
                // The returned Tencent instance is kept because onActivityResult, loginListener
                // and getUnionId all read from it.
                mTencent = LoginUtils.loginToQQ(this, loginListener);
                break;
            case R.id.im_wx:
                //微信登录
                LoadingDialog.showLoadingDialog(this);
                LoginUtils.loginToWeChat(this);
                break;
            case R.id.im_wb:
                //微博登录
                LoadingDialog.showLoadingDialog(this);
                // The handler is kept so onActivityResult can pass it the authorization result.
                mSsoHandler = LoginUtils.loginToWeiBo(this, new SelfWbAuthListener());
                break;
        }
    }

    /**
     * Asks the QQ SDK for the session's unionid and verifies with it in the id slot where the
     * other paths pass the openid; the openid still goes as the last argument. Without a valid
     * session, only a toast is shown. Error, missing-response and missing-key cases all dismiss
     * the dialog, while cancel only shows a toast.
     */
    public void getUnionId(final Activity activity, final Tencent tencent) {
        if (tencent != null && tencent.isSessionValid()) {
            LoadingDialog.showLoadingDialog(activity);
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    LoadingDialog.dismissLoadingDialog();
                    ToastUtils.showToast(activity, "获取UnionId失败");
                }

                @Override
                public void onComplete(Object response) {
                    if (null != response) {
                        JSONObject jsonObject = (JSONObject) response;
                        try {
                            // JSONObject.getString throws when the key is absent, so a response
                            // without unionid ends in the catch branch below.
                            String unionId = jsonObject.getString("unionid");
                            LoginUtils.verification(activity, tencent.getAccessToken(), "163", unionId,
                                    tencent.getOpenId());
                        } catch (Exception e) {
                            ToastUtils.showToast(activity, "没有UnionId");
                            LoadingDialog.dismissLoadingDialog();
                        }
                    } else {
                        LoadingDialog.dismissLoadingDialog();
                        ToastUtils.showToast(activity, "没有UnionId");
                    }
                }

                @Override
                public void onCancel() {
                    ToastUtils.showToast(activity, "取消获取UnionId");
                }
            };
            UnionInfo unionInfo = new UnionInfo(activity, tencent.getQQToken());
            unionInfo.getUnionId(listener);
        } else {
            ToastUtils.showToast(activity, "请先登录再获取UnionId");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result goes to the QQ handler; the 10100 check and the null check on mSsoHandler
        // decide whether the other two handlers are also called.
        if (resultCode == RESULT_OK)
            Tencent.handleResultData(data, loginListener);
        if (requestCode == 10100) {
            mTencent.handleLoginData(data, loginListener);
        }
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Every Integer posted on the default bus arrives here on the main thread; only 888 closes the
     * screen, and other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(Integer integer) {
        if (integer.intValue() == 888) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 微博  认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token
                        AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                        ToastUtils.showToast(LoginActivity.this, "授权成功");
                        //拿token、uid去后台验证，去登录或者注册
                        LoginUtils.verification(LoginActivity.this, mAccessToken.getToken(), "162",
                                mAccessToken.getUid(), mAccessToken.getUid());
                    }
                }
            });
        }

        @Override
        public void cancel() {
            ToastUtils.showToast(LoginActivity.this, "取消授权");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            ToastUtils.showToast(LoginActivity.this, "授权失败");
        }
    }
}
