/*
 * Shows a titled page of text: the title and a string array come from getTitleId and getEntriesId,
 * and the array's entries are joined with blank lines into one TextView. Subclasses reuse the
 * whole screen by overriding only those two ids.
 */
package com.draberen.smarthome.app.airpurifier.setting.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

/**
 * The purifier's frequently asked questions, one question and its answer per pair of entries.
 */
public class PurifierSettingFAQActivity extends AppCompatActivity {
    /**
     * Overridden by subclasses to show another title on the same page.
     */
    protected int getTitleId() {
        return R.string.purifier_setting_faq;
    }

    protected int getEntriesId() {
        return R.array.purifier_faq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purifier_setting_text_page);
        TitleBarCustom titleBar = (TitleBarCustom) findViewById(R.id.setting_text_page_title);
        titleBar.setTitle(getString(getTitleId()));
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.setting_text_page_content))
                .setText(TextUtils.join("\n\n", getResources().getStringArray(getEntriesId())));
    }

    @Override
    public void finish() {
        // Plays the sub-screen exit transition after every finish, including the title bar's back
        // button.
        super.finish();
        ActivitySwitchUtil.exitSub(this);
    }
}
