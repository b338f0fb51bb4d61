/*
 * A title bar view that inflates a layout holding a back button, a title and an ok button, styles
 * them from XML attributes, and then decides whether the title can sit centered. Every method that
 * changes the back, ok or title text reruns setTitleAlign, which measures text widths with a Paint
 * and compares them with the screen width. If the title fits between two margins as wide as the
 * back button, it is centered; otherwise it is left-aligned and a placeholder view reserves room
 * beside it. The EXTRA_ constants name Intent extras that setBackButtonTextByIntent reads.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.feedbackhelper.R;

public class Title extends RelativeLayout {

    public static final String EXTRA_TITLE_TEXT = "title";
    public static final String EXTRA_BACK_BTN_TEXT = "back_text";
    public static final String EXTRA_BACK_BTN_RES_ID = "back_text_id";

    /**
     * Static, yet reassigned from a dimension resource in every constructor; setTitleAlign uses it
     * as the cap on back button width and on ok text width.
     */
    private static int MAX_BACK_BTN_WIDTH = 0;
    private int screenWidth;
    /**
     * Intrinsic width of the back button background minus DEVIATION; setTitleAlign replaces it
     * with the button's actual background width when one is set.
     */
    private int backBtnBgWidth;
    private int okBtnBgWidth;

    // we make place holder lefter a little bit
    private static final int DEVIATION = 4;

    private TextView mTitle;
    private TextView mBackButton;
    private TextView mOkButton;

    private View mPlaceHolderView;

    public Title(Context context) {
        this(context, null, 0);
    }

    public Title(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Title(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's children are added to this view, so the lookups
        // below find them inside this bar.
        View myView = mInflater.inflate(R.layout.feedback_title_layout, this, true);
        mTitle = (TextView) myView.findViewById(R.id.feedback_tv_title);
        mBackButton = (TextView) myView.findViewById(R.id.feedback_btn_back);
        mOkButton = (TextView) myView.findViewById(R.id.feedback_btn_ok);
        mPlaceHolderView = myView.findViewById(R.id.feedback_place_holder);

        MAX_BACK_BTN_WIDTH = getResources().getDimensionPixelSize(
                R.dimen.title_back_btn_max_width);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Feedback_Title,
                defStyle, 0);
        CharSequence str = a.getText(R.styleable.Feedback_Title_feedback_backText);
        if (str != null) {
            mBackButton.setText(str);
        }
        ColorStateList csl = a
                .getColorStateList(R.styleable.Feedback_Title_feedback_backTextColor);
        // Default -1 with the check below means a missing or zero size leaves the size from the
        // layout in place; the same pattern repeats for the ok and title sizes.
        int backTextSize = a
                .getDimensionPixelSize(R.styleable.Feedback_Title_feedback_backTextSize, -1);
        if (csl != null) {
            mBackButton.setTextColor(csl);
        }
        if (backTextSize > 0) {
            mBackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backTextSize);
        }

        // Read once here; every later alignment pass compares against this width.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        backBtnBgWidth = getResources()
                .getDrawable(R.drawable.feedback_title_btn_back).getIntrinsicWidth()
                - DEVIATION;
        okBtnBgWidth = getResources().getDrawable(R.drawable.feedback_title_btn_ok)
                .getIntrinsicWidth();

        str = a.getText(R.styleable.Feedback_Title_feedback_okText);
        if (str != null) {
            // only show right button if text is not null
            mOkButton.setVisibility(View.VISIBLE);
            mOkButton.setText(str);
        }
        csl = a.getColorStateList(R.styleable.Feedback_Title_feedback_okTextColor);
        int okTextSize = a.getDimensionPixelSize(
                R.styleable.Feedback_Title_feedback_okTextSize, -1);
        if (csl != null) {
            mOkButton.setTextColor(csl);
        }
        if (okTextSize > 0) {
            mOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, okTextSize);
        }
        str = a.getText(R.styleable.Feedback_Title_feedback_itemtitle);
        if (str != null) {
            mTitle.setText(str);
        }
        csl = a.getColorStateList(R.styleable.Feedback_Title_feedback_titleColor);
        int textSize = a.getDimensionPixelSize(
                R.styleable.Feedback_Title_feedback_titleSize, -1);
        if (csl != null) {
            mTitle.setTextColor(csl);
        }
        if (textSize > 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Runs after every text and size attribute is applied, because it measures the styled
        // text.
        setTitleAlign();

        a.recycle();

        setBackgroundResource(R.drawable.title_bar_bg);
    }

    /**
     * set align of titlebar center or left
     */
    private void setTitleAlign() {
        // Worked example: screen 1080, back background 100, back text 80, so placeholder 180; 1080
        // - 360 = 720, and a title measuring 600 gives 605 < 720, so it is centered with the
        // placeholder at 180 to balance the back button. A title of 800 fails the test and is
        // left-aligned.
        Drawable bgDrawable = mBackButton.getBackground();
        if (bgDrawable != null) {
            backBtnBgWidth = bgDrawable.getIntrinsicWidth() - DEVIATION;
        }
        // Capping the text at MAX_BACK_BTN_WIDTH minus the background keeps placeholderWidth at or
        // below MAX_BACK_BTN_WIDTH.
        float backBtnTextWidth = Math.min(caculateTextWidth(mBackButton), MAX_BACK_BTN_WIDTH
                - backBtnBgWidth);
        float placeHolderWidth = backBtnBgWidth + backBtnTextWidth;
        float okBtnWidth = Math.min(caculateTextWidth(mOkButton), MAX_BACK_BTN_WIDTH);
        // Reserves placeholderWidth on both sides of the title, plus 5 pixels of slack.
        if (screenWidth - 2 * placeHolderWidth > caculateTextWidth(mTitle) + 5) {
            mPlaceHolderView.setMinimumWidth((int) placeHolderWidth);
            if (okBtnWidth != 0) {
                mOkButton.setVisibility(View.VISIBLE);
            }
            mTitle.setGravity(Gravity.CENTER);
        } else {
            // In left-aligned mode the placeholder takes a fixed minimum width when there is no ok
            // text, or the ok text plus its background width when there is.
            if (okBtnWidth == 0) {
                mOkButton.setVisibility(View.GONE);
                mPlaceHolderView.setMinimumWidth(getResources().getDimensionPixelSize(
                        R.dimen.title_place_holder_min_width));
            } else {
                mPlaceHolderView.setMinimumWidth((int) okBtnWidth + okBtnBgWidth);
                mOkButton.setVisibility(View.VISIBLE);
            }
            mTitle.setGravity(Gravity.LEFT);
        }
    }

    private float caculateTextWidth(TextView textView) {
        // A fresh Paint carrying only the text size, so typeface and other text styling do not
        // enter the measurement; null text counts as width 0.
        Paint mPaint = new Paint();
        mPaint.setTextSize(textView.getTextSize());

        if (textView.getText() == null) {
            return 0;
        }

        return mPaint.measureText(textView.getText().toString());
    }

    public void setTitle(CharSequence charSequence) {
        mTitle.setText(charSequence);
        setTitleAlign();
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public TextView getOkButton() {
        return mOkButton;
    }

    public TextView getBackButton() {
        return mBackButton;
    }

    /**
     * A non-empty string extra wins; otherwise the resource id extra is used, and its default -1
     * leaves the text unchanged. A null intent changes nothing.
     */
    public void setBackButtonTextByIntent(Intent intent) {
        if (intent != null) {
            String str = intent.getStringExtra(EXTRA_BACK_BTN_TEXT);
            if (!TextUtils.isEmpty(str)) {
                setBackButtonText(str);
            } else {
                int resId = intent.getIntExtra(EXTRA_BACK_BTN_RES_ID, -1);
                setBackButtonTextByRes(resId);
            }
        }
    }

    public void setBackButtonTextByRes(int resId) {
        // -1 is the "no resource" value used by setBackButtonTextByIntent.
        if (mBackButton != null && resId != -1) {
            mBackButton.setText(resId);
            setTitleAlign();
        }
    }

    public void setBackButtonText(CharSequence text) {
        if (mBackButton != null) {
            mBackButton.setText(text);
            setTitleAlign();
        }
    }

    public void setBackButtonText(int strId) {
        // Resolves the string and goes through the CharSequence overload so alignment is
        // recomputed.
        setBackButtonText(getResources().getString(strId));
    }

    public void setOkButtonText(CharSequence text) {
        if (mOkButton != null) {
            mOkButton.setText(text);
            setTitleAlign();
        }
    }

    public void setOkButtonText(int strId) {
        setOkButtonText(getResources().getString(strId));
    }

    public void setBackButtonListener(View.OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    public void setOkButtonListener(View.OnClickListener listener) {
        mOkButton.setOnClickListener(listener);
    }

    public void updateBackButtonEnableState(boolean enable) {
        mBackButton.setEnabled(enable);
        // Expects the button to have a background drawable; disabled buttons draw it at about half
        // opacity.
        mBackButton.getBackground().setAlpha(enable ? 255 : 127);
    }

    public void updateOkButtonEnableState(boolean enable) {
        mOkButton.setEnabled(enable);
        mOkButton.getBackground().setAlpha(enable ? 255 : 127);
    }
}
