// Stand-in for AndroidPicker's DatePicker: year, month and day wheels kept within the set range;
// month and day are reported with two digits. setUseWeight and setTopPadding are looks only.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePicker extends WheelPicker {
    private int[] mStart = {1900, 1, 1};
    private int[] mEnd = {2100, 12, 31};
    private int[] mSelected = {1900, 1, 1};
    private boolean mResetWhileWheel = true;
    private OnYearMonthDayPickListener mPickListener;
    private OnWheelListener mWheelListener;
    private NumberPicker mYear, mMonth, mDay;

    public DatePicker(Activity activity) {
        super(activity);
    }

    public void setUseWeight(boolean useWeight) {
    }

    public void setTopPadding(int padding) {
    }

    public void setRangeStart(int year, int month, int day) {
        mStart = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        mEnd = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        mSelected = new int[]{year, month, day};
    }

    /** true: turning the year (month) wheel goes back to the first month (day) it allows. */
    public void setResetWhileWheel(boolean reset) {
        mResetWhileWheel = reset;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mPickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        mWheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(mSelected[0]);
    }

    public String getSelectedMonth() {
        return twoDigits(mSelected[1]);
    }

    public String getSelectedDay() {
        return twoDigits(mSelected[2]);
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private int minMonth(int y) {
        return y == mStart[0] ? mStart[1] : 1;
    }

    private int maxMonth(int y) {
        return y == mEnd[0] ? mEnd[1] : 12;
    }

    private int minDay(int y, int m) {
        return y == mStart[0] && m == mStart[1] ? mStart[2] : 1;
    }

    private int maxDay(int y, int m) {
        int days = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        return y == mEnd[0] && m == mEnd[1] ? Math.min(days, mEnd[2]) : days;
    }

    /** Brings the selection into the range and the month, then shows it on the wheels. */
    private void update() {
        int y = Math.max(mStart[0], Math.min(mEnd[0], mSelected[0]));
        int m = Math.max(minMonth(y), Math.min(maxMonth(y), mSelected[1]));
        int d = Math.max(minDay(y, m), Math.min(maxDay(y, m), mSelected[2]));
        mSelected = new int[]{y, m, d};
        if (mYear == null) return;
        mYear.setValue(y);
        setRange(mMonth, minMonth(y), maxMonth(y), m);
        setRange(mDay, minDay(y, m), maxDay(y, m), d);
    }

    private static void setRange(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(Math.min(min, wheel.getMaxValue()));
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setValue(value);
    }

    /**
     * The wheels show bare numbers with no 年, 月 or 日 label after them, while AndroidPicker's
     * DatePicker adds those labels by default.
     */
    private NumberPicker wheel(LinearLayout parent, final int field) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (field > 0) {
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return twoDigits(value);
                }
            });
        }
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mSelected[field] = newVal;
                if (mResetWhileWheel) {
                    if (field == 0) mSelected[1] = minMonth(mSelected[0]);
                    if (field <= 1) mSelected[2] = minDay(mSelected[0], mSelected[1]);
                }
                update();
                if (mWheelListener == null) return;
                int index = newVal - picker.getMinValue();
                if (field == 0) mWheelListener.onYearWheeled(index, getSelectedYear());
                else if (field == 1) mWheelListener.onMonthWheeled(index, getSelectedMonth());
                else mWheelListener.onDayWheeled(index, getSelectedDay());
            }
        });
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        mYear = wheel(layout, 0);
        mMonth = wheel(layout, 1);
        mDay = wheel(layout, 2);
        mYear.setMaxValue(mEnd[0]);
        mYear.setMinValue(mStart[0]);
        mYear.setWrapSelectorWheel(false);
        update();
        // When no title was set, this stub puts the selected date in the title, while
        // AndroidPicker leaves the title empty unless the caller sets it.
        if (getTitleText() == null) {
            setTitleText(getSelectedYear() + "-" + getSelectedMonth() + "-" + getSelectedDay());
        }
        return layout;
    }

    @Override
    protected void onSubmit() {
        // read the wheels as they stand (a value set without turning them fires no change)
        mSelected = new int[]{mYear.getValue(), mMonth.getValue(), mDay.getValue()};
        update();
        if (mPickListener != null) {
            mPickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
