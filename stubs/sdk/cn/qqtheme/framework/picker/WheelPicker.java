// Stand-in for AndroidPicker's WheelPicker: wheels shown in a dialog with confirm and cancel.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public abstract class WheelPicker {
    protected final Activity activity;
    private boolean mCanceledOnTouchOutside;
    private CharSequence mTitle;
    private AlertDialog mDialog;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        mCanceledOnTouchOutside = canceled;
    }

    public void setTitleText(CharSequence title) {
        mTitle = title;
        if (mDialog != null) mDialog.setTitle(title);
    }

    protected CharSequence getTitleText() {
        return mTitle;
    }

    /** The wheels; called once per show, before the dialog is built. */
    protected abstract View makeCenterView();

    /** Confirm pressed: report the picked value. */
    protected abstract void onSubmit();

    public void show() {
        View view = makeCenterView();
        mDialog = new AlertDialog.Builder(activity).setTitle(mTitle).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        mDialog.show();
    }
}
