/*
 * Header bar that inflates its title and two buttons into itself and sets them up from layout
 * attributes. The three TextView fields are looked up once in the constructor, and every setter
 * after that works on those same views. The constructor reads the title, the texts, the
 * backgrounds and the visibility from the TitleBarCustom styleable. It then applies them through
 * the same setters that callers use, so later calls override what the layout set.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

/**
 * Title bar with a centred title, a left (back) button and an optional right button.
 * The right button shows only when the layout gives it text or a background, or when it is set visible.
 */
public class TitleBarCustom extends FrameLayout {

    private TextView mTitle;
    private TextView mLeftBtn;
    private TextView mRightBtn;

    public TitleBarCustom(Context context) {
        this(context, null);
    }

    public TitleBarCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // findViewById can reach them on the next lines.
        LayoutInflater.from(context).inflate(R.layout.title_bar_custom, this, true);
        mTitle = (TextView) findViewById(R.id.title_bar_custom_title);
        mLeftBtn = (TextView) findViewById(R.id.title_bar_custom_btn_left);
        mRightBtn = (TextView) findViewById(R.id.title_bar_custom_btn_right);

        // The styleable lookup also takes defStyleAttr, so a theme style can supply defaults that
        // the inline attributes override.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarCustom, defStyleAttr, 0);
        setTitle(a.getText(R.styleable.TitleBarCustom_tbcTitle));
        mLeftBtn.setText(a.getText(R.styleable.TitleBarCustom_tbcLeftText));
        int leftBg = a.getResourceId(R.styleable.TitleBarCustom_tbcLeftBackground, 0);
        if (leftBg != 0) {
            setLeftBtnBackground(leftBg);
        }
        // The left button is visible unless tbcLeftVisible is false. Hiding it uses INVISIBLE, so
        // it still takes its space and the title does not shift.
        mLeftBtn.setVisibility(a.getBoolean(R.styleable.TitleBarCustom_tbcLeftVisible, true) ? VISIBLE : INVISIBLE);
        CharSequence rightText = a.getText(R.styleable.TitleBarCustom_tbcRightText);
        mRightBtn.setText(rightText);
        int rightBg = a.getResourceId(R.styleable.TitleBarCustom_tbcRightBackground, 0);
        if (rightBg != 0) {
            mRightBtn.setBackgroundResource(rightBg);
        }
        // When tbcRightVisible is not set, the default comes from the other two attributes. With
        // no tbcRightText and no tbcRightBackground, rightBg is 0 and rightText is null, so the
        // button starts invisible. Either attribute alone makes it visible.
        setRightBtnVisible(a.getBoolean(R.styleable.TitleBarCustom_tbcRightVisible, rightText != null || rightBg != 0));
        // The TypedArray is recycled only after every attribute has been read, because nothing may
        // read it afterwards.
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // The content description tracks the title, so accessibility services read the same text
        // that is shown.
        mTitle.setContentDescription(title);
    }

    /**
     * Shows the left button as the back arrow.
     */
    public void useBackButton() {
        // The text is cleared so that only the back drawable shows, even if the layout gave
        // tbcLeftText.
        mLeftBtn.setText(null);
        mLeftBtn.setBackgroundResource(R.drawable.btn_back);
        mLeftBtn.setVisibility(VISIBLE);
    }

    public void setLeftBtnClickListener(View.OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    public void setRightBtnClickListener(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    public void setLeftBtnBackground(int resId) {
        mLeftBtn.setBackgroundResource(resId);
    }

    public void setRightBtnBackground(int resId) {
        mRightBtn.setBackgroundResource(resId);
        // Setting a background also shows the button, which may have started invisible because it
        // had no text or background.
        mRightBtn.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the title stays centred.
     */
    public void setRightBtnVisible(boolean visible) {
        mRightBtn.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
