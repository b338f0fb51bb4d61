/*
 * Popup that lets the user pick a day and a time of day, then reports the combined moment in
 * milliseconds to an OnTimeSetListener. The constructor inflates the calendar and time picker and
 * stores the current, minimum and maximum times. prepareShow pushes those stored values into the
 * views and attaches the button listeners. On confirm, onClick merges the calendar's selected day
 * with the picker's hour and minute, calls the listener, then dismisses.
 */
package smartisan.widget.calendar;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import smartisan.util.CalendarUtils;
import smartisan.widget.OnTimeSetListener;
import smartisan.widget.R;
import smartisan.widget.support.SmartisanPopupMenu;

public class SmartisanCalendarPopupDialog extends SmartisanPopupMenu implements View.OnClickListener {

    protected CalendarView mCalendarView;
    protected SmartisanTimePicker1Day mTimePickEx;
    private OnTimeSetListener mCallBack;
    /**
     * Initial selection in milliseconds; it reaches the views only in prepareShow.
     */
    private long mCurrentTimeMills;
    private long mMaxTimeMills;
    private long mMinTimeMills;
    /**
     * Set in prepareShow just to split mCurrentTimeMills into hour and minute for the picker.
     */
    private Calendar mCurrentCal;

    public SmartisanCalendarPopupDialog(Context context, OnTimeSetListener callBack) {
        // Current and minimum time are both "now", so the selectable range starts at the moment
        // the dialog is built and ends at the utility's maximum.
        this(context, callBack, System.currentTimeMillis(), System.currentTimeMillis(), CalendarUtils.getMaxTimeMills());
    }

    public SmartisanCalendarPopupDialog(Context context, OnTimeSetListener callBack, long currentTimeMills, long minTimeMills,
            long maxTimeMills) {
        super(context);
        mCallBack = callBack;
        // The width is set before the views are inflated, and initViews relies on mContext being
        // set by the superclass constructor.
        mContentAreaWidth = context.getResources().getDimensionPixelOffset(R.dimen.calendar_popup_window_width);
        initViews();
        initDatas(currentTimeMills, minTimeMills, maxTimeMills);
    }

    /**
     * Only stores the values, so calling this after construction affects the views only when
     * prepareShow runs again.
     */
    protected void initDatas(long currentTimeMills, long minTimeMills, long maxTimeMills) {
        this.mCurrentTimeMills = currentTimeMills;
        this.mMaxTimeMills = maxTimeMills;
        this.mMinTimeMills = minTimeMills;
    }

    protected void setOnClickListerners() {
        mMenuPanelView.findViewById(R.id.cancel).setOnClickListener(this);
        mMenuPanelView.findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.confirm) {
            // The hour and minute of this Time are overwritten below, so only its day matters.
            Time time = mCalendarView.getCurrentTime();

            // apply the picked hour and minute to the selected day
            time.hour = mTimePickEx.getCurrentHour();
            time.minute = mTimePickEx.getCurrentMinute();
            // normalize(true) recomputes the fields and returns epoch millis; if the selected
            // day's Time reads 00:00 and the picker shows 14:30, the result is 14:30 on that day.
            notifyAndDismiss(time.normalize(true));
        }
    }

    /**
     * The listener is optional; the dialog is dismissed even when none was given.
     */
    private void notifyAndDismiss(long time) {
        if (mCallBack != null) {
            mCallBack.onTimeSet(time);
        }
        dismiss();
    }

    @Override
    protected void prepareShow() {
        mCalendarView.initTimes(mMinTimeMills, mCurrentTimeMills, mMaxTimeMills);
        mCurrentCal = Calendar.getInstance();
        mCurrentCal.setTimeInMillis(mCurrentTimeMills);
        // HOUR_OF_DAY gives 0 to 23, matching the 24-hour value later read back by getCurrentHour.
        mTimePickEx.setCurrentHour(mCurrentCal.get(Calendar.HOUR_OF_DAY));
        mTimePickEx.setCurrentMinute(mCurrentCal.get(Calendar.MINUTE));
        setOnClickListerners();
    }

    private void initViews() {
        mMenuPanelView = LayoutInflater.from(mContext).inflate(R.layout.calendar_select_time_dialog, null);
        mCalendarView = (CalendarView) mMenuPanelView.findViewById(R.id.calendar_view);
        mTimePickEx = (SmartisanTimePicker1Day) mMenuPanelView.findViewById(R.id.time_picker);
    }

    @Override
    public int getPopupWindowWidth() {
        return super.getPopupWindowWidth();
    }

    @Override
    public int getLeftRightShadowWidth() {
        return super.getLeftRightShadowWidth();
    }

    @Override
    public int getMenuPanelBgRoundCornerRadius() {
        return super.getMenuPanelBgRoundCornerRadius();
    }

    @Override
    public void showCenter() {
        super.showCenter();
    }

    /**
     * Does nothing if the panel or the confirm button is missing.
     */
    public void setRightButtonText(CharSequence text) {
        if (mMenuPanelView != null) {
            Button rightButton = (Button) mMenuPanelView.findViewById(R.id.confirm);
            if (rightButton != null) {
                rightButton.setText(text);
            }
        }
    }

    public void setRightButtonText(int resid) {
        setRightButtonText(mContext.getResources().getString(resid));
    }

    public void setLeftButtonText(CharSequence text) {
        if (mMenuPanelView != null) {
            Button leftButton = (Button) mMenuPanelView.findViewById(R.id.cancel);
            if (leftButton != null) {
                leftButton.setText(text);
            }
        }
    }

    public void setLeftButtonText(int resid) {
        setLeftButtonText(mContext.getResources().getString(resid));
    }
}
