package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draberen.smarthome.lib.style.R;

/**
 * SettingItemCheck drawn with a check box, for lists where several rows may be checked.
 */
public class SettingItemCheckMultiple extends SettingItemCheck {

    public interface OnCheckedChangeListener extends SettingItemCheck.OnCheckedChangeListener {
    }

    public SettingItemCheckMultiple(Context context) {
        this(context, null);
    }

    public SettingItemCheckMultiple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int checkDrawable() {
        return R.drawable.setting_item_check_multiple;
    }
}
