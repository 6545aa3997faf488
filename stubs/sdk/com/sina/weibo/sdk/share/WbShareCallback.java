// Stand-in for the old Weibo SDK's WbShareCallback: receives the share answer.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
