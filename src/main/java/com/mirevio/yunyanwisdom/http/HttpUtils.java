/*
 * Sends GET and form-POST requests through OkHttp and hands each result back on the Android main
 * thread. Each public request method builds a Request and passes it to deliveryResult.
 * deliveryResult stores the callback in a field and enqueues the call. OkHttp's background
 * callback wraps the outcome in a Message that the main-looper Handler routes to onResponse or
 * onError. Each instance owns its own client and in-memory cookie store, so cookies are shared
 * only by requests made through the same instance.
 */
package com.mirevio.yunyanwisdom.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求封装类
 *
 */
public class HttpUtils {
    private static final String TAG = "OkHttpUtils";
    private static final boolean LOGCAT = true;
    private static final int TIMEOUT = 15;

    private OkHttpClient mOkHttpClient;
    private ResultCallback mResultCallback;
    /**
     * The Handler is bound to the main looper, so both callbacks run on the UI thread whichever
     * OkHttp thread produced the result. what 0 carries a String body and what 1 carries an
     * Exception.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The callback is read when the message arrives, not when the request starts.
                    // If the same instance started a later request in the meantime, the result
                    // goes to that newer callback.
                    if (mResultCallback != null) {
                        mResultCallback.onResponse((String) msg.obj);
                    }
                    break;
                case 1:
                    if (mResultCallback != null) {
                        mResultCallback.onError((Exception) msg.obj);
                    }
                    break;
            }
            return true;
        }
    });


    /**
     * 获取Utils实例
     *
     * @return
     */
    public static HttpUtils getInstance() {
        // Each call returns a fresh object with its own OkHttpClient, cookie store and callback
        // slot; nothing is cached here.
        return new HttpUtils();
    }

    private HttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)//读取超时
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)//写入超时
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)//连接超时
                .retryOnConnectionFailure(true)//连接失败后是否重新请求
                .cookieJar(new CookieJar() {
                    // Kept per host, so a cookie set by one endpoint goes with requests to the others.
                    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }

                    @Override
                    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                        // put replaces the whole list kept for the host with this response's
                        // cookies, so earlier cookies for that host are dropped rather than
                        // merged.
                        cookieStore.put(url.host(), cookies);
                    }
                })
                .build();
    }

    /**
     * get方式异步请求
     *
     * @param url            请求接口地址
     * @param resultCallback 回调函数
     */
    public void toGetAsy(String url, ResultCallback resultCallback) {
        if (LOGCAT)
            Log.d(TAG, url);
        Request request = new Request.Builder().url(url).build();
        deliveryResult(resultCallback, request);
    }

    /**
     * get方式异步请求
     *
     * @param url            请求接口地址
     * @param tag            请求Tag标记
     * @param resultCallback 回调函数
     */
    public void toGetAsy(String url, Object tag, ResultCallback resultCallback) {
        if (LOGCAT)
            Log.d(TAG, url);
        Request request = new Request.Builder().url(url).tag(tag).build();
        deliveryResult(resultCallback, request);
    }

    /**
     * post方式异步请求
     *
     * @param url            请求接口地址
     * @param params         参数
     * @param resultCallback 回调函数
     */
    public void toPOSTAsy(String url, Map<String, String> params, ResultCallback resultCallback) {
        if (LOGCAT)
            Log.d(TAG, url);
        FormBody.Builder builder = new FormBody.Builder();
        // Form fields are added in HashMap iteration order, which need not match the order the
        // builder inserted them.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder().url(url).post(formBody).build();
        deliveryResult(resultCallback, request);
    }

    /**
     * post方式异步请求
     *
     * @param url            请求接口地址
     * @param params         参数
     * @param tag            请求Tag标记
     * @param resultCallback 回调函数
     */
    public void toPOSTAsy(String url, Map<String, String> params, Object tag, ResultCallback resultCallback) {
        if (LOGCAT)
            Log.d(TAG, url);
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        FormBody formBody = builder.build();
        // The tag is attached to the Request and can later be read back from it through
        // request.tag().
        Request request = new Request.Builder().url(url).tag(tag).post(formBody).build();
        deliveryResult(resultCallback, request);
    }

    /**
     * 处理请求结果，并格式化到UI线程使用
     *
     * @param resultCallback
     * @param request
     */
    private void deliveryResult(ResultCallback resultCallback, Request request) {
        // The callback must be stored before enqueue; otherwise a fast result could reach the
        // Handler while the field still holds the old callback.
        this.mResultCallback = resultCallback;
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failures, such as a timeout after the 15-second limits or no connection,
                // arrive here and become a what-1 message.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = e;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Message message = Message.obtain();
                // An error status, or a body cut off while it is read, goes to onError.
                try (Response r = response) {
                    // The try-with-resources closes the response once the body has been read. For
                    // example, a 404 response yields IOException("HTTP 404") and never reads the
                    // body.
                    message.obj = r.isSuccessful() ? r.body().string() : new IOException("HTTP " + r.code());
                } catch (IOException e) {
                    message.obj = e;
                }
                // The message kind is derived from the payload type: a String becomes 0 (success),
                // and anything else becomes 1 (error).
                message.what = message.obj instanceof String ? 0 : 1;
                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * 返回请求结果接口
     */
    public interface ResultCallback<T extends String> {
        /**
         * 访问成功回调函数
         *
         * @param response
         */
        void onResponse(T response);

        /**
         * 访问失败回调函数
         *
         * @param exception
         */
        void onError(Exception exception);
    }

}
