// Stand-in for the old Weibo SDK's WbSdk: keeps the app's AuthInfo, and holds the names of what
// the Weibo app is asked for and of the extras of its answer.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    // Sign-in: an activity for result; the answer is its result Intent (RESULT_OK / RESULT_CANCELED).
    public static final String ACTION_SSO = "com.sina.weibo.standin.SSO";
    public static final int REQUEST_SSO = 32973;
    // Share: a plain startActivity; the answer starts EXTRA_CALLER again (onNewIntent) with EXTRA_RESULT_CODE.
    public static final String ACTION_SHARE = "com.sina.weibo.standin.SHARE";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_REDIRECT_URL = "redirect_url";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_CALLER = "caller";
    public static final String EXTRA_IDENTIFY = "identify";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_ACTION_URL = "action_url";
    public static final String EXTRA_THUMB = "thumb";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_RESULT_CODE = "result_code";

    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
