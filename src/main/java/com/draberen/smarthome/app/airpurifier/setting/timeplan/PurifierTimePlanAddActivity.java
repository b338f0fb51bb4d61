/*
 * Screen for creating a new weekly time plan on top of the shared base screen. It fills the base
 * with every day unchecked and with start and end times parsed from string resources. On confirm
 * it copies the edited days and times into the plan object before closing.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan;

import android.os.Bundle;
import android.view.View;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.setting.timeplan.bean.PurifierTimePlanLocalBean;
import com.draberen.smarthome.lib.style.bean.ItemCheck;

import java.util.ArrayList;

public class PurifierTimePlanAddActivity extends PurifierTimePlanBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDeleteBtn = false;
    }

    protected void initWeekDaySelect() {
        String[] weekDayList = PurifierTimePlanLocalBean.WEEK_DAY;
        mWeekDayChecks = new ArrayList<>();
        // One unchecked entry per WEEK_DAY name, in the same order.
        for (int i = 0; i < weekDayList.length; i++) {
            String title = weekDayList[i];
            mWeekDayChecks.add(new ItemCheck(title, false));
        }
    }

    protected void initStartTime() {
        // The resource must be an hour and a minute separated by a colon, so a value like "07:30"
        // gives {7, 30}. Without a colon, arr[1] throws; a part that is not digits makes
        // Integer.valueOf throw.
        String[] arr = getString(R.string.timePlan_startTime_defaultValue).split(":");
        mStartTime[0] = Integer.valueOf(arr[0]);
        mStartTime[1] = Integer.valueOf(arr[1]);
    }

    protected void initEndTime() {
        String[] arr = getString(R.string.timePlan_endTime_defaultValue).split(":");
        mEndTime[0] = Integer.valueOf(arr[0]);
        mEndTime[1] = Integer.valueOf(arr[1]);
    }

    protected void initTitleBar() {
        mTitleBar.setTitle(getString(R.string.timePlan_add_title));
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the edited days and times into the plan object; nothing else is stored
                // here before the screen closes.
                mPurifierTimePlanLocalBean.setWeekDay(mWeekDayChecks);
                mPurifierTimePlanLocalBean.setStartTime(mStartTime);
                mPurifierTimePlanLocalBean.setEndTime(mEndTime);
                finish();
            }
        });
    }
}
