/*
 * Inflates setting_item_text_layout into this row and fills the title, sub title and summary from
 * the settingTitle, settingSubTitle and settingSummary attributes. The summary goes through
 * setSummary, so its view is shown only when it has text. The title is fixed after construction,
 * while the sub title and summary can be changed later.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

/**
 * Settings row: a title on the left, a sub title (current value) on the right before the arrow and
 * an optional summary line under the title.
 */
public class SettingItemText extends RelativeLayout {

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mSummary;

    public SettingItemText(Context context) {
        this(context, null);
    }

    public SettingItemText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.setting_item_text_layout, this, true);
        mTitle = (TextView) findViewById(R.id.setting_item_text_title);
        mSubTitle = (TextView) findViewById(R.id.setting_item_text_subtitle);
        mSummary = (TextView) findViewById(R.id.setting_item_text_summary);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemText, defStyleAttr, 0);
        mTitle.setText(a.getText(R.styleable.SettingItemText_settingTitle));
        mSubTitle.setText(a.getText(R.styleable.SettingItemText_settingSubTitle));
        CharSequence summary = a.getText(R.styleable.SettingItemText_settingSummary);
        // With no settingSummary attribute, the summary view keeps the visibility given in the
        // layout.
        if (summary != null) {
            setSummary(summary.toString());
        }
        a.recycle();
        // Lets the row itself receive clicks and show pressed feedback.
        setClickable(true);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

    public void setSummary(String summary) {
        mSummary.setText(summary);
        // null or "" hides the line with GONE, so it takes no space. Any other text, even a single
        // space, shows it.
        mSummary.setVisibility(summary == null || summary.isEmpty() ? GONE : VISIBLE);
    }
}
