/*
 * A TextView preset for tip text: every constructor sets a semi-transparent black colour, a 13.5sp
 * size and 4 px extra line spacing after the attributes are applied. After each layout, text that
 * spans more than one line is left-aligned and a single line is centred.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * when use tips text view, should use attribute textAppearance, like line space, text color so on.
 * when not use attribute textAppearence, use default attribute like textSize, line space so on.
 */
public class TipsView extends TextView {
    public TipsView(Context context) {
        super(context);
        initTipAttr();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTipAttr();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTipAttr();
    }

    private void initTipAttr() {
        // Runs after the superclass constructor, so it overrides colour and size values from XML;
        // a later setTextAppearance call can replace them.
        setTextColor(Color.parseColor("#80000000"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
        // Adds 4 px between lines and keeps the spacing multiplier at 1.
        setLineSpacing(4, 1);
    }

    /**
     * Measures the text's width in pixels at the current text size with a new Paint, or returns 0
     * when the text is null.
     */
    private float caculateTextWidth() {
        Paint p = new Paint();
        p.setTextSize(getTextSize());
        return getText() == null ? 0 : p.measureText(getText().toString());
    }

    private void setTextAlignMode() {
        // The line count is only known after layout, which is why this runs from onLayout; for
        // example, two lines give LEFT and one line gives CENTER.
        if (getLineCount() > 1) {
            setGravity(Gravity.LEFT);
        } else {
            setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setTextAlignMode();
    }
}
