package com.mirevio.yunyanwisdom.utils;

public class PhoneUtils {

    /**
     * 是否为 11 位大陆手机号
     */
    public static boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
