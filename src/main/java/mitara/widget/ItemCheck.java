/*
 * Builds a list row from an inflated layout with a left icon, a text block (title and summary) and
 * a check image, styled from XML attributes in the constructor. The constructor finds the child
 * views, sets the title's size and text, and picks a background selector from a position attribute
 * so rows can be stacked as top, middle, bottom or single. Checked state is held only in the check
 * image's visibility: setChecked writes it and isChecked reads it back. onLayout moves the text
 * block after the normal layout pass whenever an icon drawable is held.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemCheck extends LinearLayout {

    /**
     * The value read from the gravity attribute is compared with these position codes, and each
     * code selects one background selector in the constructor.
     */
    private static final int TOP_POSITION = 0;
    private static final int MIDDLE_POSITION = 1;
    private static final int BOTTOM_POSITION = 2;
    private static final int SINGLE_POSITION = 3;
    private ImageView mIcon;
    private ImageView mCheckImage;
    private TextView mTitle;
    private TextView mSummary;
    private View mTextLayout;
    private Drawable mIconDrawable;

    public ItemCheck(Context context) {
        this(context, null);
    }

    public ItemCheck(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCheck(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View containView = mLayoutInflater.inflate(R.layout.item_check_layout,
                this, true);
        mTextLayout = findViewById(R.id.item_check_text_layout);
        mTitle = (TextView) containView.findViewById(R.id.item_check_title);
        mSummary = (TextView) containView
                .findViewById(R.id.item_check_summary);
        mCheckImage = (ImageView) containView
                .findViewById(R.id.item_check_icon);
        mIcon = (ImageView) containView.findViewById(R.id.item_check_left_icon);

        // Read the values from XML layout, use defStyle if attrs is null.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ItemCheck, defStyle, 0);
        if (null != a) {
            // A default of -1 marks an absent attribute, so only a positive size is applied. The
            // size is applied in raw pixels because getDimensionPixelSize has already converted
            // it.
            int titleSize = a.getDimensionPixelSize(
                    R.styleable.ItemCheck_itemCheckTitleSize, -1);
            if (titleSize > 0) {
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }

            mTitle.setText(a.getText(R.styleable.ItemCheck_itemCheckTitle));
            // A missing or unknown value falls through to the single-row background; for example,
            // 1 gives the middle selector and 7 gives the single one.
            int mGravity = a.getInt(R.styleable.ItemCheck_itemCheckGravity, SINGLE_POSITION);
            switch (mGravity) {
                case TOP_POSITION:
                    setBackgroundResource(R.drawable.selector_item_check_bg_top);
                    break;
                case BOTTOM_POSITION:
                    setBackgroundResource(R.drawable.selector_item_check_bg_bottom);
                    break;
                case MIDDLE_POSITION:
                    setBackgroundResource(R.drawable.selector_item_check_bg_middle);
                    break;
                case SINGLE_POSITION:
                default:
                    setBackgroundResource(R.drawable.selector_item_check_bg_single);
                    break;
            }
            // Releases the attribute array, so no attribute can be read after this line.
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs after super so it acts on the laid-out text block. Translation moves the block
        // without another layout pass; for example, a 40px icon with a 16px margin shifts it 56px
        // right.
        if (mIconDrawable != null) {
            int iconWidth = mIconDrawable.getIntrinsicWidth();
            int iconmarginlfet = getResources().getDimensionPixelOffset(R.dimen.item_check_icon_left_margin);
            mTextLayout.setTranslationX(iconWidth + iconmarginlfet);
        }
    }

    /**
     * @return the icon view of this item.
     */
    public ImageView getIcon() {
        return mIcon;
    }

    /**
     * @param resId for setting specific icon to the icon view of this item.
     */
    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * @return the title view of this item.
     */
    public TextView getTitleView() {
        return mTitle;
    }

    /**
     * @param title for setting the title of this item.
     */
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * @return the summary view of this item.
     */
    public TextView getSummaryView() {
        return mSummary;
    }

    /**
     * @param summary for setting the summary of this item.
     */
    public void setSummary(CharSequence summary) {
        mSummary.setText(summary);
        // Empty or null text hides the summary with GONE, so it takes no space.
        mSummary.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    /**
     * @param visibility set the check icon status.
     */
    public void setChecked(boolean visibility) {
        // INVISIBLE keeps the check image's space, so the row does not reflow when it is toggled.
        // isChecked depends on this visibility.
        if (visibility) {
            mCheckImage.setVisibility(View.VISIBLE);
        } else {
            mCheckImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @return the current check.
     */
    public boolean isChecked() {
        // No separate flag is kept. The result reflects the last setChecked call, or the layout's
        // initial visibility before any call.
        return mCheckImage.getVisibility() == View.VISIBLE;
    }

    /**
     * Swaps only the check image's drawable between two selectors, leaving its visibility, and so
     * the checked state, untouched.
     */
    public void setCheckedIconLight(boolean iconLight) {
        if(iconLight) {
            mCheckImage.setImageResource(R.drawable.selector_item_check_icon_light);
        } else {
            mCheckImage.setImageResource(R.drawable.selector_item_check_icon);
        }
    }
}
