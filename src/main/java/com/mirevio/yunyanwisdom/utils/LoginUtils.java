/*
 * Runs the app's sign-in and sign-out flows against the backend and the third-party SDKs. The
 * password, token and verification paths end by posting a parsed UserBean on the EventBus, and
 * logout clears the session held on the application singleton and in shared preferences. WeChat
 * login is a chain of calls: loginToWeChat only sends the auth request, and the resulting code is
 * passed to getWeChatToken. That method fetches a token, then the profile, then calls
 * verification, which on a reply either posts the user or opens the bind-phone screen. Every
 * network call checks connectivity first, and all but loginToToken dismiss the shared loading
 * dialog on a reply or an error, while isLogin gates features on whether a user is held in memory.
 */
package com.mirevio.yunyanwisdom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.YunYanWisdomApplication;
import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.bean.UserBean;
import com.mirevio.yunyanwisdom.bean.WeChatTokenInfo;
import com.mirevio.yunyanwisdom.bean.WeChatUserInfo;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginUtils {

    /**
     * Base URL for the WeChat OAuth requests, taken from a system property when one is set and
     * otherwise the default; the paths appended below assume it ends with a slash.
     */
    private static final String WECHAT_BASE = System.getProperty("yunyan.wechat.base", "https://api.weixin.qq.com/");

    /**
     * 账号登录
     *
     * @param activity
     * @param phone
     * @param password
     */
    public static void loginToPassword(final Activity activity, String phone, String password) {
        // The loading dialog shown below is dismissed in both callbacks, whether the request fails
        // or a reply arrives.
        if (NetworkUtils.isNetAvailable(activity)) {
            LoadingDialog.showLoadingDialog(activity);
            Map<String,String> params = HttpHelper.getPhoneLoginParams(phone,password);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.PHONE_LOGIN, params, activity, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismissLoadingDialog();
                    // A non-empty msg is treated as a refusal and is only shown as a toast. An
                    // empty msg closes this screen and posts the bean so subscribers switch to the
                    // signed-in user. If parsing yields null, nothing happens at all.
                    UserBean bean = GsonUtils.fromJson(response, UserBean.class);
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.msg)) {
                            ToastUtils.showToast(activity, bean.msg);
                        } else {
                            activity.finish();
                            EventBus.getDefault().post(bean);
                        }
                    }
                }
            });
        } else {
            ToastUtils.showToast(activity, R.string.network_anomaly);
        }
    }

    /**
     * token登录
     *
     * @param activity
     */
    public static void loginToToken(final Activity activity) {
        if (NetworkUtils.isNetAvailable(activity)) {
            // With no saved token the method returns silently: no request is sent and no UserBean
            // is posted.
            String token = SharedPreferencesUtils.getInstance().getToken();
            if (TextUtils.isEmpty(token)) return;
            Map<String, String> params = HttpHelper.getTokenLoginParams(token);
            // No loading dialog is shown for this request, so neither callback dismisses one and a
            // failure is only logged.
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.AUTO_INDEX, params, activity, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    UserBean bean = GsonUtils.fromJson(response, UserBean.class);
                    if (bean != null) {
                        // Kept here as the mine tab keeps it, so a mine tab built later shows the
                        // user; then posted whatever the response holds, with no msg check.
                        if (bean.info != null || bean.token != null) {
                            YunYanWisdomApplication.getInstance().mUserInfoBean = bean.info;
                            YunYanWisdomApplication.getInstance().mToken = bean.token;
                        }
                        EventBus.getDefault().post(bean);
                    }
                }
            });
        }
    }

    /**
     * QQ登录
     *
     * @param activity
     */
    public static Tencent loginToQQ(Activity activity, IUiListener listener) {
        // A new Tencent instance is created with the application context on each call and
        // returned, so the caller can later hand it to initOpenidAndToken along with the JSON the
        // listener receives.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", YunYanWisdomApplication.getInstance());
        tencent.login(activity, "all", listener);
        return tencent;
    }

    /**
     * 微信登录
     */
    public static void loginToWeChat(Context context) {
        // Only the auth request is sent here; the authorization code comes back through the WeChat
        // SDK's response handling, and that code must then be passed to getWeChatToken to
        // continue.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what allows the later sns/userinfo call, and state is
        // echoed back with the response so it can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_zhyy";
        api.sendReq(req);
    }

    /**
     * 微博登录
     *
     * @param activity
     */
    public static SsoHandler loginToWeiBo(Activity activity, WbAuthListener wbAuthListener) {
        // The SDK is installed on every call before authorizing. The SsoHandler is returned
        // because the calling activity has to forward its activity results to it for authorization
        // to complete.
        WbSdk.install(activity,new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        SsoHandler ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(wbAuthListener);
        return ssoHandler;
    }

    /**
     * 解析openID和Token
     *
     * @param json
     */
    public static void initOpenidAndToken(Tencent tencent, JSONObject json) {
        try {
            // getString throws on a missing key, which lands in the catch and leaves the Tencent
            // instance unchanged; the emptiness test below then covers keys that are present with
            // empty values.
            String accessToken = json.getString("access_token");
            String expiresIn = json.getString("expires_in");
            String openId = json.getString("openid");
            //判断accessToken、expiresIn、openId均有值，代表授权成功。
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(accessToken, expiresIn);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
            // Failures are only logged; the caller is not told whether the credentials were
            // stored.
            e.printStackTrace();
        }
    }

    /**
     * 获取微信登录凭证
     *
     * @param activity
     * @param appId
     * @param appSecret
     * @param code
     */
    public static void getWeChatToken(final Activity activity, String appId, String appSecret, String code) {
        if (NetworkUtils.isNetAvailable(activity)) {
            // appId, appSecret and code are concatenated without URL encoding, so they must
            // already be safe to place in a query string.
            String url = WECHAT_BASE + "sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
            HttpUtils.getInstance().toGetAsy(url, activity, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismissLoadingDialog();
                    // An empty reply ends the chain with a toast, while a reply that parses to
                    // null ends it silently.
                    if (TextUtils.isEmpty(response)) {
                        ToastUtils.showToast(activity, "授权参数有误");
                        return;
                    }
                    WeChatTokenInfo tokenInfo = GsonUtils.fromJson(response, WeChatTokenInfo.class);
                    if (tokenInfo != null) {
                        getWeChatUserInfo(activity, tokenInfo.openid, tokenInfo.access_token);
                    }
                }
            });
        } else {
            // Offline, the only effect is dismissing the loading dialog a caller may have shown;
            // no toast appears on this path.
            LoadingDialog.dismissLoadingDialog();
        }
    }

    /**
     * 获取用户信息
     *
     * @param activity
     * @param openid
     * @param access_token
     */
    private static void getWeChatUserInfo(final Activity activity, final String openid, final String access_token) {
        if (NetworkUtils.isNetAvailable(activity)) {
            String url = WECHAT_BASE + "sns/userinfo?access_token=" + access_token + "&openid=" + openid;
            HttpUtils.getInstance().toGetAsy(url, activity, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismissLoadingDialog();
                    if (TextUtils.isEmpty(response)) {
                        ToastUtils.showToast(activity, "授权参数有误");
                        return;
                    }
                    WeChatUserInfo userInfo = GsonUtils.fromJson(response, WeChatUserInfo.class);
                    if (userInfo != null) {
                        // The fixed login type "161" is sent with the profile's unionid and with
                        // the openid and token from the token step; no other profile field is
                        // used.
                        verification(activity, access_token, "161", userInfo.unionid, openid);
                    }
                }
            });
        } else {
            LoadingDialog.dismissLoadingDialog();
        }
    }

    /**
     * 验证授权
     *
     * @param activity
     * @param access_token
     * @param login_type
     * @param unionid
     * @param openid
     */
    public static void verification(final Activity activity, final String access_token, final String login_type, final String unionid, final String openid) {
        if (NetworkUtils.isNetAvailable(activity)) {
            Map<String, String> params = HttpHelper.getVerificationParams(access_token, login_type, unionid, openid);
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.THREELOGIN_VERIFY, params, activity, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismissLoadingDialog();
                    UserBean bean = GsonUtils.fromJson(response, UserBean.class);
                    // Success is judged only by a non-empty token. Any other reply, including one
                    // that does not parse, opens the bind-phone screen with the same four
                    // third-party values.
                    if (bean != null && !TextUtils.isEmpty(bean.token)) {
                        EventBus.getDefault().post(bean);
                    } else {
                        //绑定手机
                        RouteActUtils.toBindPhoneActivity(activity, access_token, login_type, unionid, openid);
                    }
                    // The integer 888 is posted after both branches, so its subscribers run on
                    // success and on the bind-phone path alike, but not when the request itself
                    // fails.
                    EventBus.getDefault().post(888);
                }
            });
        } else {
            ToastUtils.showToast(activity, R.string.network_anomaly);
        }
    }

    /**
     * 退出登录
     *
     * @param activity
     * @param viewToHide
     */
    public static void loginOut(final Activity activity, final View viewToHide) {
        if (NetworkUtils.isNetAvailable(activity)) {
            LoadingDialog.showLoadingDialog(activity);
            Map<String, String> params = HttpHelper.getUserInfoParams();
            HttpUtils.getInstance().toPOSTAsy(HttpHelper.USER_LOGOUT, params, activity, new HttpUtils.ResultCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    LoadingDialog.dismissLoadingDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialog.dismissLoadingDialog();
                    Log.v("LoginUtils", response);
                    ErrorBean bean = GsonUtils.fromJson(response, ErrorBean.class);
                    if (bean != null) {
                        // Only error_code 200 counts as success. Clearing the in-memory user, the
                        // token and the saved token makes isLogin report signed out and makes
                        // loginToToken return without sending a request.
                        if (bean.error_code == 200) {
                            ToastUtils.showToast(activity, "退出登录成功");
                            YunYanWisdomApplication.getInstance().mUserInfoBean = null;
                            YunYanWisdomApplication.getInstance().mToken = null;
                            SharedPreferencesUtils.getInstance().setToken(null);
                            // An empty UserBean is posted so subscribers can reset to the
                            // signed-out state.
                            EventBus.getDefault().post(new UserBean());

                            //退出登录
                            if (viewToHide != null) {
                                viewToHide.setVisibility(View.GONE);
                            } else {
                                activity.finish();
                            }
                        } else if (!TextUtils.isEmpty(bean.msg)) ToastUtils.showToast(activity, bean.msg);
                    } else {
                        // A reply that does not parse gets a generic failure toast, whereas a
                        // non-200 code with an empty msg gets no message at all.
                        ToastUtils.showToast(activity, R.string.operation_failed);
                    }
                }
            });
        } else {
            ToastUtils.showToast(activity, R.string.network_anomaly);
        }
    }

    /**
     * 判断用户是否已经登录
     */
    public static boolean isLogin(final Context context) {
        return isLogin(context, true);
    }

    /**
     * 判断用户是否已经登录
     *
     * @param context
     * @param flag    是否需要提示登录，true：不直接跳转登录页面，提示登录
     * @return
     */
    public static boolean isLogin(final Context context, boolean flag) {
        // Login state rests only on a user object held in memory. The token is not consulted, so a
        // saved token without a loaded user still counts as signed out.
        if (YunYanWisdomApplication.getInstance().mUserInfoBean != null) return true;
        if (flag) {
            // The dialog needs an activity context to show, and the method returns false at once
            // without waiting for the user's choice.
            Dialog dialog = new AlertDialog.Builder(context)
                    .setTitle("您还未登录").setMessage("是否立即前去登录？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RouteActUtils.toLoginActivity(context);
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            RouteActUtils.toLoginActivity(context);
        }
        return false;
    }
}
