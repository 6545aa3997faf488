/*
 * Shows a text-input dialog pinned to the bottom of the screen. When the user taps send with
 * non-empty text, it posts that text as a String on the default EventBus and closes.
 * onCreateDialog builds the full-size cancelable window, and onCreateView inflates one of two
 * layouts and wires send, background and back handling to dismiss. onViewCreated then clears the
 * window background and hooks a keyboard-visibility watcher onto the activity's decor view, whose
 * listener is kept in mLayoutListener so onDestroyView can detach it.
 */
package com.mirevio.yunyanwisdom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.R;
import com.mirevio.yunyanwisdom.utils.ToastUtils;
import com.mirevio.yunyanwisdom.widget.BackEditText;

import org.greenrobot.eventbus.EventBus;

public class InputBottomFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Chooses the layout: 0 inflates fragment_input and any other value inflates dialog_input. It
     * is set only by getInstance and is not kept in arguments, so an instance the framework
     * recreates through the no-argument constructor gets 0.
     */
    private int type;
    private BackEditText mEditText;
    /** Added to the activity's decor view with this fragment's view, and removed with it. */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public static InputBottomFragment getInstance(int type) {
        InputBottomFragment f = new InputBottomFragment();
        f.type = type;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (type == 0) view = inflater.inflate(R.layout.fragment_input, container, false);
        else view = inflater.inflate(R.layout.dialog_input, container, false);
        mEditText = view.findViewById(R.id.edit_text);
        view.findViewById(R.id.v_bg).setOnClickListener(this);
        view.findViewById(R.id.tv_send).setOnClickListener(this);
        // A back press that the edit text reports through its back listener closes the whole
        // dialog.
        mEditText.setBackListener(new BackEditText.BackListener() {
            @Override
            public void back(TextView view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (getActivity() != null) {
            // Registering also stores the listener in mLayoutListener as a side effect; with no
            // activity nothing is stored, and onDestroyView skips removal.
            new KeyboardVisibilityEvent().setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen) {
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener sits on the activity's window, which outlives this view, so it has to be
        // removed here or it keeps running after the dialog closes.
        if (getActivity() != null && mLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        Dialog dialog = new Dialog(getContext(), R.style.BottomFragmentDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling by a touch outside goes through the fragment's dismiss, so the fragment
        // itself is closed and not only its dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with full width and height makes the window cover the whole screen; taps
        // on the layout's v_bg view dismiss through onClick.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key after dismissing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                String s = mEditText.getText().toString();
                // isEmpty rejects only null and ""; a whitespace-only entry such as "  " passes
                // and is posted.
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast(getContext(), "请输入内容");
                    return;
                }
                // Subscribers taking a String on the default bus receive the text; the dialog
                // closes only after posting.
                EventBus.getDefault().post(s);
                dismiss();
                break;
            case R.id.v_bg:
                dismiss();
                break;
        }
    }

    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean isOpen);
    }

    public class KeyboardVisibilityEvent {
        /**
         * Starts false, so a first layout with the keyboard closed reports nothing; the listener
         * fires only when the computed state flips.
         */
        private boolean isShow = false;

        public KeyboardVisibilityEvent() {
        }

        public void setEventListener(@NonNull final Activity activity, @NonNull final KeyboardVisibilityEventListener listener) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View decorView = activity.getWindow().getDecorView();
                    Rect r = new Rect();
                    decorView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = decorView.getHeight();
                    // keyboard is considered open when the visible area is below 80% of the window
                    double rate = (double) (r.bottom - r.top) / (double) screenHeight;
                    boolean isOpen = rate < 0.8D;
                    if (isOpen != isShow) {
                        isShow = isOpen;
                        listener.onVisibilityChanged(isShow);
                    }

                }
            });
        }
    }
}
