/*
 * Wraps a SmartisanTimePicker1Day in a title-less dialog and sets the picker from the
 * constructor's hour, minute and 24-hour flag. Ok reads the picker's current hour and minute when
 * it is clicked and hands them to the listener before dismissing. Cancel goes through
 * Dialog.cancel. The setters forward straight to the picker, so values can change after
 * construction, and getTimePickerView exposes the picker itself.
 */
package com.draberen.smarthome.lib.style.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;
import com.draberen.smarthome.lib.style.widget.timepicker.SmartisanTimePicker1Day;

/**
 * Dialog with a title, a SmartisanTimePicker1Day and cancel / ok buttons. Ok reports the picked time
 * to the listener together with the picker, then closes the dialog.
 */
public class SmartisanTimePickerDialog1Day extends Dialog {

    public interface OnTimeSetListener {
        void onTimeSet(SmartisanTimePicker1Day picker, int hour, int minute);
    }

    private final SmartisanTimePicker1Day mPicker;
    private final TextView mTitle;

    public SmartisanTimePickerDialog1Day(Context context, final OnTimeSetListener listener,
                                         int hour, int minute, boolean is24HourView) {
        super(context);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_picker_dialog_1day);
        mTitle = (TextView) findViewById(R.id.time_picker_dialog_title);
        mPicker = (SmartisanTimePicker1Day) findViewById(R.id.time_picker_dialog_picker);
        mPicker.setIs24HourView(is24HourView);
        mPicker.setCurrentHour(hour);
        mPicker.setCurrentMinute(minute);
        findViewById(R.id.time_picker_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss() so that an OnCancelListener set on the
                // dialog runs. The ok path only dismisses, so it never triggers that listener.
                cancel();
            }
        });
        findViewById(R.id.time_picker_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; in that case the dialog simply closes.
                if (listener != null) {
                    listener.onTimeSet(mPicker, mPicker.getCurrentHour(), mPicker.getCurrentMinute());
                }
                dismiss();
            }
        });
    }

    public SmartisanTimePicker1Day getTimePickerView() {
        return mPicker;
    }

    public void setPickerTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setPickerTitle(String title) {
        mTitle.setText(title);
    }

    public void setIs24HourView(boolean is24HourView) {
        mPicker.setIs24HourView(is24HourView);
    }

    public void setCurrentHour(int hour) {
        mPicker.setCurrentHour(hour);
    }

    public void setCurrentMinute(int minute) {
        mPicker.setCurrentMinute(minute);
    }
}
