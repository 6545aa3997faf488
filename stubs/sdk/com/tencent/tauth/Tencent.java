// Stand-in for the QQ SDK's Tencent class: login and share ask the QQ app (an activity for result
// with an implicit Intent); its answer comes back through handleLoginData / handleResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    // What the QQ app is asked for, and the extras of its answer (result Intent).
    public static final String ACTION_LOGIN = "com.tencent.standin.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.standin.SHARE";
    public static final int REQUEST_LOGIN = 10100;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_OPENID = "openid";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error";
    /** UnionInfo answers "union-" + openid. */
    public static final String UNIONID_PREFIX = "union-";

    /** Request whose answer is awaited (0: none); taken by the first handler, so it is delivered once. */
    private static int sPending;

    private final String mAppId;
    private final QQToken mToken = new QQToken();

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        sPending = REQUEST_LOGIN;
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra(EXTRA_APP_ID, mAppId)
                .putExtra(EXTRA_SCOPE, scope), REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sPending = REQUEST_QQ_SHARE;
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtras(params)
                .putExtra(EXTRA_APP_ID, mAppId), REQUEST_QQ_SHARE);
    }

    public static boolean handleLoginData(Intent data, IUiListener listener) {
        return sPending == REQUEST_LOGIN && handleResultData(data, listener);
    }

    /** No answer (null) or a login answer without token is a cancel; an "error" extra is a failure. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        int request = sPending;
        if (request == 0) return false;
        sPending = 0;
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        if (data == null || (request == REQUEST_LOGIN && !data.hasExtra(EXTRA_ACCESS_TOKEN)
                && !data.hasExtra(EXTRA_ERROR))) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR)) {
            listener.onError(new UiError(-1, data.getStringExtra(EXTRA_ERROR), null));
        } else {
            if (request == REQUEST_LOGIN) {
                for (String key : new String[]{EXTRA_OPENID, EXTRA_ACCESS_TOKEN, EXTRA_EXPIRES_IN}) {
                    Object value = data.getExtras().get(key);
                    if (value != null) values.put(key, String.valueOf(value));
                }
            }
            listener.onComplete(new JSONObject(values));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
