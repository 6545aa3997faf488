/*
 * Builds the backend's endpoint URLs and the form-parameter maps sent to them. Each builder
 * returns a new HashMap of string values and keeps no state between calls. Every URL is a fixed
 * path appended to one base address, and that address is read once when the class loads. The login
 * and registration builders add the device id from DeviceUtils and a sign field: the MD5 of
 * selected fields and KEY, joined with no separators. Builders for signed-in actions read the
 * current user id and token from the application singleton, so those values must be set before the
 * builders are called.
 */
package com.mirevio.yunyanwisdom.http;

import android.text.TextUtils;

import com.mirevio.yunyanwisdom.YunYanWisdomApplication;
import com.mirevio.yunyanwisdom.utils.DeviceUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Http请求帮助类
 *
 */
public class HttpHelper {

    /**
     * The system property is read once, during class initialization, and every endpoint constant
     * below is concatenated from it at that time, so setting the property later changes no URL.
     * Paths are appended without a leading slash, so any override must end with "/", as the
     * default does.
     */
    private static final String BASE_URL = System.getProperty("yunyan.api.base", "https://api.service.example/api/");

    /**
     * KEY is always the last piece of every sign input below; any change here must be matched by
     * whatever checks the sign.
     */
    private static final String KEY = "YOUR_SIGN_KEY";

    /**
     * 验证码单项检测接口
     * mobile   手机  必传
     * type     请求类型 必传  0注册 1忘记密码  2 快捷登陆
     */
    public static final String VERIFY_INDEX = BASE_URL + "v1.verify/index";


    /**
     * 验证码确认
     * mobile   手机  必传
     * code     短信验证码  必传
     * type     请求类型 必传  0注册 1忘记密码
     */
    public static final String VERIFY_VERIFYCODE = BASE_URL + "v1.verify/verifyCode";


    /**
     * 手机登录
     * mobile   手机  必传
     * password 密码   必传
     * mac_code 设备唯一标识 必传
     * sign     先生成生成  md5(mac_code.mobile.password.key)
     * client   客户端  必传   100 Android
     * login_type   请求方式    必传  160
     */
    public static final String PHONE_LOGIN = BASE_URL + "v1.phone/login";


    /**
     * 手机注册接口
     * mobile       手机  必传
     * password     新密码   选传
     * mac_code     设备唯一标识
     * sign         先生成生成  md5(mac_code.mobile.code.password.key)
     * client       客户端  必传   100 Android
     * login_type   请求方式    必传  160
     * code:        短信验证码    必传
     */
    public static final String PHONE_REG = BASE_URL + "v1.phone/reg";


    /**
     * 忘记密码
     * mobile 手机  必传
     * password 新密码   选传
     * code     短信验证码  必传
     */
    public static final String PHONE_FORGET = BASE_URL + "v1.phone/forget";

    /**
     * 第三方登录入口
     * login_type     1微信  2QQ 3微博
     */
    public static final String THREELOGIN_INDEX = BASE_URL + "v1.threelogin/index";

    /**
     * 验证是否已经绑定手机号
     * login_type     1微信  2QQ 3微博
     * access_token   第三方登陆获取的auth_token   必传
     * mac_code       设备唯一标识 必传
     * openid         第三方登陆获取的openid      必传
     * unionid        第三方登陆获取的unionid      必传
     * sign           先生成生成  md5(mac_code.login_type.openid.access_token.unionid.key)
     * client         客户端  必传   100 Android
     */
    public static final String THREELOGIN_VERIFY = BASE_URL + "v1.threelogin/verify";

    /**
     * 系统配置获取
     */
    public static final String SETTING_ABOUT = BASE_URL + "v1.setting/about";

    /**
     * 上传图片
     */
    public static final String UPLOAD_INDEX = BASE_URL + "v1.upload/index";


    /**
     * 自媒体
     */
    public static final String AUTO_INDEX = BASE_URL + "v1.auto/index";

    /**
     * 活动列表
     */
    public static final String ACTIVITY_GETLIST = BASE_URL + "v1.activity/getlist";


    /**
     * 活动详情
     */
    public static final String ACTIVITY_DETAIL = BASE_URL + "v1.activity/detail";

    /**
     * 活动发布
     */
    public static final String ACTIVITY_RELEASE = BASE_URL + "v1.activity/release";


    /**
     * 新闻列表
     * 获取新闻类别
     */
    public static final String NEWS_CATEGORY = BASE_URL + "v1.news/category";


    /**
     * 新闻列表
     * 获取新闻列表
     */
    public static final String NEWS_GETNEWLIST = BASE_URL + "v1.news/getnewList";


    /**
     * 新闻详情
     */
    public static final String NEWS_DETAIL = BASE_URL + "v1.news/detail";

    /**
     * 新闻评论列表
     */
    public static final String NEWS_GETCOMMENT = BASE_URL + "v1.news/getcomment";


    /**
     * 新闻点赞
     */
    public static final String NEWS_FABULOU = BASE_URL + "v1.news/fabulou";

    /**
     * 新闻收藏
     */
    public static final String NEWS_COLLECTION = BASE_URL + "v1.news/collection";

    /**
     * 获取新闻列表参数
     *
     * @param page
     * @param typeId 类型ID
     * @param isHot  默认最新
     * @return
     */
    public static Map<String, String> getNewListParams(int page, int typeId,
                                                       boolean isHot) {
        // Only page is always sent. The other two keys depend on the arguments. For example, page
        // 2, typeId -1 and isHot false give {page="2", comment="DESC"}.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // A typeId of -1 means no category, so class_id is omitted entirely rather than sent as
        // -1.
        if (typeId != -1)
            params.put("class_id", String.valueOf(typeId));
        // Exactly one of the keys hot or comment is sent, never both, and the value is always
        // DESC.
        if (isHot) {
            params.put("hot", "DESC");
        } else {
            params.put("comment", "DESC");
        }
        return params;
    }


    /**
     * 获取新闻详情参数
     *
     * @param articleId
     * @param userId    用户ID
     * @return
     */
    public static Map<String, String> getNewDeatilParams(int articleId,
                                                         int userId) {
        Map<String, String> params = new HashMap<>();
        params.put("news_id", String.valueOf(articleId));
        // A userId of -1 drops user_id, so the detail request goes out without a user.
        if (userId != -1)
            params.put("user_id", String.valueOf(userId));
        return params;
    }

    /**
     * 获取新闻评论参数
     *
     * @param articleId 文章id
     * @param type      1新闻 2随手拍
     * @return
     */
    public static Map<String, String> getDeatilCommentParams(int articleId,
                                                             int type, int page) {
        // Unlike the list and detail builders, this one has no sentinel value: news_id, type and
        // page are always sent.
        Map<String, String> params = new HashMap<>();
        params.put("news_id", String.valueOf(articleId));
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(page));
        return params;
    }


    public static Map<String, String> getActivityParams(String page) {
        Map<String, String> params = new HashMap<>();
        // The page string is stored exactly as passed, with no parsing or default; a null argument
        // goes into the map as null.
        params.put("page", page);
        return params;
    }


    public static Map<String, String> getVerifyIndexParams(String mobile, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", String.valueOf(type));
        return params;
    }

    public static Map<String, String> getVerifyVerifyCodeParams(String mobile, String code, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", String.valueOf(type));
        return params;
    }


    public static Map<String, String> getPhoneLoginParams(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        // The device id is fetched through the application singleton, so this needs the
        // application instance to exist.
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        String sign = "";
        try {
            // The fields are concatenated with no separators. For example, deviceId "d1", mobile
            // "138" and password "pw" hash "d1138pw" + KEY.
            sign = DeviceUtils.toMD5(deviceId + mobile + password + KEY);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);
        params.put("client", "100");
        params.put("login_type", "160");
        return params;
    }

    /**
     * This is the only login builder with no sign; the token alone goes with the device id and the
     * fixed client and login_type values.
     */
    public static Map<String, String> getTokenLoginParams(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("client", "100");
        params.put("login_type", "160");
        return params;
    }

    /**
     * The insertion order of the map does not matter. Only the hash order does: device id,
     * login_type, openid, access_token, unionid, then KEY.
     */
    public static Map<String, String> getVerificationParams(String access_token, String login_type, String unionid, String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("login_type", login_type);
        params.put("unionid", unionid);
        params.put("client", "100");
        params.put("openid", openid);
        String sign = "";
        try {
            // This ordering differs from the order of the method's parameters, so reordering
            // arguments at a call site has no effect on the hash.
            sign = DeviceUtils.toMD5(deviceId + login_type + openid + access_token + unionid + KEY);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);

        return params;
    }

    /**
     * This combines the third-party fields with mobile, code and password. login_type is taken
     * from the caller rather than fixed, while client is still fixed.
     */
    public static Map<String, String> getOtherLoginParams(String mobile, String code, String password,
                                                          String access_token, String login_type, String unionid, String openid) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put("access_token", access_token);
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("login_type", login_type);
        params.put("unionid", unionid);
        params.put("client", "100");
        params.put("openid", openid);
        String sign = "";
        try {
            // The hash order is device id, mobile, code, login_type, openid, access_token,
            // unionid, password, then KEY. Password comes near the end here, not right after
            // mobile as in getPhoneLoginParams.
            sign = DeviceUtils.toMD5(deviceId + mobile + code + login_type + openid + access_token + unionid + password + KEY);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);
        return params;
    }


    public static Map<String, String> getPhoneRegParams(String mobile, String code, String pwd, int isbundling) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", pwd);
        params.put("code", code);
        // The device id is fetched in both branches but used only when isbundling is 0.
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        // Only isbundling 0 sends mac_code; any other value leaves it out of the map.
        if (isbundling == 0)
            params.put("mac_code", deviceId);
        String sign = "";
        try {
            // The two branches hash different field orders. With 0 it is deviceId+mobile+code+pwd;
            // otherwise it is mobile+pwd+code with no device id. For example, mobile "138", code
            // "9", pwd "pw" and isbundling 1 hash "138pw9" + KEY.
            if (isbundling == 0) {
                sign = DeviceUtils.toMD5(deviceId + mobile + code + pwd + KEY);
            } else {
                sign = DeviceUtils.toMD5(mobile + pwd + code + KEY);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        params.put("sign", sign);
        params.put("client", "100");
        params.put("login_type", "160");
        return params;
    }


    public static Map<String, String> getFeedbackParams(String content,
                                                        String url) {
        Map<String, String> params = new HashMap<>();
        // Reads user_id from the stored user bean. mUserInfoBean must be non-null, or this field
        // access throws a NullPointerException before any request is built. The same holds for
        // each builder below that reads it.
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        params.put("content", content);
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        // The token is copied from the singleton as it is at call time; a later login does not
        // update a map already built.
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("img", url);
        return params;
    }

    /**
     * 获取点赞参数
     *
     * @param newsId    点赞文章id
     * @param operation 1点赞 2取消点赞
     * @param type      1新闻 2随手拍
     * @return
     */
    public static Map<String, String> getFabulousParams(int newsId,
                                                        int operation, int type) {
        Map<String, String> params = new HashMap<>();
        // operation and type go out as their integer text. The meanings of their values are listed
        // in the doc comment above.
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("news_id", String.valueOf(newsId));
        params.put("operation", String.valueOf(operation));
        params.put("type", String.valueOf(type));
        return params;
    }


    /**
     * This holds the identity triple shared by the signed-in builders: user id, device id and
     * token. The other builders add their own fields on top of it.
     */
    public static Map<String, String> getUserInfoParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        return params;
    }

    public static final String USER_INFO = BASE_URL + "v1.user/info";


    /**
     * 收藏夹列表
     */

    public static final String USER_COLLECTION = BASE_URL + "v1.user/collection";

    public static Map<String, String> getCollectionParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("page", String.valueOf(page));
        return params;
    }


    /**
     * 米拍
     */
    public static final String USER_PUBLISH = BASE_URL + "v1.user/publish";


    public static Map<String, String> getPhotoSendParams(String title, String content, String img) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("title", title);
        params.put("content", content);
        params.put("img", img);
        return params;
    }

    /**
     * 个人中心更新照片
     */
    public static final String USER_EDIT = BASE_URL + "v1.user/edit";


    /**
     * uploadType, id and img are added to the identity fields. id is sent even when the caller
     * passes 0.
     */
    public static Map<String, String> getUpdatePhotoParams(int uploadType, int id, String image) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("uploadType", String.valueOf(uploadType));
        params.put("id", String.valueOf(id));
        params.put("img", image);
        return params;
    }

    /**
     * 个人资料编辑
     */
    public static final String USER_READILY = BASE_URL + "v1.user/readily";


    public static final String USER_SHARE = BASE_URL + "v1.user/share";

    /**
     * The id argument is sent under the key news_id, not id.
     */
    public static Map<String, String> getShareParams(int id, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("news_id", String.valueOf(id));
        params.put("type", String.valueOf(type));
        return params;
    }

    /**
     * 删除我的米拍
     */
    public static final String USER_DELSHARE = BASE_URL + "v1.user/delShare";

    /**
     * banner
     */
    public static final String BANNER_INDEX = BASE_URL + "v1.setting/banner";

    /**
     * 评论列表
     */
    public static final String USER_COMMENT = BASE_URL + "v1.user/comment";

    /**
     * 删除收藏
     */
    public static final String USER_DELCOLLECTION = BASE_URL + "v1.user/delCollection";

    /**
     * batch is passed through unchanged; any list format inside it is up to the caller.
     */
    public static Map<String, String> getDelCollectionParams(String batch) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("batch", batch);
        return params;
    }

    /**
     * 退出当前账号
     */
    public static final String USER_LOGOUT = BASE_URL + "v1.user/logout";

    /**
     * 点赞列表
     */
    public static final String USER_FABULOUS = BASE_URL + "v1.user/fabulous";

    /**
     * 发表评论
     */
    public static Map<String, String> getPublishParams(int userId, int newsId, int type, String content) {
        // Unlike the other signed-in builders, user_id comes from the argument rather than the
        // stored user bean, so this builder never reads mUserInfoBean.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("news_id", String.valueOf(newsId));
        params.put("type",String.valueOf(type));
        params.put("content",content);
        return params;
    }

    /**
     * 取消点赞
     */
    public static final String USER_DELFABULOUS = BASE_URL + "v1.user/delFabulous";

    /**
     * 更新用户信息
     */

    public static Map<String, String> getEditUserInfoParams(String birthday, String user_nick, String user_sex) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(YunYanWisdomApplication.getInstance().mUserInfoBean.user_id));
        String deviceId = DeviceUtils.getUniqueId(YunYanWisdomApplication.getInstance());
        params.put("mac_code", deviceId);
        params.put("token", YunYanWisdomApplication.getInstance().mToken);
        params.put("birthday", birthday);
        params.put("user_nick", user_nick);
        // Only the exact string "男" maps to "1". Any other value, including null, maps to "0",
        // since TextUtils.equals tolerates null.
        params.put("user_sex", TextUtils.equals("男", user_sex) ? "1" : "0");
        return params;
    }


    /**
     * 发送反馈消息
     */
    public static final String MSG_FEEDBACK = BASE_URL + "v1.msg/feedback";

    /**
     * 信箱
     */
    public static final String MSG_MAILBOX = BASE_URL + "v1.msg/mailbox";

    /**
     * 分享完成
     */
    public static final String NEWS_SHAREBACK = BASE_URL + "v1.news/shareback";
}
