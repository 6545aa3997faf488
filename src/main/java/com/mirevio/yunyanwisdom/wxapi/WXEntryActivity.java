package com.mirevio.yunyanwisdom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.fragment.ShareFragment;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.ShareUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：登录成功后把 code 交给 LoginUtils.getWeChatToken；分享成功后上报 ShareFragment 记下的条目
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent the SDK does not recognise calls neither onReq nor onResp.
        if (!WXAPIFactory.createWXAPI(this, APP_ID, false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginUtils.getWeChatToken(this, APP_ID, APP_SECRET, ((SendAuth.Resp) baseResp).code);
        } else {
            if (baseResp instanceof SendMessageToWX.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.showToast(this, R.string.share_success);
                ShareUtils.shareSuccess(ShareFragment.id, ShareFragment.type);
            }
            // 分享结束、取消或失败：关掉 LoginActivity 或 ShareFragment 打开的加载框
            LoadingDialog.dismissLoadingDialog();
        }
        finish();
    }
}
