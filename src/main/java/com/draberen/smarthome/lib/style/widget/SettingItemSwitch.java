package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Settings row with a title (itemSwitchTitle) and an on/off switch.
 */
public class SettingItemSwitch extends ItemSwitch {

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
