/*
 * A custom title bar that inflates a layout holding a title, a back button, an OK button and a
 * placeholder view, then styles them from TitleBar XML attributes. Every text setter goes through
 * setTitleAlign, which measures the three texts and decides whether the title can be centered
 * between side areas as wide as the back button. If it cannot, the title is left-aligned and the
 * placeholder is sized from the OK button instead. The buttons expose click listeners and enable
 * states, and the back text can also come from Intent extras under the EXTRA_ keys.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

public class TitleBar extends RelativeLayout {

    public static final String EXTRA_TITLE_TEXT = "title_bar";
    public static final String EXTRA_BACK_BTN_TEXT = "back_text";
    public static final String EXTRA_BACK_BTN_RES_ID = "back_text_id";
    /**
     * Pixels subtracted from the back drawable's intrinsic width when backBtnBgWidth is computed.
     */
    private static final int DEVIATION = 4;

    private Context mContext;

    private TextView mTitle;
    private TextView mBackButton;
    private TextView mOkButton;
    /**
     * setTitleAlign sets its minimum width, either to mirror the back area or to make room on the
     * title's right.
     */
    private View mPlaceHolderView;

    private boolean mDisableBackButton = false;
    private ImageView mShadow;

    /**
     * Static, but every constructor sets it again from the same dimension resource; it caps the
     * measured back and OK text widths.
     */
    private static int MAX_BACK_BTN_WIDTH;
    private int screenWidth;
    private int backBtnBgWidth;
    private int okBtnBgWidth;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        View container = LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        mTitle = (TextView) container.findViewById(R.id.title_bar_title);
        mBackButton = (TextView) container.findViewById(R.id.title_bar_btn_left);
        mOkButton = (TextView) container.findViewById(R.id.title_bar_btn_right);
        mPlaceHolderView = container.findViewById(R.id.title_bar_place_holder);
        MAX_BACK_BTN_WIDTH = getResources().getDimensionPixelSize(R.dimen.title_bar_btn_back_max_width);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyle, 0);

        // backBtn
        mDisableBackButton = attributes.getBoolean(R.styleable.TitleBar_title_disableBackButton, false);
        if (mDisableBackButton) {
            mBackButton.setVisibility(View.INVISIBLE);
        }

        CharSequence strBackButton = attributes.getText(R.styleable.TitleBar_title_backText);

        if (strBackButton != null) {
            setBackButtonText(strBackButton);
        }

        ColorStateList backBtnTextColor = attributes.getColorStateList(R.styleable.TitleBar_title_backTextColor);

        // The default of -1 marks a missing size; for back, OK and title alike, only positive
        // sizes are applied, in pixels.
        int backBtnTextSize = attributes.getDimensionPixelSize(R.styleable.TitleBar_title_backTextSize, -1);

        if (backBtnTextColor != null) {
            mBackButton.setTextColor(backBtnTextColor);
        }

        if (backBtnTextSize > 0) {
            mBackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backBtnTextSize);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Full display width in pixels, which setTitleAlign treats as the space the title and both
        // side areas share.
        screenWidth = dm.widthPixels;
        Drawable backDrawable = getResources().getDrawable(R.drawable.btn_back);
        backBtnBgWidth = backDrawable.getIntrinsicWidth() - DEVIATION;
        Drawable okDrawable = getResources().getDrawable(R.drawable.btn_standard);
        okBtnBgWidth = okDrawable.getIntrinsicWidth();
    
        // okBtn
        CharSequence strOkBtn = attributes.getText(R.styleable.TitleBar_title_okText);
        if (strOkBtn != null) {
            // The OK button becomes visible here only when OK text is given in XML.
            mOkButton.setVisibility(View.VISIBLE);
            setOkButtonText(strOkBtn);
        }

        ColorStateList okBtnTextColor = attributes.getColorStateList(R.styleable.TitleBar_title_okTextColor);
        int okBtnTextSize = attributes.getDimensionPixelSize(R.styleable.TitleBar_title_okTextSize, -1);
        if (okBtnTextColor != null) {
            mOkButton.setTextColor(okBtnTextColor);
        }

        if (okBtnTextSize > 0) {
            mOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, okBtnTextSize);
        }

        // titleTextView
        CharSequence strTitle = attributes.getText(R.styleable.TitleBar_title_titleText);
        if (strTitle != null) {
            setTitle(strTitle);
        }

        ColorStateList titleColor = attributes.getColorStateList(R.styleable.TitleBar_title_titleColor);
        int titleSize = attributes.getDimensionPixelSize(R.styleable.TitleBar_title_titleTextSize, -1);

        if (titleColor != null) {
            mTitle.setTextColor(titleColor);
        }

        if (titleSize > 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        // The setters called above already ran setTitleAlign while screenWidth and the drawable
        // widths were still 0; this call is the one that aligns with the real sizes.
        setTitleAlign();

        // Must come after the last attribute read, since the TypedArray can't be used once
        // recycled.
        attributes.recycle();

        setBackgroundResource(R.drawable.title_bar_bg);
    }
    
    public void showShadow(boolean show) {
        if (mShadow != null) {
            mShadow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Example with screenWidth 1080, backBtnBgWidth 60, MAX_BACK_BTN_WIDTH 300 and back text 100
     * px wide: the back area is min(100, 240) + 60 = 160, which leaves 1080 - 2 * 160 = 760 for
     * the title. A 400 px title fits (760 > 405) and is centered, with the placeholder widened to
     * 160 to mirror the back area; an 800 px title is left-aligned.
     */
    private void setTitleAlign() {

        float backBtnTextWidth = caculateTextWidth(mBackButton);

        float backBtnActualWidth = Math.min(backBtnTextWidth, (MAX_BACK_BTN_WIDTH - backBtnBgWidth)) + backBtnBgWidth;

        float okBtnWidth = Math.min(caculateTextWidth(mOkButton), MAX_BACK_BTN_WIDTH);

        float TitleMaxWidth = screenWidth - 2 * backBtnActualWidth;

        float titleTextWidth = caculateTextWidth(mTitle);

        // center the title only if it fits between equally wide side areas
        if (TitleMaxWidth > titleTextWidth + 5) {
            mPlaceHolderView.setMinimumWidth((int) backBtnActualWidth);
            if (okBtnWidth != 0) {
                mOkButton.setVisibility(View.VISIBLE);
            }
            mTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            // Without OK text, the OK button is removed and the placeholder falls back to its
            // resource minimum width; with text, it reserves the OK text width plus the OK
            // background width.
            if (okBtnWidth == 0) {
                mOkButton.setVisibility(View.GONE);
                mPlaceHolderView.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.title_bar_place_holder_min_width));
            } else {
                mPlaceHolderView.setMinimumWidth((int) okBtnWidth + okBtnBgWidth);
                mOkButton.setVisibility(View.VISIBLE);
            }
            mTitle.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Measures with a new Paint that carries only the view's text size, so typeface and letter
     * spacing are not counted; null text measures 0.
     */
    private float caculateTextWidth(TextView tv) {
        Paint p = new Paint();
        p.setTextSize(tv.getTextSize());
        if (tv.getText() != null) {
            return p.measureText(tv.getText().toString());
        } else {
            return 0;
        }
    }

    /**
     * The title also becomes the content description, and alignment is recomputed because a new
     * width can change whether it stays centered.
     */
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setContentDescription(title);
        setTitleAlign();
    }

    /**
     * 设置titlebar back button是否有返回箭头
     */
    public void setBackButtonArrow(boolean showArrow) {
        // Swaps the back background between the plain standard drawable and the arrow drawable;
        // alignment is not recomputed, and backBtnBgWidth still comes from the arrow drawable.
        if (!showArrow) {
            mBackButton.setBackground(mContext.getResources().getDrawable(R.drawable.btn_standard));
        } else {
            mBackButton.setBackground(mContext.getResources().getDrawable(R.drawable.btn_back));
        }
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public View getOkButton() {
        return mOkButton;
    }

    public View getBackButton() {
        return mBackButton;
    }

    /**
     * 根据指定的Intent获取backBtn的text
     */
    public void setBackButtonTextByIntent(Intent intent) {
        // A non-empty string extra wins; otherwise the resource id extra is used, and its default
        // of -1 makes setBackButtonTextByRes do nothing. A null intent changes nothing.
        if (intent != null) {
            String backText = intent.getStringExtra(EXTRA_BACK_BTN_TEXT);
            if (!TextUtils.isEmpty(backText)) {
                setBackButtonText(backText);
            } else {
                int backId = intent.getIntExtra(EXTRA_BACK_BTN_RES_ID, -1);
                setBackButtonTextByRes(backId);
            }
        }
    }

    /**
     * 传输指定的backbtn text资源id, 设置text
     */
    public void setBackButtonTextByRes(int resId) {
        // -1 is the marker for no resource, shared with setBackButtonTextByIntent.
        if (mBackButton == null || resId == -1)
            return;
        mBackButton.setText(resId);
        mBackButton.setContentDescription(mContext.getResources().getString(resId));
        setTitleAlign();
    }

    /**
     * 设置backButton的内容
     */
    public void setBackButtonText(CharSequence s) {
        if (mBackButton != null) {
            mBackButton.setContentDescription(s);
            mBackButton.setText(s);
            setTitleAlign();
        }
    }

    /**
     * 以字符串Id的形式设置backButton
     */
    public void setBackButtonText(int resId) {
        // Resolves the string first so that content description and alignment go through the
        // CharSequence overload.
        setBackButtonText(getResources().getString(resId));
    }

    public void setOkButtonText(CharSequence s) {
        if (mOkButton != null) {
            mOkButton.setContentDescription(s);
            mOkButton.setText(s);
            setTitleAlign();
        }
    }

    public void setOkButtonText(int resId) {
        setOkButtonText(getResources().getString(resId));
    }

    public void setBackButtonListener(View.OnClickListener backListener) {
        mBackButton.setOnClickListener(backListener);
    }

    public void setOkButtonListener(View.OnClickListener okListener) {
        mOkButton.setOnClickListener(okListener);
    }

    /**
     * Enabled buttons get a fully opaque background (0xFF) and disabled ones about half opacity
     * (0x7F); the button must have a background, since getBackground is dereferenced directly.
     */
    public void updateBackButtonEnableState(boolean enabled) {
        mBackButton.setEnabled(enabled);
        // 设置遮罩
        mBackButton.getBackground().setAlpha(enabled ? 0xFF : 0x7F);
    }

    /**
     * Unlike the back button, disabling the OK button also sets it to GONE as well as dimming its
     * background to 0x7F; enabling shows it again.
     */
    public void updateOkButtonEnableState(boolean enabled) {
        mOkButton.setEnabled(enabled);
        mOkButton.setVisibility(enabled ? VISIBLE : GONE);
        mOkButton.getBackground().setAlpha(enabled ? 0xFF : 0x7F);
    }
}
