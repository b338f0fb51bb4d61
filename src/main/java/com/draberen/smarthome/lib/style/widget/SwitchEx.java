package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.draberen.smarthome.lib.style.R;

/**
 * On/off switch: a compound button that toggles on click and draws the switch_ex state drawable
 * unless the layout or setButtonDrawable gives another.
 */
public class SwitchEx extends CompoundButton {

    public SwitchEx(Context context) {
        this(context, null);
    }

    public SwitchEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getButtonDrawable() == null) {
            setButtonDrawable(R.drawable.switch_ex);
        }
        setClickable(true);
        setFocusable(true);
    }
}
