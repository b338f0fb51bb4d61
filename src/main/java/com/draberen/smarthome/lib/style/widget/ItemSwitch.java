/*
 * A settings row that inflates an icon, a title, an optional summary and a SwitchEx into this
 * LinearLayout, configured from XML attributes. It forwards checked state and enabling to the
 * switch. Check changes from the switch are relayed to a single outside listener, after the switch
 * is tagged with this row's id, so one listener can tell rows apart. The summary keeps the
 * layout's default visibility until summary text comes from XML or a setter.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

/**
 * 可配置的checkbox
 */

public class ItemSwitch extends LinearLayout {
    private static final String TAG = "ItemSwitch";
    protected TextView mSummary;
    protected TextView mTitle;
    protected SwitchEx mSwitch;

    /**
     * Only one outside listener is kept; the internal listener installed on mSwitch calls it.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public ItemSwitch(Context context) {
        // Delegates so the layout is inflated and mTitle, mSummary and mSwitch are set.
        this(context, null);
    }

    public ItemSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated children to this LinearLayout, so root is this view.
        View root = inflater.inflate(R.layout.item_switch_layout, this, true);

        ImageView imageView = (ImageView) root.findViewById(R.id.item_switch_icon);
        mTitle = (TextView) root.findViewById(R.id.item_switch_title);
        mSummary = (TextView) root.findViewById(R.id.item_switch_summary);
        mSwitch = (SwitchEx) root.findViewById(R.id.item_switch);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R
                .styleable.ItemSwitch, defStyleAttr, 0);

        Drawable icon = typedArray.getDrawable(R.styleable.ItemSwitch_itemSwitchIcon);
        // Without an icon attribute the image is set to GONE, so it takes no space in the row.
        if (icon == null) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setImageDrawable(icon);
        }

        // The -1 default marks the size as unset, and only a positive size is applied. The value
        // is already in pixels, so COMPLEX_UNIT_PX avoids scaling it by density a second time:
        // 16sp at density 2 and default font scale gives 32, applied as 32 px.
        int textSize = typedArray.getDimensionPixelSize(R.styleable.ItemSwitch_itemSwitchTitleSize, -1);
        if (textSize > 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textSize = typedArray.getDimensionPixelSize(R.styleable.ItemSwitch_itemSwitchSummarySize, -1);
        if (textSize > 0) {
            mSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Applied even when unset: getText then returns null, which TextView shows as empty text.
        CharSequence title = typedArray.getText(R.styleable.ItemSwitch_itemSwitchTitle);
        mTitle.setText(title);
        ColorStateList titleColor = typedArray.getColorStateList(R.styleable.ItemSwitch_itemSwitchTitleColor);
        if (titleColor != null) {
            mTitle.setTextColor(titleColor);
        }

        CharSequence summary = typedArray.getText(R.styleable.ItemSwitch_itemSwitchSummary);
        // Shown only when given; otherwise the layout's visibility stays.
        if (summary != null) {
            mSummary.setVisibility(VISIBLE);
            mSummary.setText(summary);
        }

        // This attribute sets the initial checked state.
        boolean isChecked = typedArray.getBoolean(R.styleable.ItemSwitch_itemSwitchIsEnable, false);
        // Runs before the internal listener is attached, so the initial state reaches no outside
        // listener.
        mSwitch.setChecked(isChecked);
        typedArray.recycle();

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made through setChecked pass through here too. The tag is written only
                // when a listener is set.
                if (mOnCheckedChangeListener != null) {
                    // getId() is boxed to an Integer; a row with no id gives View.NO_ID (-1).
                    buttonView.setTag(getId());
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

    }

    public void setButtonDrawable(int resId) {
        mSwitch.setButtonDrawable(resId);
    }

    public void setSummary(CharSequence summary) {
        // Both setters make the summary visible even if it was hidden by default.
        mSummary.setVisibility(VISIBLE);
        mSummary.setText(summary);
    }

    public void setSummary(int summary) {
        mSummary.setVisibility(VISIBLE);
        mSummary.setText(summary);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setChecked(boolean isChecked) {
        mSwitch.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public SwitchEx getSwitch() {
        return mSwitch;
    }

    @Override
    public void setEnabled(boolean enable) {
        // setEnabled on a View does not reach its children, so the title, summary and switch are
        // updated here to match.
        super.setEnabled(enable);
        if (mSummary != null) {
            mSummary.setEnabled(enable);
        }
        if (mSwitch != null) {
            mSwitch.setEnabled(enable);
        }
        if (mTitle != null) {
            mTitle.setEnabled(enable);
        }
    }
}
