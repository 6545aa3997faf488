package com.mirevio.yunyanwisdom.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirevio.yunyanwisdom.R;

/**
 * Glide 3 图片加载
 */
public class GlideUtils {

    /** 页面已关闭（如应答回来前已返回）：Glide 不接受已销毁的 Activity，也没有可显示的地方 */
    private static boolean gone(Context context) {
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    public static void load(Context context, String url, ImageView imageView) {
        if (gone(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public static void load(Context context, Uri uri, ImageView imageView) {
        if (gone(context)) {
            return;
        }
        Glide.with(context).load(uri).into(imageView);
    }

    /** 头像：加载中或失败时显示默认头像 */
    public static void loadHead(Context context, String url, ImageView imageView) {
        if (gone(context)) {
            return;
        }
        Glide.with(context).load(url).placeholder(R.drawable.icon_head).error(R.drawable.icon_head)
                .dontAnimate().into(imageView);
    }

    public static void loadHead(Context context, Uri uri, ImageView imageView) {
        if (gone(context)) {
            return;
        }
        Glide.with(context).load(uri).placeholder(R.drawable.icon_head).error(R.drawable.icon_head)
                .dontAnimate().into(imageView);
    }

    public static void loadHead(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).placeholder(R.drawable.icon_head).error(R.drawable.icon_head)
                .dontAnimate().into(imageView);
    }

    public static void loadHead(Fragment fragment, int resId, ImageView imageView) {
        Glide.with(fragment).load(resId).dontAnimate().into(imageView);
    }

    /** 列表封面图 */
    public static void loadNewsList(Context context, String url, ImageView imageView) {
        if (gone(context)) {
            return;
        }
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    /** 详情页大图 */
    public static void loadNewsDetail(Context context, String url, ImageView imageView) {
        if (gone(context)) {
            return;
        }
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
