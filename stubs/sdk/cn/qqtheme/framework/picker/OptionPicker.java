// Stand-in for AndroidPicker's OptionPicker: one wheel of text items. setTextSize is looks only.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

public class OptionPicker extends WheelPicker {
    private final String[] mItems;
    private int mSelectedIndex;
    private boolean mCycleDisable;
    private OnOptionPickListener mListener;
    private NumberPicker mWheel;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        mItems = items;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
    }

    public void setTextSize(int size) {
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        mListener = listener;
    }

    @Override
    protected View makeCenterView() {
        mWheel = new NumberPicker(activity);
        mWheel.setDisplayedValues(mItems);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(mItems.length - 1);
        mWheel.setValue(mSelectedIndex);
        mWheel.setWrapSelectorWheel(!mCycleDisable);
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return mWheel;
    }

    @Override
    protected void onSubmit() {
        mSelectedIndex = mWheel.getValue();
        if (mListener != null) mListener.onOptionPicked(mSelectedIndex, mItems[mSelectedIndex]);
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
