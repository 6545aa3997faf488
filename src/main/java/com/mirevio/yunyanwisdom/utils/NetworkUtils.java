/*
 * Classifies the connection with ConnectivityManager, testing Wi-Fi before mobile, and returns the
 * result as a two-slot string array. Slot 0 is "2" for Wi-Fi, "1" for mobile or otherwise
 * "Unknown", and slot 1 holds the mobile subtype name. The public checks compare slot 0 only, so
 * any other state counts as offline.
 */
package com.mirevio.yunyanwisdom.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关操作工具类
 */
public class NetworkUtils {

    /**
     * 判断是否wifi连接
     *
     * @param context
     * @return
     */
    public static boolean isWifi(Context context) {
        return "2".equals(getNetType(context)[0]);
    }

    /**
     * 判断是否移动网络连接
     *
     * @param context
     * @return
     */
    public static boolean isMobile(Context context) {
        return "1".equals(getNetType(context)[0]);
    }

    /**
     * 判断网络连接是否可用3G/wifi
     *
     * @param context
     * @return
     */
    public static boolean isNetAvailable(Context context) {
        return "1".equals(getNetType(context)[0]) || "2".equals(getNetType(context)[0]);
    }

    /**
     * 判断网络连接类型，获取网络信息
     *
     * @param context
     * @return
     */
    private static String[] getNetType(Context context) {
        String[] netTypes = new String[]{"Unknown", "Unknown"};
        // Without ACCESS_NETWORK_STATE the result stays Unknown, so isNetAvailable is false even
        // on a working connection.
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE",
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            netTypes[0] = "Unknown";
            return netTypes;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            netTypes[0] = "Unknown";
            return netTypes;
        }
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi wins when both are connected, so isMobile is then false.
        if (networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            netTypes[0] = "2";
            return netTypes;
        }
        networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            netTypes[0] = "1";
            // Only this branch fills slot 1, with a name such as LTE; no method here reads it.
            netTypes[1] = networkInfo.getSubtypeName();
            return netTypes;
        }
        return netTypes;
    }
}
