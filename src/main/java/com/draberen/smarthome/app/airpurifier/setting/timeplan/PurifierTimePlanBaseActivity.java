/*
 * Shared screen for editing one time plan: selected weekdays, a start and an end time, and an
 * on/off switch. onCreate loads the plan from PurifierTimePlanRepository when the intent carries a
 * tag, and otherwise makes a new plan that starts switched off. It then runs the subclass hooks
 * for days and times, binds the views and wires them. The time picker dialogs report back through
 * onTimeSet, which keeps start and end apart and redraws the shown times. Subclasses supply the
 * title bar and what confirming does; the delete icon asks the repository to remove the plan.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.timeplan.bean.PurifierTimePlanLocalBean;
import com.draberen.smarthome.lib.style.bean.ItemCheck;
import com.draberen.smarthome.lib.style.dialog.DialogFactory;
import com.draberen.smarthome.lib.style.dialog.SmartisanTimePickerDialog1Day;
import com.draberen.smarthome.lib.style.util.ToastShowUtil;
import com.draberen.smarthome.lib.style.widget.MultipleItemCheckList;
import com.draberen.smarthome.lib.style.widget.SettingItemSwitch;
import com.draberen.smarthome.lib.style.widget.SettingItemText;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.lib.style.widget.timepicker.SmartisanTimePicker1Day;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.List;

public abstract class PurifierTimePlanBaseActivity extends AppCompatActivity implements SmartisanTimePickerDialog1Day.OnTimeSetListener {

    /**
     * Both refer to this activity: the context is used for toasts, the activity for posting them
     * to the UI thread.
     */
    protected Activity mActivity;
    protected Context mContext;

    protected List<ItemCheck> mWeekDayChecks;
    /**
     * Hour at index 0 and minute at index 1. The constructor default of 22:00 to 08:00 stands
     * unless a subclass hook replaces it.
     */
    protected int[] mStartTime;
    protected int[] mEndTime;

    protected TitleBarCustom mTitleBar;
    protected MultipleItemCheckList mList;
    protected SettingItemText mStartTimeWidget;
    protected SettingItemText mEndTimeWidget;
    protected DialogFactory.ITimePickerDialog mStartTimePickerDialog;
    protected DialogFactory.ITimePickerDialog mEndTimePickerDialog;
    protected View mDeleteIcon;
    protected boolean showDeleteBtn;
    protected SettingItemSwitch mTimePlanSwitcher;
    protected View mTimePlanContent;
    protected RelativeLayout mScrollViewContent;

    protected String mTimePlanTag;
    protected PurifierTimePlanLocalBean mPurifierTimePlanLocalBean;

    /**
     * Intent extra holding the tag of an existing plan; an empty or absent value means a new plan.
     */
    public static final String PURIFIER_TIME_PLAN_TAG = "purifier_time_plan_tag";

    public PurifierTimePlanBaseActivity() {
        super();
        showDeleteBtn = false;
        mStartTime = new int[]{22, 0};
        mEndTime = new int[]{8, 0};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(R.layout.purifier_timeplan_base_activity);

        mTimePlanTag = getIntent().getStringExtra(PURIFIER_TIME_PLAN_TAG);
        LogUtil.d("time plan tag : " + mTimePlanTag);
        if (hasTimePlan()) {
            mPurifierTimePlanLocalBean = PurifierTimePlanRepository.getInstance().getTimePlanBeanLocal(mTimePlanTag);
        } else {
            // A new plan is keyed by this activity's hash code and starts switched off.
            mPurifierTimePlanLocalBean = new PurifierTimePlanLocalBean(String.valueOf(this.hashCode()));
            mPurifierTimePlanLocalBean.setOpen(false);
        }
        // Order matters: the hooks may read the plan object set just above, and initViews needs
        // both the fields the hooks fill and the views findViews binds.
        initParams();
        findViews();
        initViews();
    }

    protected boolean isTimePlanOpen() {
        return mPurifierTimePlanLocalBean.isOpen();
    }

    protected boolean hasTimePlan() {
        return !TextUtils.isEmpty(mTimePlanTag);
    }

    protected abstract void initWeekDaySelect();

    protected abstract void initStartTime();

    protected abstract void initEndTime();

    private void initParams() {
        initWeekDaySelect();
        initStartTime();
        initEndTime();
    }

    private void findViews() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.timePlan_base_title);
        mScrollViewContent = (RelativeLayout) findViewById(R.id.timePlan_scrollView_content);
        mList = (MultipleItemCheckList) findViewById(R.id.timePlan_base_day_select_list);
        mStartTimeWidget = (SettingItemText) findViewById(R.id.timePlan_base_start_time);
        mEndTimeWidget = (SettingItemText) findViewById(R.id.timePlan_base_end_time);
        mDeleteIcon = findViewById(R.id.timePlan_base_delete_btn);
        mTimePlanSwitcher = (SettingItemSwitch) findViewById(R.id.timePlan_scrollView_content_switcher);
        mTimePlanContent = findViewById(R.id.timePlan_scrollView_content_setter);
    }

    @Override
    public void onTimeSet(SmartisanTimePicker1Day picker, int hour, int minute) {
        // Each picker is recognised by comparing its hash code with the one its dialog reports. A
        // callback matching neither dialog leaves both times unchanged.
        if (mStartTimePickerDialog != null && picker.hashCode() == mStartTimePickerDialog.getViewHashCode()) {
            // A start equal to the current end is refused with a toast. For example, with the end
            // at 08:00, choosing 08:00 as the start keeps the old start.
            if (hour == mEndTime[0] && minute == mEndTime[1]) {
                ToastShowUtil.showSmartisanToast(mContext, R.string.timePlan_timeSet_failed, Toast.LENGTH_SHORT);
            } else {
                mStartTime[0] = hour;
                mStartTime[1] = minute;
            }

        } else if (mEndTimePickerDialog != null && picker.hashCode() == mEndTimePickerDialog.getViewHashCode()) {
            if (hour == mStartTime[0] && minute == mStartTime[1]) {
                ToastShowUtil.showSmartisanToast(mContext, R.string.timePlan_timeSet_failed, Toast.LENGTH_SHORT);
            } else {
                mEndTime[0] = hour;
                mEndTime[1] = minute;
            }
        }

        // Whichever picker answered, both dialogs are closed and the displayed times are redrawn.
        if (mStartTimePickerDialog != null) {
            mStartTimePickerDialog.dismiss();
        }
        if (mEndTimePickerDialog != null) {
            mEndTimePickerDialog.dismiss();
        }

        updateTimePickerViews();
    }

    private String formatTime(int time) {
        // Pads single digits to two, so 7 becomes "07" and 12 stays "12".
        return (time < 10 ? "0" : "") + time;
    }

    protected void updateTimePickerViews() {
        // With the constructor defaults this shows 22:00 and 08:00.
        mStartTimeWidget.setSubTitle(formatTime(mStartTime[0]) + ":" + formatTime(mStartTime[1]));
        mEndTimeWidget.setSubTitle(formatTime(mEndTime[0]) + ":" + formatTime(mEndTime[1]));
    }

    protected void initDeleteIcon() {
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener hands the repository the current plan. Success closes the screen;
                // failure shows a toast.
                PurifierTimePlanRepository.getInstance().removeTimePlan(new PurifierTimePlanRepository.RemoveTimePlanListener() {
                    @Override
                    public PurifierTimePlanLocalBean getTimer() {
                        return mPurifierTimePlanLocalBean;
                    }

                    @Override
                    public void onRemoved() {
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        showTimePlanToastFailed();
                    }
                });
            }
        });
    }

    private void showStartTimePicker() {
        // Any open start dialog is closed first, so the field always points at the visible one;
        // the new dialog opens at the current start time.
        if (mStartTimePickerDialog != null && mStartTimePickerDialog.isShowing()) {
            mStartTimePickerDialog.dismiss();
        }
        mStartTimePickerDialog = DialogFactory.buildTimePickerDialog(this, this);
        mStartTimePickerDialog.setTitle(R.string.timePlan_startTime_title);
        mStartTimePickerDialog.setTimeHourValue(mStartTime[0]);
        mStartTimePickerDialog.setTimeMinuteValue(mStartTime[1]);
        mStartTimePickerDialog.show();
    }

    private void showEndTimePicker() {
        if (mEndTimePickerDialog != null && mEndTimePickerDialog.isShowing()) {
            mEndTimePickerDialog.dismiss();
        }
        mEndTimePickerDialog = DialogFactory.buildTimePickerDialog(this, this);
        mEndTimePickerDialog.setTitle(R.string.timePlan_endTime_title);
        mEndTimePickerDialog.setTimeHourValue(mEndTime[0]);
        mEndTimePickerDialog.setTimeMinuteValue(mEndTime[1]);
        mEndTimePickerDialog.show();
    }

    protected abstract void initTitleBar();

    private void initViews() {
        initTitleBar();
        initDeleteIcon();
        // The check list is given the same ItemCheck list object the subclass built, and confirm
        // passes that object on to the plan.
        mList.init(mWeekDayChecks, null);
        mStartTimeWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimePicker();
            }
        });
        mEndTimeWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndTimePicker();
            }
        });

        mTimePlanSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the content visibility and the plan's open flag at once,
                // before any confirm.
                mTimePlanContent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mPurifierTimePlanLocalBean.setOpen(isChecked);
            }
        });
        updateTimePickerViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch and the content are synced from the plan's open flag each time the screen
        // resumes.
        mTimePlanSwitcher.setChecked(isTimePlanOpen());
        mTimePlanContent.setVisibility(isTimePlanOpen() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }

    protected void showTimePlanToastFailed() {
        // Posted to the UI thread, so the repository's failure callback can call this from any
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastShowUtil.showSmartisanToast(mContext, R.string.timePlan_set_failed, Toast.LENGTH_SHORT);
            }
        });
    }
}
