/*
 * Inflates setting_item_check_layout into this row, takes the title from the settingTitle
 * attribute and gives the check box the drawable returned by checkDrawable. Every change of the
 * check box state, whether from setChecked or from user input, is forwarded to the optional
 * listener. Subclasses change the drawable by overriding checkDrawable.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

/**
 * List row with a title and a check mark. The row's own click listener decides when to check it;
 * the listener hears every change of the checked state.
 */
public class SettingItemCheck extends RelativeLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private TextView mTitle;
    protected CheckBox mCheck;
    private OnCheckedChangeListener mListener;

    public SettingItemCheck(Context context) {
        this(context, null);
    }

    public SettingItemCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this row and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.setting_item_check_layout, this, true);
        mTitle = (TextView) findViewById(R.id.setting_item_check_title);
        mCheck = (CheckBox) findViewById(R.id.setting_item_check_box);
        // checkDrawable runs inside this constructor, so an override must not depend on its own
        // subclass's fields, which are not yet initialised at this point.
        mCheck.setButtonDrawable(checkDrawable());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemCheck, defStyleAttr, 0);
        mTitle.setText(a.getText(R.styleable.SettingItemCheck_settingTitle));
        a.recycle();
        // CompoundButton calls this only when the state actually changes, so calling setChecked
        // with the current value sends nothing.
        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.onCheckedChanged(isChecked);
                }
            }
        });
        // Lets the row itself receive clicks and show pressed feedback.
        setClickable(true);
    }

    protected int checkDrawable() {
        return R.drawable.setting_item_check_single;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setChecked(boolean checked) {
        mCheck.setChecked(checked);
    }

    public boolean isChecked() {
        return mCheck.isChecked();
    }

    /**
     * Passing null stops the forwarding.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }
}
