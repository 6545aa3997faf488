/*
 * Uploads one image: startImageService puts the Uri, upload type and id into an Intent, and
 * onStartCommand reads them back. The work runs on a new thread that base64-encodes the image and
 * posts it to the upload endpoint. On success with id 0 it posts an Integer 666 on the default
 * EventBus; server messages and network errors are shown as toasts through the application
 * context.
 */
package com.mirevio.yunyanwisdom;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mirevio.yunyanwisdom.bean.ErrorBean;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.ImageUtils;
import com.mirevio.yunyanwisdom.utils.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传图片
 */
public class ImageService extends IntentService {

    /**
     * The extra keys here must match those read in onStartCommand; each call starts a separate
     * upload.
     */
    public static void startImageService(Context context, Uri imageUri, int uploadType, int id) {
        Intent intent = new Intent(context, ImageService.class);
        intent.putExtra("imageUri", imageUri);
        intent.putExtra("uploadType", uploadType);
        intent.putExtra("id", id);
        context.startService(intent);
    }

    public ImageService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor is what the system uses to create the service; it names the
     * worker thread "ImageService".
     */
    public ImageService() {
        this("ImageService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ImageService", "onCreate");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.d("ImageService", "onStartCommand");
        if (intent != null) {
            final Uri imageUri = intent.getParcelableExtra("imageUri");
            // An intent without an image Uri uploads nothing and only goes on to the superclass.
            if (imageUri != null) {
                // Missing extras default to upload type 1 and id 0.
                final int uploadType = intent.getIntExtra("uploadType", 1);
                final int id = intent.getIntExtra("id", 0);
                // The encoding and the request run on their own thread rather than on the
                // service's main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sent as a data URI: a fixed JPEG prefix followed by the base64 text from
                        // encodeUriToBase64.
                        String image = "data:image/jpeg;base64," + ImageUtils.encodeUriToBase64(ImageService.this, imageUri);
                        // The type and id go along with the data-URI string in the request
                        // parameters.
                        Map<String, String> param = HttpHelper.getUpdatePhotoParams(uploadType, id, image);
                        // The Runnable itself is passed where activities pass themselves as the
                        // third argument.
                        HttpUtils.getInstance().toPOSTAsy(HttpHelper.UPLOAD_INDEX, param, this, new HttpUtils.ResultCallback() {
                            @Override
                            public void onError(Exception e) {
                                ToastUtils.showToast(YunYanWisdomApplication.getInstance(), R.string.network_anomaly);
                            }

                            @Override
                            public void onResponse(String result) {
                                Log.v("ImageService", result);
                                ErrorBean bean = GsonUtils.fromJson(result, ErrorBean.class);
                                if (bean != null) {
                                    if (bean.error_code == 200) {
                                        // Only id 0 triggers the event; EditUserInfoActivity
                                        // starts avatar uploads with id 0.
                                        if (id == 0) {
                                            EventBus.getDefault().post(666);
                                        }
                                    } else if (!TextUtils.isEmpty(bean.msg)) {
                                        // The application context is used because no activity is
                                        // held here.
                                        ToastUtils.showToast(YunYanWisdomApplication.getInstance(), bean.msg);
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }
        // The intent is still passed to the IntentService superclass, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ImageService", "onDestroy");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }
}
