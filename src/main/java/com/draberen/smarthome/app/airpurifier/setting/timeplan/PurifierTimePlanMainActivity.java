/*
 * Entry screen for time plans. It shows only the empty-state layout and gives two ways to open the
 * screen for creating a plan: the add icon and the title bar's right button. The add screen is
 * started without a plan tag, so it creates a new plan rather than loading one.
 */
package com.draberen.smarthome.app.airpurifier.setting.timeplan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;

public class PurifierTimePlanMainActivity extends AppCompatActivity {

    private TitleBarCustom mTitleBar;
    private View mNoTimePlanRoot;
    private View mHasTimePlanRoot;
    private ImageView mAdd;

    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.purifier_timeplan_main_activity);
        findViews();
        initViews();
    }

    private void findViews() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.timePlan_main_title);
        mNoTimePlanRoot = findViewById(R.id.timePlan_main_noTimePlan_root);
        mAdd = (ImageView) findViewById(R.id.timePlan_add);
        mHasTimePlanRoot = findViewById(R.id.timePlan_main_hasTimePlan_root);
    }

    private void initViews() {
        updateViewVisibleState();
        initTitleBar();
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePlanAddActivity();
            }
        });
    }

    /**
     * The empty state is always shown and the layout for existing plans always hidden; nothing
     * here checks for stored plans.
     */
    private void updateViewVisibleState() {
            mNoTimePlanRoot.setVisibility(View.VISIBLE);
            mHasTimePlanRoot.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePlanAddActivity();
            }
        });
    }

    private void startTimePlanAddActivity() {
        // No extra is set, so PURIFIER_TIME_PLAN_TAG is absent and the add screen treats the plan
        // as new.
        Intent intent = new Intent();
        intent.setClass(mContext, PurifierTimePlanAddActivity.class);
        startActivity(intent);
    }
}
