/*
 * Keeps at most one loading dialog in a static field: showing first dismisses any previous one,
 * and dismissing clears the field whether or not the dialog was still showing.
 */
package com.mirevio.yunyanwisdom.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mirevio.yunyanwisdom.R;

public class LoadingDialog {
    private static Dialog sDialog;

    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        View view = View.inflate(context, R.layout.loading_layout, null);
        sDialog = new AlertDialog.Builder(context).setView(view).create();
        sDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }

}
