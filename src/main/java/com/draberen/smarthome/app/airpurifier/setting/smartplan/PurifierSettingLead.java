/*
 * Introduces smart-plan setup. The start text opens PurifierSettingLocation for a result, passing
 * the MAC address and a flag showing it came from this page. When that flow returns RESULT_OK,
 * this page finishes as well, so the user does not land back on the intro. The title-bar back
 * button finishes the page, and each finish plays the sub-page exit transition.
 */
package com.draberen.smarthome.app.airpurifier.setting.smartplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

public class PurifierSettingLead extends AppCompatActivity {

    /**
     * onActivityResult matches this code to recognize the location screen's result.
     */
    private static final int SETTING_LOCATION_ACTIVITY_REQUEST_CODE = 100;

    private TitleBarCustom mTitleBar = null;
    private TextView mStartText;
    private String mMacAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMacAddress = getIntent().getStringExtra("intent_param_mac_address");
        setContentView(R.layout.activity_purifier_setting_leader);
        initView();
    }

    private void initView() {
        mTitleBar = (TitleBarCustom) findViewById(R.id.setting_smartPlan_leader_titlebar);
        mStartText = (TextView) findViewById(R.id.setting_smartPlan_leader_start) ;

        mTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PurifierSettingLead.this, PurifierSettingLocation.class);
                intent.putExtra("intent_param_mac_address", mMacAddress);
                // Tells the location screen that it was opened from this intro page.
                intent.putExtra("extra_from_leader", true);
                startActivityForResult(intent, SETTING_LOCATION_ACTIVITY_REQUEST_CODE);
                ActivitySwitchUtil.enterSub(PurifierSettingLead.this);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Close the lead page once the location setup completed successfully
        if(requestCode == SETTING_LOCATION_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
            finish();
        }
        // Other request codes and non-OK results leave this page open, so the user can start
        // again.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
