/*
 * Settings screen that shows and clears the image cache, dials the number shown on screen, and
 * opens feedback, about and logout. Logout is hidden when the application holds no user info.
 * Clearing the cache shows a brief image notice that closes itself.
 */
package com.mirevio.yunyanwisdom;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.utils.DisplayUtils;
import com.mirevio.yunyanwisdom.utils.GlideCacheUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.RouteActUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCache;
    private TextView mLoginOut;
    private Dialog mDialog;
    private TextView mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        backActivity();
        setTitleName("系统设置");
        mCache = findViewById(R.id.tv_cache);
        mLoginOut = findViewById(R.id.tv_login_out);
        mPhone = findViewById(R.id.tv_phone);
        // With no user info loaded there is no session to end, so the logout entry is hidden.
        if (YunYanWisdomApplication.getInstance().mUserInfoBean == null) {
            mLoginOut.setVisibility(View.GONE);
        }
        mLoginOut.setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);

        // Cache size text comes from GlideCacheUtils and is refreshed again after clearing.
        mCache.setText(GlideCacheUtils.getInstance().getCacheSize(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phone:
                // ACTION_DIAL opens the dialer with the number filled in from the trimmed tv_phone
                // text. It does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone.getText().toString().trim()));
                startActivity(intent);
                break;
            case R.id.tv_feedback://意见反馈
                // Feedback opens only when LoginUtils.isLogin returns true.
                if (LoginUtils.isLogin(this)) {
                    RouteActUtils.toFeedbackActivity(this);
                }
                break;
            case R.id.tv_about://关于我们
                RouteActUtils.toAboutActivity(this);
                break;
            case R.id.tv_clear://清除缓存
                // Clears the cache, shows the notice, then re-reads the size so the label reflects
                // the cleared state.
                GlideCacheUtils.getInstance().clearImageAllCache(this);
                showClearDialog();
                mCache.setText(GlideCacheUtils.getInstance().getCacheSize(this));
                break;
            case R.id.tv_login_out://退出登录
                LoginUtils.loginOut(this, null);
                break;
        }
    }

    /**
     * The dialog is built once, cannot be cancelled by the user, and is dismissed by a timer
     * thread. The isShowing guard keeps repeated taps from starting extra timers while it is
     * visible.
     */
    private void showClearDialog() {
        if (mDialog == null) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.system_setup_clean_meg);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mDialog = builder.setView(imageView).create();
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = -DisplayUtils.dip2px(this, 74);
                window.setAttributes(lp);
            }
            mDialog.setCancelable(false);
        }

        if (mDialog.isShowing()) {
            return;
        }

        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Keeps the notice up for 1500 ms before dismissing it.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mDialog.dismiss();
            }
        }).start();
    }
}
