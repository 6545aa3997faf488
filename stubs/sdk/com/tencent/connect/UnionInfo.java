// Stand-in for the QQ SDK's UnionInfo: the real one asks QQ's server; with no network here it
// answers on the main thread with a unionid made from the openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Collections;

public class UnionInfo {
    private final QQToken mToken;

    public UnionInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUnionId(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mToken != null && mToken.isSessionValid()) {
                    listener.onComplete(new JSONObject(Collections.singletonMap("unionid",
                            Tencent.UNIONID_PREFIX + mToken.getOpenId())));
                } else {
                    listener.onError(new UiError(-1, "session invalid", null));
                }
            }
        });
    }
}
