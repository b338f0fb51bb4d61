/*
 * Screen for changing an existing time plan. Instead of defaults, its init hooks take the weekdays
 * and times from the plan the base screen loaded by tag. On confirm it writes them back to that
 * plan and closes.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan;

import android.os.Bundle;
import android.view.View;

import com.draberen.smarthome.app.airpurifier.R;

public class PurifierTimePlanModifyActivity extends PurifierTimePlanBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which builds and wires the views.
        showDeleteBtn = false;
        super.onCreate(savedInstanceState);
    }

    protected void initWeekDaySelect() {
        // Runs inside the base onCreate after the plan has been loaded, so the bean is already
        // set. The field refers to whatever object getWeekDay returns.
        mWeekDayChecks = mPurifierTimePlanLocalBean.getWeekDay();
    }

    protected void initStartTime() {
        mStartTime = mPurifierTimePlanLocalBean.getStartTime();
    }

    protected void initEndTime() {
        mEndTime = mPurifierTimePlanLocalBean.getEndTime();
    }

    protected void initTitleBar() {
        mTitleBar.setTitle(getString(R.string.timePlan_modify_title));
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the days and times back to the same plan object before closing.
                mPurifierTimePlanLocalBean.setWeekDay(mWeekDayChecks);
                mPurifierTimePlanLocalBean.setStartTime(mStartTime);
                mPurifierTimePlanLocalBean.setEndTime(mEndTime);
                finish();

            }
        });
    }

}
