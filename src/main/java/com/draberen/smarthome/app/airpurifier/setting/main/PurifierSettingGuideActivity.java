package com.draberen.smarthome.app.airpurifier.setting.main;

import com.draberen.smarthome.app.airpurifier.R;

/**
 * The purifier user guide, one step per entry: the same text screen as the FAQ.
 */
public class PurifierSettingGuideActivity extends PurifierSettingFAQActivity {
    @Override
    protected int getTitleId() {
        return R.string.purifier_setting_guide;
    }

    @Override
    protected int getEntriesId() {
        return R.array.purifier_guide;
    }
}
