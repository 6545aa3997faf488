/*
 * Builds share messages for WeChat, QQ and Weibo from a target URL, title, description and
 * optional image URL, and reports completed shares to the server. WeChat and Weibo need a
 * thumbnail as bytes, so the image is loaded with Glide and recompressed by getWxShareBitmap
 * before the send helper runs. When no image URL is given, the launcher icon is used. QQ takes
 * either the remote URL or a local file written by saveBitmap. The WeChat and Weibo paths share
 * the static isFirstLoadImage flag, which limits each started share to one send from the Glide
 * callbacks.
 */
package com.mirevio.yunyanwisdom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.YunYanWisdomApplication;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ShareUtils {

    /**
     * Set to true when a WeChat or Weibo share starts and to false after its Glide callback has
     * sent the message; it is static, so both share paths read and write the same value.
     */
    private static boolean isFirstLoadImage;

    /**
     * 微信分享
     * @param context 上下文
     * @param targetUrl  目标Url
     * @param title   标题
     * @param description 描述
     * @param imageUrl 图片url 可为空
     * @param wxFlag  true 朋友圈 false 好友
     */
    public static void shareToWeChat(final Context context, final String targetUrl, final String title,
                                     String description, final String imageUrl, final boolean wxFlag) {
        // Reset before the image load so that the first callback of this share is allowed to send.
        isFirstLoadImage = true;
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = targetUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        // With no image URL, the message is sent at once with the compressed launcher icon as its
        // thumbnail, and Glide is not used.
        if (TextUtils.isEmpty(imageUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            byte[] shareImage = getWxShareBitmap(bitmap);
            // The thumbnail is attached only if it is under 32 KB (length / 1024 < 32). Otherwise
            // the message is still sent, just without thumbData.
            if (shareImage != null && shareImage.length / 1024 < 32) {
                msg.thumbData = shareImage;
            }
            sendWeChatShare(context, msg, wxFlag);
        } else {
            // The send happens asynchronously in one of the two callbacks below, so this method
            // returns before the request is made.
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Only the first callback for this share builds the thumbnail and
                            // sends; clearing the flag afterwards makes any later callback do
                            // nothing until the next share resets it.
                            if (isFirstLoadImage) {
                                byte[] shareImage = getWxShareBitmap(resource);
                                if (shareImage != null && shareImage.length / 1024 < 32) {
                                    Log.i("ShareUtils", "添加缩略图");
                                    msg.thumbData = shareImage;
                                }
                                sendWeChatShare(context, msg, wxFlag);
                                isFirstLoadImage = false;
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // If the image fails to load, the message is still sent, without a
                            // thumbnail.
                            if (isFirstLoadImage) {
                                sendWeChatShare(context, msg, wxFlag);
                                isFirstLoadImage = false;
                            }
                        }
                    });
        }
    }

    /**
     * Creates the WeChat API object on every send and dispatches the request.
     */
    private static void sendWeChatShare(Context context, WXMediaMessage msg, boolean wxFlag) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wxwebpageobject";
        req.message = msg;
        // wxFlag true sends to the timeline (朋友圈); false sends to a single chat session (好友).
        req.scene = wxFlag ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        iwxapi.sendReq(req);
    }

    /**
     * The QQ share is sent synchronously; the result is reported through the given listener.
     */
    public static void shareToQQ(Activity activity, String targetUrl, String title, String description,
                                 String imageUrl, IUiListener listener) {
        //qq分享
        Bundle bundle = new Bundle();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        // A non-empty image URL is passed to QQ as a remote image. Otherwise the launcher icon is
        // written to a local JPEG, and that path is passed instead.
        if (!TextUtils.isEmpty(imageUrl)) {
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            String filePath = saveBitmap(activity, bitmap, "yun_share_img.jpg");
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, filePath);
        }
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", YunYanWisdomApplication.getInstance());
        tencent.shareToQQ(activity, bundle, listener);
    }

    public static WbShareHandler shareToWeiBo(Activity activity, String targetUrl, String title, String description,
                                              String imageUrl) {
        isFirstLoadImage = true;

        //sdk初始化
        AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Installs the Weibo SDK with the app's auth info before the share handler is created and
        // registered.
        WbSdk.install(activity, authInfo);
        final WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID gives each shared webpage object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        mediaObject.actionUrl = targetUrl;
        // The handler must be registered before shareMessage is called in sendWeiBoShare.
        final WbShareHandler shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);
        // Uses the same single-send pattern as the WeChat path: the first Glide callback sends,
        // and a load failure still sends without a thumbnail.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(activity)
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (isFirstLoadImage) {
                                byte[] shareImage = getWxShareBitmap(resource);
                                if (shareImage != null && shareImage.length / 1024 < 32) {
                                    Log.i("ShareUtils", "添加缩略图");
                                    // Weibo takes a Bitmap rather than bytes, so the recompressed
                                    // JPEG is decoded back. This makes the thumbnail the smaller
                                    // compressed version, not the loaded original.
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(shareImage, 0, shareImage.length);
                                    mediaObject.setThumbImage(bitmap);
                                }
                                sendWeiBoShare(shareHandler, mediaObject);
                                isFirstLoadImage = false;
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (isFirstLoadImage) {
                                sendWeiBoShare(shareHandler, mediaObject);
                                isFirstLoadImage = false;
                            }
                        }
                    });
        } else {
            // With no image URL, the launcher icon is compressed and decoded the same way, and the
            // share is sent at once.
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            byte[] shareImage = getWxShareBitmap(bitmap);
            if (shareImage != null && shareImage.length / 1024 < 32) {
                Bitmap shareBitmap = BitmapFactory.decodeByteArray(shareImage, 0, shareImage.length);
                mediaObject.setThumbImage(shareBitmap);
            }
            sendWeiBoShare(shareHandler, mediaObject);
        }
        // The handler is returned even when the send is still waiting on the image load.
        return shareHandler;
    }

    private static void sendWeiBoShare(WbShareHandler shareHandler, WebpageObject mediaObject) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = mediaObject;
        // Wraps the webpage object in a multi-message; the false argument is passed straight to
        // the SDK's shareMessage.
        shareHandler.shareMessage(message, false);
    }

    /**
     * Posts the share result for item id and shareType to the share-back endpoint. Errors are only
     * printed and the response is only logged, so nothing is returned to the caller.
     */
    public static void shareSuccess(int id, int shareType) {
        Map<String, String> params = HttpHelper.getShareParams(id, shareType);
        HttpUtils.getInstance().toPOSTAsy(HttpHelper.NEWS_SHAREBACK,
                params, new HttpUtils.ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.v("ShareUtils", response);
                    }
                });
    }

    /**
     * Compresses to JPEG, starting at quality 100 and stepping down by 10 while the size is over
     * 30 KB. Once quality reaches 10 or less it jumps to 1, and the loop stops after that try.
     * This allows at most nine recompressions (90, 80 … 20, then 1), so the result can still be
     * over 30 KB. Callers check that it is under 32 KB before using it.
     */
    private static byte[] getWxShareBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream st = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, st);
        // Size in whole kilobytes by integer division. For example, 30,900 bytes gives 30, which
        // ends the loop even though it is slightly over 30 × 1024.
        int total = (st.toByteArray().length) / 1024;
        Log.i("ShareUtils", "原图大小" + total + "kb");
        while (total > 30) {
            // Clears the previous attempt so the next compress writes into an empty buffer.
            st.reset();
            quality -= 10;
            if (quality <= 10) quality = 1;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, st);
            total = (st.toByteArray().length) / 1024;
            if (quality == 1) break;
        }
        Log.i("ShareUtils", "压缩后大小" + total + "kb");
        try {
            st.flush();
            st.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the bytes from the last compression attempt; null is returned only for a null
        // bitmap.
        return st.toByteArray();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the root of external storage, overwriting any
     * file with the same name, then asks the media scanner to index it.
     */
    private static String saveBitmap(Context context, Bitmap bitmap, String filename) {
        String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path, filename);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // 更新相册
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even if writing failed, since the IOException is only printed.
        return file.getAbsolutePath();
    }

}
