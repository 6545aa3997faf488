/*
 * Builds and starts the Intents that open the app's screens from a given context. Data is passed
 * as extras under plain string keys, which the target screens must read back under the same names
 * and types. Several screens are shared and told apart by an integer extra: CollectionActivity
 * gets tag 0, 1 or 2, PasswordForgetActivity gets flag 0, 1 or 2, and PasswordResetActivity gets
 * flag 0 or 1, depending on which route is called. No state is kept; each method builds a fresh
 * Intent and starts it at once.
 */
package com.mirevio.yunyanwisdom.utils;

import android.content.Context;
import android.content.Intent;

import com.mirevio.yunyanwisdom.AboutActivity;
import com.mirevio.yunyanwisdom.CollectionActivity;
import com.mirevio.yunyanwisdom.CommentActivity;
import com.mirevio.yunyanwisdom.EditUserInfoActivity;
import com.mirevio.yunyanwisdom.FeedbackActivity;
import com.mirevio.yunyanwisdom.ImageShowActivity;
import com.mirevio.yunyanwisdom.LoginActivity;
import com.mirevio.yunyanwisdom.MailboxActivity;
import com.mirevio.yunyanwisdom.MyPhotoActivity;
import com.mirevio.yunyanwisdom.NewsActivity;
import com.mirevio.yunyanwisdom.NewsDetailActivity;
import com.mirevio.yunyanwisdom.PasswordForgetActivity;
import com.mirevio.yunyanwisdom.PasswordResetActivity;
import com.mirevio.yunyanwisdom.PhotoDetailActivity;
import com.mirevio.yunyanwisdom.SendActivity;
import com.mirevio.yunyanwisdom.SettingActivity;
import com.mirevio.yunyanwisdom.WebActivity;
import com.mirevio.yunyanwisdom.bean.ImageBean;

import java.util.ArrayList;

public class RouteActUtils {

    /**
     * 跳转到新闻列表页面
     *
     * @param context
     * @param title
     * @param id
     */
    public static void toNewsActivity(Context context, String title, int id) {
        // The "id" extra here and in the two detail routes below is an int, so the receivers must
        // read it as one.
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * 跳转到新闻详情页面
     *
     * @param context
     * @param newsId
     */
    public static void toNewsDetailActivity(Context context, int newsId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", newsId);
        context.startActivity(intent);
    }

    /**
     * 跳转到图片详情页面
     *
     * @param context
     * @param classId
     */
    public static void toPhotoDetailActivity(Context context, int classId) {
        // A photo class id travels under the same "id" key that the news detail route uses for a
        // news id.
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.putExtra("id", classId);
        context.startActivity(intent);
    }

    /**
     * 跳转到WebView页面
     *
     * @param context
     * @param url
     */
    public static void toWebActivity(Context context, String title, String url) {
        // Title and url are passed as given, so a null url arrives as a null string extra.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 跳转到收藏页
     *
     * @param context
     */
    public static void toCollectionActivity(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        // tag 0 is the collection variant of the shared CollectionActivity; the share and thumbs
        // routes below reuse it with 1 and 2.
        intent.putExtra("tag", 0);
        context.startActivity(intent);
    }

    /**
     * 跳转到分享页
     *
     * @param context
     */
    public static void toShareActivity(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        intent.putExtra("tag", 1);
        context.startActivity(intent);
    }

    /**
     * 跳转到点赞页
     *
     * @param context
     */
    public static void toThumbsActivity(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        intent.putExtra("tag", 2);
        context.startActivity(intent);
    }

    /**
     * 跳转到我的照片页
     *
     * @param context
     */
    public static void toMyPhotoActivity(Context context) {
        // Screens that take no input are started with a bare Intent, as here and in the routes
        // that follow up to the login screen.
        context.startActivity(new Intent(context, MyPhotoActivity.class));
    }

    /**
     * 跳转到我的点评页
     *
     * @param context
     */
    public static void toCommentActivity(Context context) {
        context.startActivity(new Intent(context, CommentActivity.class));
    }

    /**
     * 跳转到消息页
     *
     * @param context
     */
    public static void toMailboxActivity(Context context) {
        context.startActivity(new Intent(context, MailboxActivity.class));
    }

    /**
     * 跳转到设置页
     *
     * @param context
     */
    public static void toSettingActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * 跳转到反馈页
     *
     * @param context
     */
    public static void toFeedbackActivity(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    /**
     * 跳转到关于页
     *
     * @param context
     */
    public static void toAboutActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * 跳转到登录页
     *
     * @param context
     */
    public static void toLoginActivity(Context context) {
        // LoginUtils.isLogin opens this both from its dialog's confirm button and directly when no
        // prompt is asked for.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * 跳转到注册页
     *
     * @param context
     */
    public static void toRegisterActivity(Context context) {
        Intent intent = new Intent(context, PasswordForgetActivity.class);
        // Register, forgot-password and plain bind-phone all open PasswordForgetActivity and
        // differ only in flag: 0, 1 and 2.
        intent.putExtra("flag", 0);
        context.startActivity(intent);
    }

    /**
     * 跳转到忘记密码页
     *
     * @param context
     */
    public static void toForgetPasswordActivity(Context context) {
        Intent intent = new Intent(context, PasswordForgetActivity.class);
        intent.putExtra("flag", 1);
        context.startActivity(intent);
    }

    /**
     * 跳转到绑定手机号页
     *
     * @param context
     */
    public static void toBindPhoneActivity(Context context) {
        Intent intent = new Intent(context, PasswordForgetActivity.class);
        intent.putExtra("flag", 2);
        context.startActivity(intent);
    }

    /**
     * 跳转到绑定手机号页
     *
     * @param context
     * @param access_token
     * @param login_type
     * @param unionid
     * @param openid
     */
    public static void toBindPhoneActivity(Context context, String access_token, String login_type, String unionid, String openid) {
        Intent intent = new Intent(context, PasswordForgetActivity.class);
        // This variant sends flag 0, the register value, not the 2 of the plain bind-phone route.
        // It also adds isRegister 1 plus the four third-party values that LoginUtils.verification
        // passes on a failed login.
        intent.putExtra("isRegister", 1);
        intent.putExtra("flag", 0);
        intent.putExtra("access_token", access_token);
        intent.putExtra("login_type", login_type);
        intent.putExtra("unionid", unionid);
        intent.putExtra("openid", openid);
        context.startActivity(intent);
    }

    /**
     * 跳转到密码设置页
     *
     * @param context
     * @param phone
     * @param code
     */
    public static void toPasswordSettingActivity(Context context, String phone, String code) {
        Intent intent = new Intent(context, PasswordResetActivity.class);
        // flag 0 here and 1 in the reset route below select the variant of PasswordResetActivity;
        // both routes carry the caller's phone and code unchanged.
        intent.putExtra("flag", 0);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    /**
     * 跳转到重置密码页
     *
     * @param context
     * @param phone
     * @param code
     */
    public static void toPasswordResetActivity(Context context, String phone, String code) {
        // Identical to the setting route apart from flag 1.
        Intent intent = new Intent(context, PasswordResetActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    /**
     * 跳转到编辑个人信息页
     *
     * @param context
     */
    public static void toEditUserInfoActivity(Context context) {
        context.startActivity(new Intent(context, EditUserInfoActivity.class));
    }

    /**
     * 跳转到发表页
     *
     * @param context
     */
    public static void toSendActivity(Context context) {
        context.startActivity(new Intent(context, SendActivity.class));
    }

    /**
     * 跳转到图片查看页
     *
     * @param context
     * @param imageBeans
     */
    public static void toImageForImageBeanActivity(Context context, ArrayList<ImageBean> imageBeans, int position) {
        Intent intent = new Intent(context, ImageShowActivity.class);
        // The list goes through the Serializable overload of putExtra, so every ImageBean must
        // itself be serializable when the Intent is delivered.
        intent.putExtra("imageBeans", imageBeans);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }

    /**
     * 跳转到图片查看页
     *
     * @param context
     * @param images
     */
    public static void toImageForStringActivity(Context context, ArrayList<String> images, int position) {
        Intent intent = new Intent(context, ImageShowActivity.class);
        // The String list uses the key "images" instead, and both image routes share "index" for
        // the starting position.
        intent.putExtra("images", images);
        intent.putExtra("index", position);
        context.startActivity(intent);
    }
}
