// Stand-in for the old Weibo SDK's SsoHandler: asks the Weibo app to sign in (activity for result)
// and hands its answer, given back through authorizeCallBack, to the listener once.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * Unlike the real SsoHandler, which falls back to web sign-in when no Weibo app is installed,
     * this only starts the implicit Intent, which throws ActivityNotFoundException when nothing
     * handles it.
     */
    public void authorize(WbAuthListener listener) {
        mListener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        mActivity.startActivityForResult(new Intent(WbSdk.ACTION_SSO)
                .putExtra(WbSdk.EXTRA_APP_KEY, info.getAppKey())
                .putExtra(WbSdk.EXTRA_REDIRECT_URL, info.getRedirectUrl())
                .putExtra(WbSdk.EXTRA_SCOPE, info.getScope()), WbSdk.REQUEST_SSO);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WbAuthListener listener = mListener;
        if (requestCode != WbSdk.REQUEST_SSO || listener == null) return;
        mListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
        } else if (data.hasExtra(WbSdk.EXTRA_ERROR)) {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra(WbSdk.EXTRA_ERROR)));
        } else {
            Object expiresIn = data.getExtras().get(WbSdk.EXTRA_EXPIRES_IN);
            long seconds = expiresIn == null ? 0 : Long.parseLong(String.valueOf(expiresIn));
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra(WbSdk.EXTRA_UID),
                    data.getStringExtra(WbSdk.EXTRA_ACCESS_TOKEN), System.currentTimeMillis() + seconds * 1000));
        }
    }
}
