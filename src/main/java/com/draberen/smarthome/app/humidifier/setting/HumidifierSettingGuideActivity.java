/*
 * Reuses the FAQ web screen and overrides only the page address and the title id. Layout, back
 * button, loading on resume and transitions all come from the parent.
 */
package com.draberen.smarthome.app.humidifier.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draberen.smarthome.app.humidifier.R;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

/**
 * 加湿器使用指南: the same web screen as the FAQ, on the guide page.
 */
public class HumidifierSettingGuideActivity extends HumidifierSettingFAQActivity {

    /**
     * Resolved from its own system property with a built-in default, the same way as the FAQ
     * address.
     */
    public static final String GUIDE_URL = System.getProperty("smarthome.humidifier.guide.url",
            "http://www.help-site.example/app/humidifier/guide");

    public static void start(Context context) {
        context.startActivity(new Intent(context, HumidifierSettingGuideActivity.class));
        // Like the parent's start, this needs an Activity context for the transition cast.
        ActivitySwitchUtil.enterSub((Activity) context);
    }

    @Override
    protected String getUrl() {
        return GUIDE_URL;
    }

    @Override
    protected int getTitleId() {
        return R.string.humidifier_setting_guide;
    }
}
