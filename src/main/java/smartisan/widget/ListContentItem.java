/*
 * An abstract list row with left, middle and right containers, each filled by inflating a layout
 * into it. XML may replace the middle and right layouts; otherwise overridable defaults are used,
 * and subclasses must supply the default right layout and bind its widgets. The constructor runs
 * in a fixed order: it finds the containers, inflates the child layouts, binds widgets in
 * initViews and only then applies title, summary and icon. The setters check for null, so they are
 * harmless when a custom middle layout leaves the text views unbound. A disabled row that has a
 * listener or a reason string takes touches that land inside it, and on release it notifies the
 * listener and shows a toast.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import smartisan.util.Utils;

public abstract class ListContentItem extends RelativeLayout {

    /**
     * These values match the content_backgroundStyle attribute; setBackgroundStyle ignores any
     * other value.
     */
    public static final int BG_STYLE_SINGLE = 1;
    public static final int BG_STYLE_TOP = 2;
    public static final int BG_STYLE_MIDDLE = 3;
    public static final int BG_STYLE_BOTTOM = 4;

    protected FrameLayout mLeftContainer;
    protected ImageView mIcon;
    protected LinearLayout mMidContainer;
    protected TextView mTitle;
    protected TextView mSummary;
    protected LinearLayout mRightContainer;

    /**
     * True when XML supplied that container's layout. Then the default widget binding for it is
     * skipped, so a custom middle layout leaves mTitle and mSummary null.
     */
    protected boolean mIsCustomRightView;
    protected boolean mIsCustomMidView;
    protected boolean mPressable;

    /**
     * 0 means no toast; a positive string resource is shown when the disabled row is tapped.
     */
    protected int mDisableReasonStringId;

    private OnDisabledClickListener mOnDisabledClickListener;
    /**
     * This starts at 0, which matches no style, so the first valid style always applies.
     */
    private int mBackgroundStyle;

    /**
     * The last toast is kept so repeated taps do not queue new toasts while one is still visible.
     */
    protected Toast mToast;

    public ListContentItem(Context context) {
        this(context, null);
    }

    public ListContentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(RelativeLayout.CENTER_VERTICAL);

        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.list_content_item_layout, this, true);
        mLeftContainer = (FrameLayout) view.findViewById(R.id.left_container);
        mMidContainer = (LinearLayout) view.findViewById(R.id.mid_container);
        mRightContainer = (LinearLayout)view.findViewById(R.id.right_container);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListContentItem, defStyle,
                0);
        // With -1 as the default, setIcon at the end hides the left container when no icon is
        // given.
        int icon = a.getResourceId(R.styleable.ListContentItem_content_icon, -1);
        String title = a.getString(R.styleable.ListContentItem_content_title);
        String summary = a.getString(R.styleable.ListContentItem_content_summary);
        // The style from XML is applied here. Because setBackgroundStyle returns early on an
        // equal value, a later call with that same style does nothing.
        setBackgroundStyle(a.getInt(R.styleable.ListContentItem_content_backgroundStyle, -1));
        mPressable = a.getBoolean(R.styleable.ListContentItem_isPressable, true);

        int midLayout = a.getResourceId(R.styleable.ListContentItem_customMidView, -1);
        int rightLayout = a.getResourceId(R.styleable.ListContentItem_customRightView, -1);
        // Only positive resource ids count as custom layouts; the -1 default selects the default
        // layouts.
        mIsCustomRightView = rightLayout > 0;
        mIsCustomMidView = midLayout > 0;
        int leftLayout = getDefaultLeftLayout();
        // These default-layout methods run inside the superclass constructor, so an override there
        // sees subclass fields not yet initialised.
        midLayout = (mIsCustomMidView) ? midLayout : getDefaultMidLayout();
        rightLayout = (mIsCustomRightView) ? rightLayout : getDefaultRightLayout();
        inflateView(leftLayout, mLeftContainer, inflate);
        inflateView(midLayout, mMidContainer, inflate);
        inflateView(rightLayout, mRightContainer, inflate);
        // Binding must follow inflation so that findViewById can reach the inflated children.
        initViews();
        a.recycle();
        // The setters run after initViews because they need the bound views, or null when a custom
        // middle layout is used.
        setTitle(title);
        setSummary(summary);
        setIcon(icon);
    }

    protected void inflateView(int id, ViewGroup parent, LayoutInflater inflate) {
        // Non-positive ids are skipped; a positive id is inflated and attached to the given
        // container.
        if (id > 0) {
            inflate.inflate(id, parent);
        }
    }

    /**
     * The left widget is always bound, but the middle and right widgets only when their default
     * layouts were inflated.
     */
    private void initViews(){
        initLeftWidget();
        if (!mIsCustomMidView) {
            initMidWidget();
        }
        if (!mIsCustomRightView) {
            initRightWidget();
        }
    }

    protected void initLeftWidget() {
        mIcon = (ImageView) findViewById(R.id.left_icon);
    }

    protected void initMidWidget() {
        mTitle = (TextView) findViewById(R.id.item_title);
        mSummary = (TextView) findViewById(R.id.item_summary);
    }

    /**
     * Binds views from the default right layout; it is called from the constructor and never when
     * XML gives a custom right layout.
     */
    protected abstract void initRightWidget();

    public void setMaxTitleSize(float size) {
        Utils.setMaxTextSizeForTextView(mTitle, size);
    }

    public void setMaxSummarySize(float size) {
        Utils.setMaxTextSizeForTextView(mSummary, size);
    }

    public void setOnDisabledClickListener(OnDisabledClickListener listener) {
        mOnDisabledClickListener = listener;
    }

    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setTitle(int titleResId) {
        setTitle(getContext().getString(titleResId));
    }

    public CharSequence getTitle() {
        return mTitle != null ? mTitle.getText() : null;
    }

    public TextView getTitleView() {
        return mTitle;
    }


    public void setSummary(CharSequence summary) {
        if (mSummary != null) {
            mSummary.setText(summary);
            // Null or empty text hides the summary with GONE, leaving the title alone in the
            // middle container.
            mSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
    }

    public void setSummary(int summaryResId) {
        setSummary(getContext().getString(summaryResId));
    }

    public CharSequence getSummary() {
        return mSummary != null ? mSummary.getText() : null;
    }

    public TextView getSummaryView() {
        return mSummary;
    }

    public void setIcon(int iconResId) {
        // A non-positive id, such as -1 from XML, keeps the current image and hides the left
        // container.
        if (iconResId > 0 && mIcon != null) {
            mIcon.setImageResource(iconResId);
        }
        setLeftContainerVisible(iconResId > 0);
    }

    public void setIcon(Drawable icon) {
        if (mIcon != null) {
            mIcon.setImageDrawable(icon);
        }
        // A null drawable clears the image and hides the left container.
        setLeftContainerVisible(icon != null);
    }

    public ImageView getIconView() {
        return mIcon;
    }

    public void setDisabledTips(int stringId) {
        mDisableReasonStringId = stringId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting here keeps touches on a disabled row away from its children.
        return shouldHandleDisabledTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldHandleDisabledTouchEvent(event)) {
            // Every event of a disabled row's touch is consumed, but only ACTION_UP notifies the
            // listener and may show the toast.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mOnDisabledClickListener != null) {
                    mOnDisabledClickListener.onDisabledClick();
                }

                if (mDisableReasonStringId > 0) {
                    // A new toast is made only if there is none yet or the previous toast's view
                    // is no longer visible.
                    if (mToast == null || mToast.getView().getWindowVisibility() != View.VISIBLE) {
                        mToast = Toast.makeText(getContext(), mDisableReasonStringId,
                                     Toast.LENGTH_LONG);
                        mToast.show();
                    }
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean shouldHandleDisabledTouchEvent(MotionEvent event) {
        // This applies only when the row is disabled and has something to report. Raw screen
        // coordinates are tested against the global visible rect, so an ACTION_UP outside the row
        // falls through to super.onTouchEvent.
        boolean disabled = !isEnabled() && (mOnDisabledClickListener != null || mDisableReasonStringId > 0);
        if (disabled) {
            Rect itemRect = new Rect();
            getGlobalVisibleRect(itemRect);
            return itemRect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return false;
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * When visible, the middle container is placed right of the left one with no left padding.
     * When hidden, it is aligned to the parent's left and padded by flexible_space.
     */
    private void setLeftContainerVisible(boolean visible) {
        mLeftContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        LayoutParams lp = (LayoutParams) mMidContainer.getLayoutParams();
        if (visible) {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_container);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        mMidContainer.setLayoutParams(lp);

        final int flexibleSpace = getResources().getDimensionPixelSize(R.dimen.flexible_space);
        setMidContentPaddingLeft(visible ?  0 : flexibleSpace);
    }

    protected void setMidContainerWidth(int width) {
        LayoutParams lp = (LayoutParams) mMidContainer.getLayoutParams();
        lp.width = width;
        mMidContainer.setLayoutParams(lp);
    }

    /**
     * This returns a fixed dimension while the container is visible, not a measured width.
     */
    protected float getLeftContentWidth() {
        if (mLeftContainer.getVisibility() == View.VISIBLE) {
            return getResources().getDimensionPixelSize(R.dimen.left_icon_area_width);
        }
        return 0;
    }

    /**
     * This returns the wider of the title and summary text widths plus the middle left padding: a
     * 200px title, 150px summary and 24px padding give 224.
     */
    protected float getMidContentWidth() {
        float titleWidth = Utils.calculateTextWidth(mTitle);
        float summaryWidth = Utils.calculateTextWidth(mSummary);
        final float paddingLeft = mMidContainer.getPaddingLeft();
        return Math.max(titleWidth, summaryWidth) + paddingLeft;
    }

    protected void setMidContentPaddingLeft(int padding) {
        mMidContainer.setPadding(padding, mMidContainer.getPaddingTop(), mMidContainer.getPaddingRight(),
                mMidContainer.getPaddingBottom());
    }

    /**
     * Subclasses whose layout needs this width must override it, because this version always
     * throws.
     */
    protected float getRightContentWidth() {
        throw new RuntimeException("calculate your width");
    }

    protected abstract int getDefaultRightLayout();

    protected int getDefaultLeftLayout() {
        return R.layout.list_content_left_image_view;
    }

    protected int getDefaultMidLayout() {
        return R.layout.list_content_mid_primary_2line;
    }

    /**
     * An equal value returns at once. Unknown values, such as -1 from XML, leave both the
     * background and mBackgroundStyle unchanged.
     */
    public void setBackgroundStyle(int group) {
        if (mBackgroundStyle == group) {
            return;
        }
        int backgroundResId = -1;
        switch (group) {
            case BG_STYLE_SINGLE:
                backgroundResId = R.drawable.group_list_item_bg_single;
                break;
            case BG_STYLE_TOP:
                backgroundResId = R.drawable.group_list_item_bg_top;
                break;
            case BG_STYLE_MIDDLE:
                backgroundResId = R.drawable.group_list_item_bg_mid;
                break;
            case BG_STYLE_BOTTOM:
                backgroundResId = R.drawable.group_list_item_bg_bottom;
                break;
            default:
                break;
        }
        if (backgroundResId > 0) {
            mBackgroundStyle = group;
            setBackgroundResource(backgroundResId);
        }
    }

    public interface OnDisabledClickListener {
        void onDisabledClick();
    }

    @Override
    public void setPressed(boolean pressed) {
        // A row that is not pressable ignores every call, including release, so its pressed state
        // never changes.
        if (!mPressable) {
            return;
        }
        // A press is blocked when the row itself is neither clickable nor long-clickable and no
        // ancestor delays pressed state. Releasing always passes through.
        boolean hasInnerClickable = pressed && !isClickable() && !isLongClickable();
        boolean inScrollingContainer = isInScrollingContainer();
        if (!hasInnerClickable || inScrollingContainer) {
            super.setPressed(pressed);
        }
    }

    public void setPressable(boolean pressable) {
        mPressable = pressable;
    }

    public boolean isPressable() {
        return mPressable;
    }

    @Override
    public boolean isInScrollingContainer() {
        // This walks every ancestor and returns true as soon as one delays its children's pressed
        // state.
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

}
