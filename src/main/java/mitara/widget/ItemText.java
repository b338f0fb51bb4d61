/*
 * Builds a list row with a title, subtitle, summary and arrow from an inflated layout, and draws
 * an optional left icon and a badge itself in onDraw rather than through child views. The
 * constructor reads XML attributes to set the icon, texts, arrow visibility, clickability and a
 * position-based background. It also adjusts the margins of the title and summary block so the
 * text clears the drawn icon. setIconResource repeats the icon-margin work at runtime,
 * setBadgeVisibility loads the badge bitmap on first use, and setPressed pushes pressed-state
 * changes into the drawn drawables. onDraw recomputes every drawing position from the current size
 * each time it runs.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/***
 * A listitem with a TextView widget on it.
 *
 * @hide
 */
public class ItemText extends RelativeLayout {
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mSummary;
    private View mTitleSummaryLayout;
    private ImageView mArrowIcon;
    private Drawable mArrowDrawable;
    private Drawable mIconDrawable;
    /**
     * Loaded lazily by setBadgeVisibility and never cleared, so it is non-null whenever mShowBadge
     * is true.
     */
    private Bitmap mBadgeBitmap;
    private boolean mShowBadge = false;
    /**
     * Stores the last pressed value seen by setPressed, so drawable state is refreshed only when
     * that value changes.
     */
    private boolean mPressed;

    /**
     * The gravity attribute is compared with these codes to choose the background selector, with
     * the same mapping as ItemCheck.
     */
    private static final int TOP_POSITION = 0;
    private static final int MIDDLE_POSITION = 1;
    private static final int BOTTOM_POSITION = 2;
    private static final int SINGLE_POSITION = 3;

    public ItemText(Context context) {
        this(context, null);
    }

    public ItemText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemText(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View containView = mLayoutInflater.inflate(R.layout.item_text_layout,
                this, true);
        mTitleSummaryLayout = findViewById(R.id.item_text_title_summary_layout);
        mTitle = (TextView) containView.findViewById(R.id.item_text_title);
        mSubTitle = (TextView) containView
                .findViewById(R.id.item_text_subtitle);
        mSummary = (TextView) containView
                .findViewById(R.id.item_text_summary);
        mArrowIcon = (ImageView) containView.findViewById(R.id.item_text_arrow);

        // Read the values from XML layout, use defStyle if attrs is null.
        TypedArray a = context.obtainStyledAttributes(atts, R.styleable.ItemText,
                defStyle, 0);
        if (null != a) {
            int defvalue = 0;
            // 0 is not a valid resource id, so it marks an absent icon attribute.
            int iconId = a.getResourceId(
                    R.styleable.ItemText_itemTextIcon, defvalue);
            if (iconId != defvalue) {
                // Bounds are set to the intrinsic size because onDraw draws this drawable directly
                // on a translated canvas, not inside an ImageView.
                mIconDrawable = getResources().getDrawable(iconId);
                mIconDrawable.setBounds(0, 0, mIconDrawable.getIntrinsicWidth(), mIconDrawable.getIntrinsicHeight());
                int iconWidth = mIconDrawable.getIntrinsicWidth();
                int iconmarginlfet = getResources().getDimensionPixelOffset(R.dimen.item_check_icon_left_margin);
                int itemmarginlfet = getResources().getDimensionPixelOffset(R.dimen.item_check_icon_left_margin);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTitleSummaryLayout.getLayoutParams();
                // The text block's left margin is the icon width plus the margin dimension twice,
                // one before and one after the icon. For example, a 48px icon with a 16px margin
                // gives 48 + 16 + 16 = 80px.
                param.leftMargin = iconWidth + iconmarginlfet + itemmarginlfet;
                mTitleSummaryLayout.setLayoutParams(param);
            }

            mTitle.setText(a.getText(R.styleable.ItemText_itemTextTitle));
            // Applied only when positive; -1 marks an absent attribute.
            int titleMaxWidth = a.getDimensionPixelOffset(R.styleable.ItemText_itemTextTitleMaxWidth, -1);
            if(titleMaxWidth > 0) {
                mTitle.setMaxWidth(titleMaxWidth);
            }
            CharSequence summary = a.getText(R.styleable.ItemText_itemTextSummary);
            if (summary != null) {
                mSummary.setText(summary);
                mSummary.setVisibility(View.VISIBLE);
                // When a summary is shown, the text block's right margin is cleared to 0.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTitleSummaryLayout.getLayoutParams();
                param.rightMargin = 0;
                mTitleSummaryLayout.setLayoutParams(param);
            }
            mSubTitle.setText(a.getText(R.styleable.ItemText_itemTextSubTitle));
            boolean showArrow = a.getBoolean(R.styleable.ItemText_itemTextShowArrow, true);
            // Hiding the arrow replaces the subtitle's layout params wholesale. The subtitle is
            // pinned to the parent's right edge, centered vertically and placed right of the text
            // block, with the icon margin as its right margin.
            if(!showArrow) {
                mArrowIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                param.addRule(RelativeLayout.RIGHT_OF, R.id.item_text_title_summary_layout);
                param.rightMargin = (int) getResources().getDimension(R.dimen.item_check_icon_left_margin);
                mSubTitle.setLayoutParams(param);
            }
            boolean clickable = a.getBoolean(R.styleable.ItemText_itemTextClickable, true);
            // Only the title and subtitle are disabled; the row itself keeps its clickable and
            // enabled state.
            if(!clickable) {
                mTitle.setClickable(false);
                mTitle.setEnabled(false);
                mSubTitle.setClickable(false);
                mSubTitle.setEnabled(false);
            }
            // 0 selects the top selector, 1 the middle, 2 the bottom, and anything else, including
            // an absent attribute, the single-row selector.
            int mGravity = a.getInt(R.styleable.ItemText_itemTextGravity, SINGLE_POSITION);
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
            a.recycle();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // super runs first, so the getDrawableState call inside refreshState already reflects the
        // new pressed value.
        super.setPressed(pressed);
        if(mPressed != pressed){
            mPressed = pressed;
            refreshState();
        }
    }

    /**
     * Pushes the view's current state set into each drawn drawable and invalidates it, so the next
     * onDraw uses any state-specific image.
     */
    private void refreshState(){
        if (mIconDrawable != null) {
            mIconDrawable.setState(getDrawableState());
            mIconDrawable.invalidateSelf();
        }
        if (mArrowDrawable != null) {
            mArrowDrawable.setState(getDrawableState());
            mArrowDrawable.invalidateSelf();
        }
    }

    /**
     * A ViewGroup skips onDraw by default when it has no background; the background set in the
     * constructor lets this method run.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mIconDrawable != null) {
            canvas.save();
            if (mIconDrawable != null) {
                int iconmarginlfet = getResources().getDimensionPixelOffset(R.dimen.item_check_icon_left_margin);
                int mIconLeft = iconmarginlfet;
                int iconHeight = mIconDrawable.getIntrinsicHeight();
                int height = getHeight();
                // The icon is centered vertically with its left edge at the margin. For example, a
                // 120px row and a 48px icon give a top of (120 - 48) / 2 = 36px.
                int mIconTop = (height - iconHeight)/2;
                canvas.translate(mIconLeft, mIconTop);
                mIconDrawable.draw(canvas);
            }
            // Undoes the translation so the badge is drawn in untranslated coordinates.
            canvas.restore();
        }
        if (mShowBadge) {
            canvas.save();
            int badgemarginright = getResources()
                    .getDimensionPixelOffset(R.dimen.item_text_right_arrow_margin);
            // Places the badge just left of the arrow. For example, a width of 720, margin of 32,
            // arrow of 40 and badge of 24 give 720 - 32 - 40 - 24 = 624. An arrow hidden from XML
            // is GONE and contributes a width of 0.
            int transX = getWidth() - badgemarginright - mArrowIcon.getWidth() - mBadgeBitmap.getWidth();
            int transY = (getHeight() - mBadgeBitmap.getHeight()) / 2;
            canvas.drawBitmap(mBadgeBitmap, transX, transY, new Paint(-1));
            canvas.restore();
        }
    }

    /**
     * @param resid The drawable to use.
     */
    public void setIconResource(int resid) {
        // Replaces any current icon and recomputes the text block's left margin as the constructor
        // does; invalidate then redraws the icon.
        mIconDrawable = getResources().getDrawable(resid);
        if (mIconDrawable != null) {
            mIconDrawable.setBounds(0, 0, mIconDrawable.getIntrinsicWidth(), mIconDrawable.getIntrinsicHeight());
            int iconWidth = mIconDrawable.getIntrinsicWidth();
            int iconmarginlfet = getResources().getDimensionPixelOffset(R.dimen.item_check_icon_left_margin);
            int itemmarginlfet = getResources().getDimensionPixelOffset(R.dimen.item_check_icon_left_margin);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTitleSummaryLayout.getLayoutParams();
            param.leftMargin = iconWidth + iconmarginlfet + itemmarginlfet;
            mTitleSummaryLayout.setLayoutParams(param);
        }
        invalidate();
    }

    /**
     * @return The title of this listitem.
     */
    public CharSequence getTitle() {
        return mTitle.getText();
    }

    /**
     * @param title Sets the title of this listset.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * @param titleId Sets the title of this listset.
     */
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    /**
     * @return the title view of this item.
     */
    public TextView getTitleView() {
        return mTitle;
    }

    /**
     * @return the subtitle view of this item.
     */
    public TextView getSubTitleView() {
        return mSubTitle;
    }

    /**
     * @return the summary view of this item.
     */
    public TextView getSummaryView() {
        return mSummary;
    }

    /**
     * @return The value of this listitem.
     */
    public CharSequence getSubTitle() {
        return mSubTitle.getText();
    }

    /**
     * @param value Sets the value of this listitem.
     */
    public void setSubTitle(CharSequence value) {
        mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(value);
    }

    /**
     * @param valueId Sets the value of this listitem.
     */
    public void setSubTitle(int valueId) {
        // Resolves the string first, then delegates to setSubTitle(CharSequence), which also makes
        // the subtitle visible.
        setSubTitle(getResources().getString(valueId));
    }

    /**
     * @return The value of this listitem.
     */
    public CharSequence getSummary() {
        return mSummary.getText();
    }

    /**
     * @param value Sets the value of this listitem.
     */
    public void setSummary(CharSequence value) {
        // Empty or null text hides the summary with GONE. Non-empty text shows it and zeroes the
        // text block's right margin, and that margin stays 0 if the summary is cleared later.
        if(!TextUtils.isEmpty(value)) {
            mSummary.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTitleSummaryLayout.getLayoutParams();
            param.rightMargin = 0;
            mTitleSummaryLayout.setLayoutParams(param);
        } else {
            mSummary.setVisibility(View.GONE);
        }
        mSummary.setText(value);
    }

    /**
     * @param visible Set whether the arrow icon is visble.
     */
    public void setArrowVisible(boolean visible) {
        // INVISIBLE keeps the arrow's width, so the badge position computed in onDraw does not
        // shift.
        mArrowIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @param enable Set whether the item is enable.
     */
    public void setItemEnable(boolean enable) {
        // Only this view is enabled or disabled, because RelativeLayout does not pass the state to
        // its children.
        setEnabled(enable);
    }

    public void setBadgeVisibility(boolean visible) {
        if (mBadgeBitmap == null) {
            // The badge_bg resource must be a bitmap drawable for this cast to work. It is loaded
            // once and reused.
            mBadgeBitmap = ((BitmapDrawable) getResources().getDrawable(
                    R.drawable.badge_bg)).getBitmap();
        }
        // Only sets a flag; the badge appears or disappears in the onDraw that invalidate
        // triggers.
        mShowBadge = visible;
        invalidate();
    }
}
