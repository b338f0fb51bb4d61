/*
 * A settings-style list row that inflates a title, subtitle, summary and arrow into itself and
 * configures them from XML attributes. Its icon and badge are not child views but are painted in
 * onDraw. When an icon is present, the title block gets a left margin of the icon width plus two
 * margins to leave room for it. setPressed passes the row's drawable state to the icon drawable so
 * a state-list icon can follow the row. Callers change the texts, icon, arrow and badge through
 * setters, and the icon and badge setters call invalidate so onDraw repaints.
 */
package smartisan.widget;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemText extends RelativeLayout {

    /**
     * These values match the itemTextGravity attribute and pick one of four background selectors,
     * for a row at the top, middle or bottom of a group or standing alone.
     */
    private static final int TOP_POSITION = 0;
    private static final int MIDDLE_POSITION = 1;
    private static final int BOTTOM_POSITION = 2;
    private static final int SINGLE_POSITION = 3;

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mSummary;
    /**
     * Drawn directly by onDraw rather than hosted in an ImageView; null means no icon is drawn and
     * no icon margin is added.
     */
    private Drawable mIconDrawable;
    private View mTitleSummaryLayout;

    private Drawable mArrowDrawable;
    private ImageView mArrowIcon;
    /**
     * Loaded on the first setBadgeVisibility call, which sets mShowBadge only after loading, so
     * onDraw never sees it null while the badge is shown.
     */
    private Bitmap mBadgeBitmap;
    /**
     * Last pressed value seen, so refreshState runs only when the value actually changes.
     */
    private boolean mPressed;
    private boolean mShowBadge = false;

    public ItemText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the children are added straight into this RelativeLayout, and the
        // returned view is this row itself.
        View v = inflater.inflate(R.layout.item_text_layout, this, true);
        mTitleSummaryLayout = findViewById(R.id.item_text_title_summary_layout);
        mTitle = (TextView) v.findViewById(R.id.item_text_title);
        mSubTitle = (TextView) v.findViewById(R.id.item_text_subtitle);
        mSummary = (TextView) v.findViewById(R.id.item_text_summary);
        mArrowIcon = (ImageView) v.findViewById(R.id.item_text_arrow);
        // The TypedArray is recycled at the end of this block once every attribute has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemText, defStyleAttr, 0);
        if (a != null) {
            int resId = a.getResourceId(R.styleable.ItemText_itemTextIcon, 0);
            if (resId != 0) {
                // Drawable bounds default to an empty rect, and onDraw only translates before
                // drawing, so without these intrinsic bounds the icon would paint nothing.
                mIconDrawable = getResources().getDrawable(resId);
                mIconDrawable.setBounds(0, 0, mIconDrawable.getIntrinsicWidth(),
                        mIconDrawable.getIntrinsicHeight());
                int dm = mIconDrawable.getIntrinsicWidth();
                int left = getResources().getDimensionPixelOffset(
                        R.dimen.item_check_icon_left_margin);
                int right = getResources().getDimensionPixelOffset(
                        R.dimen.item_check_icon_left_margin);
                LayoutParams params = (LayoutParams) mTitleSummaryLayout.getLayoutParams();
                // Both margins read item_check_icon_left_margin; for example a 48px icon with a
                // 16px margin gives the title block 48 + 16 + 16 = 80px.
                int margin = dm + left + right;
                params.leftMargin = margin;
                mTitleSummaryLayout.setLayoutParams(params);
            }
            mTitle.setText(a.getText(R.styleable.ItemText_itemTextTitle));
            // -1 marks the attribute as absent, so only positive widths reach setMaxWidth.
            int maxWidth = a.getDimensionPixelOffset(R.styleable.ItemText_itemTextTitleMaxWidth, -1);
            if (maxWidth > 0) {
                mTitle.setMaxWidth(maxWidth);
            }
            CharSequence summaryText = a.getText(R.styleable.ItemText_itemTextSummary);
            // The summary appears only when the attribute is set, and then the title block's right
            // margin is set to zero, the same as setSummary does.
            if (summaryText != null) {
                mSummary.setText(summaryText);
                mSummary.setVisibility(View.VISIBLE);
                LayoutParams params = (LayoutParams)mTitleSummaryLayout.getLayoutParams();
                params.rightMargin = 0;
                mTitleSummaryLayout.setLayoutParams(params);
            }
            mSubTitle.setText(a.getText(R.styleable.ItemText_itemTextSubTitle));
            // The arrow is shown by default. Hiding it replaces the subtitle's inflated layout
            // params with new ones: at the parent's right, centred vertically, right of the title
            // block and inset by the icon margin.
            if (!(a.getBoolean(R.styleable.ItemText_itemTextShowArrow, true))) {
                mArrowIcon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramss.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramss.addRule(RelativeLayout.CENTER_VERTICAL);
                paramss.addRule(RelativeLayout.RIGHT_OF, R.id.item_text_title_summary_layout);
                paramss.rightMargin = (int)getResources().getDimension(R.dimen.item_check_icon_left_margin);
                mSubTitle.setLayoutParams(paramss);
            }
            // This disables only the title and subtitle views; the row itself stays enabled and
            // clickable.
            if (!(a.getBoolean(R.styleable.ItemText_itemTextClickable, true))) {
                mTitle.setClickable(false);
                mTitle.setEnabled(false);
                mSubTitle.setClickable(false);
                mSubTitle.setEnabled(false);
            }
            // SINGLE_POSITION is both the default and the fallback, so any unknown value also gets
            // the single background.
            int gravity = a.getInt(R.styleable.ItemText_itemTextGravity, SINGLE_POSITION);
            switch (gravity) {
                case TOP_POSITION:
                    setBackgroundResource(R.drawable.selector_item_check_bg_top);
                    break;

                case MIDDLE_POSITION:
                    setBackgroundResource(R.drawable.selector_item_check_bg_middle);
                    break;

                case BOTTOM_POSITION:
                    setBackgroundResource(R.drawable.selector_item_check_bg_bottom);
                    break;

                case SINGLE_POSITION:
                default:
                    setBackgroundResource(R.drawable.selector_item_check_bg_single);
                    break;
            }
            a.recycle();
        }
    }

    public ItemText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemText(Context context) {
        this(context, null);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // super always runs; the drawables are refreshed only when the pressed value changes.
        if (mPressed != pressed) {
            mPressed = pressed;
            refreshState();
        }
    }

    /**
     * This copies the row's current drawable state into the icon and arrow drawables, so
     * state-list drawables can pick the pressed look.
     */
    private void refreshState() {
        if (mIconDrawable != null) {
            mIconDrawable.setState(getDrawableState());
            mIconDrawable.invalidateSelf();
        }

        if (mArrowDrawable != null) {
            mArrowDrawable.setState(getDrawableState());
            mArrowDrawable.invalidateSelf();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIconDrawable != null) {
            canvas.save();
            if (mIconDrawable != null) {
                int left = getResources().getDimensionPixelOffset(
                        R.dimen.item_check_icon_left_margin);
                // The icon is centred vertically: for a 100px row and a 48px icon, y = (100 - 48)
                // / 2 = 26.
                canvas.translate(left, (getHeight() - mIconDrawable.getIntrinsicHeight()) / 2);
                mIconDrawable.draw(canvas);
            }
            canvas.restore();
        }

        if (mShowBadge) {
            canvas.save();
            int margin = getResources().getDimensionPixelOffset(R.dimen.item_text_right_arrow_margin);
            // This places the badge just left of the arrow: a 1080px row, 30px margin, 40px arrow
            // and 20px badge give x = 990. The y value centres it the same way the icon is
            // centred.
            int badgePosition = getWidth() - margin - mArrowIcon.getWidth() - mBadgeBitmap.getWidth();
            canvas.drawBitmap(mBadgeBitmap, badgePosition,
                    (getHeight() - mBadgeBitmap.getHeight()) / 2, new Paint(-1));
            canvas.restore();
        }
    }

    /**
     * This repeats the constructor's icon setup, including the title block margin, and then
     * invalidates so onDraw paints the new icon.
     */
    public void setIconResource(int resId) {
        mIconDrawable = getResources().getDrawable(resId);
        if (mIconDrawable != null) {
            mIconDrawable.setBounds(0, 0, mIconDrawable.getIntrinsicWidth(),
                    mIconDrawable.getIntrinsicHeight());
            int dm = mIconDrawable.getIntrinsicWidth();
            int left = getResources().getDimensionPixelOffset(
                    R.dimen.item_check_icon_left_margin);
            int right = getResources().getDimensionPixelOffset(
                    R.dimen.item_check_icon_left_margin);
            LayoutParams params = (LayoutParams) mTitleSummaryLayout.getLayoutParams();
            int margin = dm + left + right;
            params.leftMargin = margin;
            mTitleSummaryLayout.setLayoutParams(params);
        }
        invalidate();
    }

    /* Get the title. */
    public CharSequence getTitle() {
        return mTitle.getText();
    }

    /* Set the title */
    public void setTitle(String value) {
        mTitle.setText(value);
    }

    /* Set the title */
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public TextView getSubTitleView() {
        return mSubTitle;
    }

    public TextView getSummaryView() {
        return mSummary;
    }

    /* get the sub title. */
    public CharSequence getSubTitle() {
        return mSubTitle.getText();
    }

    /* set the sub title. */
    public void setSubTitle(CharSequence text) {
        // The subtitle becomes visible on every call, even when the text is empty.
        mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(text);
    }

    /* set the sub title. */
    public void setSubTitle(int resId) {
        setSubTitle(getResources().getString(resId));
    }

    /* Get the summary. */
    public CharSequence getSummary() {
        return mSummary.getText();
    }

    /* Set the summary. */
    public void setSummary(CharSequence summary) {
        // Null or empty text hides the summary with GONE. Non-empty text shows it and sets the
        // title block's right margin to zero. Hiding the summary leaves that margin as it is.
        if (!TextUtils.isEmpty(summary)) {
            mSummary.setVisibility(View.VISIBLE);
            LayoutParams params = (LayoutParams)mTitleSummaryLayout.getLayoutParams();
            params.rightMargin = 0;
            mTitleSummaryLayout.setLayoutParams(params);
        } else {
            mSummary.setVisibility(View.GONE);
        }
        mSummary.setText(summary);
    }

    /* Set arrow icon visible or not */
    public void setArrowVisible(boolean visible) {
        // INVISIBLE keeps the arrow's space and the subtitle's position. The itemTextShowArrow
        // attribute instead uses GONE and moves the subtitle.
        mArrowIcon.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setBadgeVisibility(boolean visible) {
        if (mBadgeBitmap == null) {
            // The cast requires badge_bg to resolve to a BitmapDrawable, since onDraw paints the
            // raw bitmap.
            BitmapDrawable badgeDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.badge_bg);
            mBadgeBitmap = badgeDrawable.getBitmap();
        }

        mShowBadge = visible;
        invalidate();
    }
}
