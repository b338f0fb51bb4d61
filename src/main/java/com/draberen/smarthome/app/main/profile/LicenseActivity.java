/*
 * Shows the licence layout and closes on the title bar's left button.
 */
package com.draberen.smarthome.app.main.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

/**
 * Shows the licence text of the app, opened from the profile's clause row.
 */
public class LicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity);
        ((TitleBarCustom) findViewById(R.id.license_title)).setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every close path, the title bar button and the Back key alike, goes through finish(), so
     * ActivitySwitchUtil.exitSub runs after each one.
     */
    @Override
    public void finish() {
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }
}
