/*
 * Lazily created singleton that wraps one private SharedPreferences file, opened with the
 * application context. It stores a first-run flag, an error string and a token. Writes use apply,
 * so they are committed asynchronously.
 */
package com.mirevio.yunyanwisdom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirevio.yunyanwisdom.YunYanWisdomApplication;

public class SharedPreferencesUtils {

    private static final String SP_FILE_NAME = "mirevio_yunyanwisdom";

    private SharedPreferences mSharedPreferences;

    private static SharedPreferencesUtils sInstance = null;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SharedPreferencesUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtils(YunYanWisdomApplication.getInstance());
        }
        return sInstance;
    }

    private SharedPreferencesUtils() {
        // no instance
    }

    private SharedPreferencesUtils(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstRun(boolean flag) {
        mSharedPreferences.edit().putBoolean("first_run", flag).apply();
    }

    public boolean isFirstRun() {
        // Defaults to true when the key has never been written, so a fresh install reports a first
        // run.
        return mSharedPreferences.getBoolean("first_run", true);
    }

    public void setError(String error) {
        mSharedPreferences.edit().putString("error", error).apply();
    }

    public String getError() {
        // Returns an empty string rather than null when no error has been stored; getToken does
        // the same.
        return mSharedPreferences.getString("error", "");
    }

    public void setToken(String token) {
        mSharedPreferences.edit().putString("token", token).apply();
    }

    public String getToken() {
        return mSharedPreferences.getString("token", "");
    }

}
