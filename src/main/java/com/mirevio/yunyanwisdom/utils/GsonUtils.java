package com.mirevio.yunyanwisdom.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON 解析：文本不是该类型的 JSON 时返回 null
 */
public class GsonUtils {

    private static final Gson sGson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, clazz, true);
    }

    public static <T> T fromJson(String json, Type type) {
        return fromJson(json, type, true);
    }

    /**
     * @param log 解析失败时是否打印日志
     */
    public static <T> T fromJson(String json, Type type, boolean log) {
        try {
            return sGson.fromJson(json, type);
        } catch (JsonParseException e) {
            if (log) {
                Log.w("GsonUtils", "not " + type + ": " + json, e);
            }
            return null;
        }
    }
}
