/*
 * Hour and minute picker built in code as two NumberPicker wheels with a ":" label between them,
 * laid out horizontally and centred. Both wheels show two-digit values through a shared formatter.
 * The 12-hour view only swaps the hour wheel's displayed labels, so the getters and setters always
 * work with raw 0..23 and 0..59 values.
 */
package com.draberen.smarthome.lib.style.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Hour and minute wheels for a time within one day (00:00 to 23:59). In 12-hour view the hour
 * wheel shows "12 AM" .. "11 PM" but its value stays 0..23.
 */
public class SmartisanTimePicker1Day extends LinearLayout {

    private final NumberPicker mHour;
    private final NumberPicker mMinute;

    public SmartisanTimePicker1Day(Context context) {
        this(context, null);
    }

    public SmartisanTimePicker1Day(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The hour wheel runs 0..23 and the minute wheel 0..59. The hour range has 24 entries,
        // which is the length the 12-hour label array must match.
        mHour = wheel(context, 23);
        mMinute = wheel(context, 59);
        TextView colon = new TextView(context);
        colon.setText(":");
        addView(mHour);
        addView(colon);
        addView(mMinute);
        // The picker starts in 24-hour view, so the hour wheel has no displayed-value array and
        // uses the two-digit formatter.
        setIs24HourView(true);
    }

    private static NumberPicker wheel(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // With Locale.US the digits stay ASCII whatever the device locale is. For example,
                // 7 shows as "07".
                return String.format(Locale.US, "%02d", value);
            }
        });
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    public void setIs24HourView(boolean is24HourView) {
        String[] names = null;
        if (!is24HourView) {
            names = new String[24];
            for (int h = 0; h < 24; h++) {
                // For example, h = 0 gives "12 AM", h = 12 gives "12 PM" and h = 13 gives "1 PM".
                names[h] = (h % 12 == 0 ? 12 : h % 12) + (h < 12 ? " AM" : " PM");
            }
        }
        // Passing null removes the labels again, so the formatter's "00".."23" show in 24-hour
        // view.
        mHour.setDisplayedValues(names);
        // The view is redrawn so the new labels appear at once.
        mHour.invalidate();
    }

    public int getCurrentHour() {
        return mHour.getValue();
    }

    public int getCurrentMinute() {
        return mMinute.getValue();
    }

    public void setCurrentHour(int hour) {
        mHour.setValue(hour);
    }

    public void setCurrentMinute(int minute) {
        mMinute.setValue(minute);
    }
}
