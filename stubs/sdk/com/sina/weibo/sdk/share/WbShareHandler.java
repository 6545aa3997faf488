// Stand-in for the old Weibo SDK's WbShareHandler: sends the message to the Weibo app
// (startActivity); the app answers by starting the caller again, whose onNewIntent hands the
// Intent to doResultIntent. setProgressColor is looks only.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity mActivity;
    private boolean mPending;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public void registerApp() {
        // the stand-in Weibo app needs no registration; the app key goes with each share
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        WebpageObject object = message.mediaObject;
        mPending = true;
        mActivity.startActivity(new Intent(WbSdk.ACTION_SHARE)
                .putExtra(WbSdk.EXTRA_APP_KEY, WbSdk.getAuthInfo().getAppKey())
                .putExtra(WbSdk.EXTRA_CALLER, mActivity.getComponentName())
                .putExtra(WbSdk.EXTRA_IDENTIFY, object.identify)
                .putExtra(WbSdk.EXTRA_TITLE, object.title)
                .putExtra(WbSdk.EXTRA_DESCRIPTION, object.description)
                .putExtra(WbSdk.EXTRA_ACTION_URL, object.actionUrl)
                .putExtra(WbSdk.EXTRA_THUMB, object.getThumbImage()));
    }

    /** Intents without EXTRA_RESULT_CODE are not answers and are left alone. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (!mPending || intent == null || !intent.hasExtra(WbSdk.EXTRA_RESULT_CODE)) return;
        mPending = false;
        if (intent.getIntExtra(WbSdk.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED) != Activity.RESULT_OK) {
            callback.onWbShareCancel();
        } else if (intent.hasExtra(WbSdk.EXTRA_ERROR)) {
            callback.onWbShareFail();
        } else {
            callback.onWbShareSuccess();
        }
    }
}
