/*
 * Builds a vertical, horizontally centred pair of TextViews in code and styles them with the
 * DoubleTextTop and DoubleTextBottom appearances. It fills them from the topText and bottomText
 * attributes, and only the top line can be changed afterwards.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

/**
 * Two centred lines: a value on top and its label (bottomText) under it.
 */
public class DoubleTextView extends LinearLayout {

    private final TextView mTop;
    private final TextView mBottom;

    public DoubleTextView(Context context) {
        this(context, null);
    }

    public DoubleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTop = new TextView(context);
        mBottom = new TextView(context);
        mTop.setTextAppearance(context, R.style.DoubleTextTop);
        mBottom.setTextAppearance(context, R.style.DoubleTextBottom);
        addView(mTop);
        addView(mBottom);
        // When the view is built from code, attrs is null. getText then returns null and the
        // TextViews show no text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleTextView, defStyleAttr, 0);
        mTop.setText(a.getText(R.styleable.DoubleTextView_topText));
        mBottom.setText(a.getText(R.styleable.DoubleTextView_bottomText));
        // The TypedArray must be recycled once both values have been read.
        a.recycle();
    }

    public void setTopText(String text) {
        mTop.setText(text);
    }
}
