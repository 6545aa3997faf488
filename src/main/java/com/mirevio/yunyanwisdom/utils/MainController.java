/*
 * Shows the main screen's page at position via the MainActivity held by the application singleton.
 */
package com.mirevio.yunyanwisdom.utils;

import com.mirevio.yunyanwisdom.YunYanWisdomApplication;

/**
 * MainActivity跳转页面
 */
public class MainController {

    /**
     * 页面跳转
     *
     * @param position
     */
    public static void toMainPage(int position) {
        YunYanWisdomApplication.getInstance().getMainActivity().setCurrentItem(position);
    }
}
