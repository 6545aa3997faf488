package com.mirevio.yunyanwisdom;

import android.app.Activity;
import android.app.Application;

import com.mirevio.yunyanwisdom.bean.UserBean;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class YunYanWisdomApplication extends Application {

    private static YunYanWisdomApplication sInstance;

    /** 当前登录用户，未登录为 null */
    public UserBean.InfoBean mUserInfoBean;
    public String mToken;

    /** 打开中的页面（BaseActivity 在 onCreate/onDestroy 里登记） */
    private final List<Activity> mActivities = new ArrayList<>();

    public static YunYanWisdomApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // 向微信注册 app id，微信才会响应登录请求
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 最近打开的 MainActivity，没有则为 null
     */
    public MainActivity getMainActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i) instanceof MainActivity) {
                return (MainActivity) mActivities.get(i);
            }
        }
        return null;
    }
}
