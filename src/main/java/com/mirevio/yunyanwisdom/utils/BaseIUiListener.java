package com.mirevio.yunyanwisdom.utils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 登录/分享回调：onComplete 的 JSONObject 结果交给 doComplete
 */
public abstract class BaseIUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        if (response instanceof JSONObject) {
            doComplete((JSONObject) response);
        }
    }

    protected abstract void doComplete(JSONObject values);

    @Override
    public void onError(UiError uiError) {
    }

    @Override
    public void onCancel() {
    }
}
