/*
 * A compound search bar that inflates an edit box, a left icon, a clear button, a cancel button,
 * an optional right icon and an optional secondary filter, configures them from styled attributes,
 * and routes every child click through one onClick. It switches between a normal state and search
 * mode. Entering search mode updates the editor's focus and, when animation is on, runs
 * startAnimation. That animation slides the edit layout's right edge, translates the cancel button
 * and fades the right icon, then rewrites RelativeLayout rules as the animators end. The flags
 * mIsSearchMode, mIsPlayingAnimation and isHideSecondaryFilter decide which clicks take effect.
 * Cached child widths feed the slide offset, and a shadow is added under the bar after its first
 * global layout.
 */
package smartisan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SearchBar extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = SearchBar.class.getSimpleName();
    /**
     * Used both as the length of every animator set and as the start delay that staggers the right
     * icon's fade against the other animators.
     */
    private static final long DURATION_200 = 200;
    private Listener mListener;
    private AnimationListenr animationListenr;
    private OnEditorClickListener onEditorClickListener;
    private OnCancelClickListener onCancelClickListener;
    private OnFilterClickListener onFilterClickListener;
    private OnSearchIconClickListener onSearchIconClickListener;
    private OnSecondaryFilterClickListener onSecondaryFilterClickListener;
    private View mSearchEditLayout;
    private EditText mSearchEditor;
    private ImageView mSearchRightView;
    private TextView mCancelButton;
    private View mSearchLeftIcon;
    private View mClearTextView;
    private TextView mSecondaryFilterBtn;
    private View mSecondaryFilterDivider;
    private View mSecondaryFilterLayout;
    /**
     * Zero means not measured yet; initViewWidth re-measures both cached widths whenever either
     * one is zero.
     */
    private int mCancelButtonWidth;
    private int mRightViewWidth;
    /**
     * True from a successful editor click, or from focusableInit, until a successful cancel click.
     */
    private boolean mIsSearchMode = false;
    /**
     * Set and cleared by the animator set's listener; while true, onClickSearchEditor and
     * onClickCancelView ignore calls made with animationEnable true.
     */
    private boolean mIsPlayingAnimation = false;
    private boolean mHasSearchRightView = false;
    private boolean mHasSearchLeftIcon = true;
    private boolean mInitShowCancelButton = false;
    private boolean mFocusableInit = false;
    private boolean mSearchEnable = true;
    private boolean isAutoFocus = true;
    private boolean isWithAnimation = true;
    private boolean hasShadow = true;
    private boolean hasSecondaryFilter = false;
    /**
     * Read in the constructor before initViews runs, because the no-arg initViews and the offset
     * math depend on both margins.
     */
    private int mRightMarginToParent = 0;
    private int mRightMarginToCancel = 0;
    private ImageView mShadow;
    private RelativeLayout mParentLayout;
    /**
     * Set to true on every editor click and to false on a secondary filter click; it decides
     * whether the secondary filter stays visible and whether focus and the keyboard come up in
     * search mode.
     */
    private boolean isHideSecondaryFilter = false;
    /**
     * Deferred to the first global layout because addShadow needs the bar's parent, which is only
     * set once the bar has been added to a hierarchy.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing itself first means at most one shadow is added, even though global layout
            // events fire on every layout pass.
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            if (hasShadow) {
                addShadow();
            }
        }
    };

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initViews, which looks up the inflated children by id.
        LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
        mRightMarginToParent = getResources().getDimensionPixelOffset(R.dimen.right_container_margin);
        mRightMarginToCancel = getResources()
                .getDimensionPixelOffset(R.dimen.search_bar_right_margin_to_cancel);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        mCancelButton = (TextView) findViewById(R.id.search_bar_cancel_button);
        mSearchRightView = (ImageView) findViewById(R.id.search_bar_right_view);
        mSearchEditLayout = findViewById(R.id.search_bar_edit_layout);
        mSearchLeftIcon = findViewById(R.id.search_bar_left_icon);
        mClearTextView = findViewById(R.id.search_bar_clear_text);
        mSearchEditor = (EditText) findViewById(R.id.search_bar_edit_text);
        mSecondaryFilterLayout = findViewById(R.id.search_bar_secondary_filter);
        mSecondaryFilterBtn = (TextView) findViewById(R.id.search_bar_secondary_filter_btn);
        mSecondaryFilterDivider = findViewById(R.id.search_bar_secondary_filter_divider);
        // The array is read throughout this method and recycled only at its very end, after the
        // last attribute read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchBar);
        Drawable drawable = typedArray.getDrawable(R.styleable.SearchBar_searchBarBackground);

        // Without a searchBarBackground attribute, the bar falls back to the default selector
        // background.
        if (drawable != null) {
            setBackground(drawable);
        } else {
            setBackgroundResource(R.drawable.search_bar_bg_selector);
        }

        Drawable editBackground = typedArray.getDrawable(R.styleable.SearchBar_editBackground);

        if (editBackground != null) {
            mSearchEditLayout.setBackground(editBackground);
        }

        Drawable cancelBackground = typedArray.getDrawable(R.styleable.SearchBar_cancelBackground);

        if (cancelBackground != null) {
            mCancelButton.setBackground(cancelBackground);
        }

        Drawable leftIcon = typedArray.getDrawable(R.styleable.SearchBar_leftIcon);

        if (leftIcon != null) {
            mSearchLeftIcon.setBackground(leftIcon);
        }

        Drawable rightIcon = typedArray.getDrawable(R.styleable.SearchBar_rightIcon);

        if (rightIcon != null) {
            mSearchRightView.setImageDrawable(rightIcon);
        }

        String hintText = typedArray.getString(R.styleable.SearchBar_hintText);
        mSearchEditor.setHint(hintText);
        String cancelText = typedArray.getString(R.styleable.SearchBar_cancelText);

        if (!TextUtils.isEmpty(cancelText)) {
            mCancelButton.setText(cancelText);
        }

        mSearchEditLayout.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mSearchRightView.setOnClickListener(this);
        mSearchLeftIcon.setOnClickListener(this);
        mSearchEditor.setOnClickListener(this);
        mClearTextView.setOnClickListener(this);
        mSecondaryFilterLayout.setOnClickListener(this);
        // Returning false leaves the default handling of the action in place; DONE only adds
        // hiding the keyboard.
        mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }

                return false;
            }
        });
        mSearchEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener receives the trimmed text on each change, so leading or trailing
                // spaces alone report an empty string.
                if (mListener != null) {
                    mListener.searchText(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the editor holds text, including after
                // onClickClearView empties it.
                mClearTextView.setVisibility(s.length() == 0 ? GONE : VISIBLE);
            }
        });
        // These flags are read before the no-arg initViews and initWhenFocusable run, because both
        // depend on them.
        mHasSearchLeftIcon = typedArray.getBoolean(R.styleable.SearchBar_hasLeftIcon, true);
        mSearchLeftIcon.setVisibility(mHasSearchLeftIcon ? VISIBLE : GONE);
        mInitShowCancelButton = typedArray.getBoolean(R.styleable.SearchBar_hasCancelButton, false);
        mFocusableInit = typedArray.getBoolean(R.styleable.SearchBar_focusableInit, false);
        mHasSearchRightView = typedArray.getBoolean(R.styleable.SearchBar_hasRightIcon, false);
        isAutoFocus = typedArray.getBoolean(R.styleable.SearchBar_autoFocus, true);
        isWithAnimation = typedArray.getBoolean(R.styleable.SearchBar_withAnimation, true);
        hasShadow = typedArray.getBoolean(R.styleable.SearchBar_hasShadow, true);
        hasSecondaryFilter = typedArray.getBoolean(R.styleable.SearchBar_hasSecondaryFilter, false);
        initViews();
        initWhenFocusable();
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        typedArray.recycle();
    }

    /**
     * Each call adds a new ImageView anchored BELOW this bar's id and stores only the latest one
     * in mShadow. A parent that is not a RelativeLayout only produces a warning.
     */
    public void addShadow() {
        ViewParent viewParent = getParent();

        if (viewParent instanceof RelativeLayout) {
            mParentLayout = (RelativeLayout) viewParent;
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParam.addRule(RelativeLayout.BELOW, getId());
            mShadow = new ImageView(getContext());
            mShadow.setId(R.id.id_searchbar_shadow);
            mShadow.setBackgroundResource(R.drawable.secondary_bar_shadow);
            mParentLayout.addView(mShadow, layoutParam);
        } else {
            Log.w(TAG, "SearchBar's parent must be a RelativeLayout when showing the shadow.");
        }
    }

    /**
     * Does nothing when no shadow was ever added, since mParentLayout is set only in addShadow.
     */
    public void removeShadow() {
        if (mParentLayout == null) {
            return;
        }

        mParentLayout.removeView(mShadow);
    }

    /**
     * Applies the cancel button and right icon flags to visibility and layout rules. Showing both
     * at start throws. With cancel shown, the edit layout sits left of it with
     * mRightMarginToCancel. With only the right icon, it sits left of that icon with no margin.
     * With neither, it sits left of the gone cancel button with mRightMarginToParent.
     */
    private void initViews() {
        if (mInitShowCancelButton && mHasSearchRightView) {
            throw new IllegalArgumentException(
                    "The cancel button and the filter button can not be presented at the same time.");
        }

        mSearchRightView.setVisibility(mHasSearchRightView ? VISIBLE : GONE);
        mCancelButton.setVisibility(mInitShowCancelButton ? VISIBLE : GONE);
        LayoutParams layoutParams = (LayoutParams) mSearchEditLayout.getLayoutParams();

        if (mInitShowCancelButton || mHasSearchRightView) {
            layoutParams.rightMargin = mInitShowCancelButton ? mRightMarginToCancel : 0;
            layoutParams.addRule(RelativeLayout.LEFT_OF,
                    mInitShowCancelButton ? mCancelButton.getId() : mSearchRightView.getId());
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, mCancelButton.getId());
            layoutParams.rightMargin = mRightMarginToParent;
        }

        // Passing false makes the secondary filter visible exactly when hasSecondaryFilter is set.
        resetSecondaryFilterParam(false);
    }

    /**
     * Enters search mode without animation and without moving or showing the cancel button.
     */
    private void initWhenFocusable() {
        if (!mFocusableInit) {
            return;
        }

        mIsSearchMode = true;
        updateEditorStatus();
    }

    @Override
    public void onClick(View v) {
        if (v == mSearchEditor) {
            // The old value is captured before forcing the flag to true. So in search mode with
            // the secondary filter showing, the first editor click only hides the filter, and
            // later clicks fall through to onClickSearchEditor.
            boolean isHide = isHideSecondaryFilter;
            isHideSecondaryFilter = true;

            if (mIsSearchMode && hasSecondaryFilter && !isHide) {
                hideSecondaryFilter();
            } else {
                onClickSearchEditor(true);
            }
        } else if (v == mSearchRightView) {
            onClickSearchRightView();
        } else if (v == mCancelButton) {
            onClickCancelView(true);
        } else if (v == mClearTextView) {
            onClickClearView();
        } else if (v == mSearchLeftIcon) {
            onClickSearchLeftIcon();
        } else if (v == mSecondaryFilterLayout) {
            // Clearing the flag keeps the secondary filter visible through the animation that
            // onClickSecondaryFilter starts.
            isHideSecondaryFilter = false;
            onClickSecondaryFilter();
        }
    }

    /**
     * Only reached while mIsSearchMode is true, so updateEditorStatus makes the editor focusable
     * and focused before the keyboard is shown.
     */
    private void hideSecondaryFilter() {
        if (mSecondaryFilterLayout != null) {
            mSecondaryFilterLayout.setVisibility(View.GONE);
            updateEditorStatus();
            showKeyboard();
        }
    }

    public void onClickSecondaryFilter() {
        if (onSecondaryFilterClickListener != null) {
            onSecondaryFilterClickListener.onClick(mSecondaryFilterLayout);
        }

        onClickSearchEditor(true);
    }

    /**
     * Listeners are notified on every call. The mode switch happens only when search is enabled,
     * the bar is not already in search mode, and no animation is playing; passing animationEnable
     * false skips the animation check.
     */
    public void onClickSearchEditor(boolean animationEnable) {
        if (mListener != null) {
            mListener.onClickSearchEdit();
        }

        if (onEditorClickListener != null) {
            onEditorClickListener.onClick(mSearchEditor);
        }

        if (!(!mSearchEnable || mIsSearchMode || mIsPlayingAnimation && animationEnable)) {
            mIsSearchMode = true;

            // With a visible secondary filter, focus is held back until the editor is clicked
            // again, which then goes through hideSecondaryFilter.
            if (isAutoFocus() && (!hasSecondaryFilter || isHideSecondaryFilter())) {
                updateEditorStatus();
            }

            // With animation turned off, only the mode and editor focus change; the cancel button
            // and edit layout keep their positions.
            if (isWithAnimation()) {
                startAnimation(true);
            }
        }
    }

    private void onClickSearchRightView() {
        if (mListener != null) {
            mListener.onClickSearchRightView();
        }

        if (onFilterClickListener != null) {
            onFilterClickListener.onClick(mSearchRightView);
        }
    }

    private void onClickClearView() {
        // Clearing the text fires the text watcher, which reports an empty string and hides the
        // clear button.
        mSearchEditor.setText(null);
    }

    private void onClickSearchLeftIcon() {
        if (mListener != null) {
            mListener.onClickSearchLeftIcon();
        }

        if (onSearchIconClickListener != null) {
            onSearchIconClickListener.onClick(mSearchLeftIcon);
        }
    }

    /**
     * The editor's focusability follows mIsSearchMode. Leaving search mode resets the key
     * listener's input state stored on the text, but not the text itself.
     */
    private void updateEditorStatus() {
        mSearchEditor.setFocusable(mIsSearchMode);
        mSearchEditor.setCursorVisible(mIsSearchMode);
        mSearchEditor.setFocusableInTouchMode(mIsSearchMode);

        if (mIsSearchMode) {
            mSearchEditor.requestFocus();
        } else {
            TextKeyListener.clear(mSearchEditor.getText());
        }
    }

    /**
     * Builds the animators for one transition and plays them together over DURATION_200 with a
     * decelerate curve. When a right icon exists and the bar is entering search mode, the edit
     * layout, cancel button and secondary filter wait 200 ms so the icon can fade out first. When
     * leaving, the icon's fade-in waits instead.
     */
    public void startAnimation(final boolean toSearchMode) {
        initViewWidth();

        if (toSearchMode) {
            // Entering search mode re-applies the secondary filter's visibility and clears its
            // translation before the offset is applied to it.
            resetSecondaryFilterParam(toSearchMode);
        }

        // Worked example with a right icon, cancel 120, right 48 and a cancel margin of 16:
        // entering gives 48-120-16 = -88, so the right edge moves 88 px left. Without a right icon
        // and a parent margin of 24, the offset is 120-24+16 = 112, negated to -112 on entry.
        int offsetX = getOffsetX(toSearchMode);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5F);
        ObjectAnimator secondaryFilterObjectAnimator = null;

        // The secondary filter moves by the same offset, so it stays against the edit layout's
        // right edge.
        if (hasSecondaryFilter && !isHideSecondaryFilter) {
            secondaryFilterObjectAnimator = ObjectAnimator.ofFloat(mSecondaryFilterLayout, View.TRANSLATION_X, new float[] {
                mSecondaryFilterLayout.getTranslationX(), mSecondaryFilterLayout.getTranslationX() + offsetX });
            secondaryFilterObjectAnimator.setStartDelay(mHasSearchRightView && toSearchMode ? DURATION_200 : 0);
        }

        // Animates the view's right edge directly. The next layout pass would overwrite it, so the
        // end listener below rewrites the layout rules to match the final position.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mSearchEditLayout, "right",
                new int[] { mSearchEditLayout.getRight(), mSearchEditLayout.getRight() + offsetX });
        objectAnimator.setStartDelay(mHasSearchRightView && toSearchMode ? DURATION_200 : 0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // With a right icon, entering now anchors the edit layout to the cancel button. On
                // leaving, the icon reappears and the layout rules are reset by the fade
                // animator's end listener instead.
                if (mHasSearchRightView) {
                    if (toSearchMode) {
                        resetSearchViewParam(toSearchMode);
                    } else {
                        mSearchRightView.setVisibility(VISIBLE);
                    }
                } else {
                    if (!toSearchMode) {
                        mCancelButton.setVisibility(GONE);
                    }

                    resetSearchViewParam(toSearchMode);
                }

                // After leaving, or when the filter is still shown, the filter's visibility,
                // translation and editor anchor are reset only once the next real layout has
                // happened, so the temporary translation is cleared against settled positions.
                boolean relayoutFilter = !toSearchMode || (hasSecondaryFilter && !isHideSecondaryFilter);

                if (relayoutFilter) {
                    addOnLayoutChangeListener(new OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Removed on its first call so the reset runs once per animation.
                            removeOnLayoutChangeListener(this);
                            resetSecondaryFilterParam(toSearchMode);
                        }
                    });
                }
            }
        });
        // The cancel button slides in from one button width to the right when entering, and back
        // out when leaving.
        Animator cancelAnimator = ObjectAnimator.ofFloat(mCancelButton, View.TRANSLATION_X,
                new float[] { toSearchMode ? mCancelButtonWidth : 0, toSearchMode ? 0 : mCancelButtonWidth });
        cancelAnimator.setStartDelay(mHasSearchRightView && toSearchMode ? DURATION_200 : 0);

        Animator filterAnimator = null;

        if (mHasSearchRightView) {
            // The right icon fades from 1 to 0 when entering and from 0 to 1 when leaving.
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(ALPHA, toSearchMode ? 1.0f : 0.0f,
                    toSearchMode ? 0.0f : 1.0f);
            filterAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchRightView, holder);
            filterAnimator.setStartDelay(toSearchMode ? 0 : DURATION_200);
            filterAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Entering leaves the right icon INVISIBLE and shows the cancel button.
                    // Leaving hides the cancel button and re-anchors the edit layout to the right
                    // icon.
                    mSearchRightView.setVisibility(toSearchMode ? INVISIBLE : VISIBLE);

                    if (toSearchMode) {
                        mCancelButton.setVisibility(VISIBLE);
                    } else {
                        mCancelButton.setVisibility(GONE);
                        resetSearchViewParam(toSearchMode);
                    }
                }
            });
        }

        // Set a new AnimatorSet.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(DURATION_200);
        animatorSet.setInterpolator(decelerateInterpolator);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is raised when the set actually starts, which can be one layout later
                // than startAnimation when the start waits for a layout change.
                mIsPlayingAnimation = true;

                if (mListener != null) {
                    mListener.exeAnimationStart();
                }

                if (animationListenr != null) {
                    animationListenr.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.exeAnimationEnd();
                }

                if (animationListenr != null) {
                    animationListenr.onAnimationEnd();
                }

                // The keyboard change is posted to run after this callback. On entry the keyboard
                // is shown only when no secondary filter is still showing.
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (toSearchMode) {
                            if (!hasSecondaryFilter || isHideSecondaryFilter) {
                                showKeyboard();
                            }
                        } else {
                            hideKeyboard();
                        }
                    }
                });
                // Cleared synchronously, so the bar accepts clicks again before the posted
                // keyboard change runs.
                mIsPlayingAnimation = false;
            }
        });

        // Bind Animator and begin the animation.
        AnimatorSet.Builder builder = animatorSet.play(objectAnimator);

        if (cancelAnimator != null) {
            builder.with(cancelAnimator);
        }

        if (filterAnimator != null) {
            builder.with(filterAnimator);
        }

        if (secondaryFilterObjectAnimator != null) {
            builder.with(secondaryFilterObjectAnimator);
        }

        if (toSearchMode && !mHasSearchRightView && mCancelButton.getVisibility() != VISIBLE) {
            // Show the cancel button at first when the cancel button hasn't been visible yet.
            mCancelButton.setVisibility(VISIBLE);

            // Start the animation after the layout has finished measuring.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    // Removed on its first call so the set starts exactly once, after the newly
                    // visible cancel button has been laid out.
                    removeOnLayoutChangeListener(this);
                    animatorSet.start();
                }
            });
        } else {
            animatorSet.start();
        }
    }

    /**
     * Measures both views again when either cached width is zero; a view that is gone, and so
     * unmeasured, is measured without constraints by getShrinkDistance.
     */
    private void initViewWidth() {
        if (mCancelButtonWidth == 0 || mRightViewWidth == 0) {
            mCancelButtonWidth = getViewWidth(mCancelButton);
            mRightViewWidth = getViewWidth(mSearchRightView);
        }
    }

    /**
     * Entering search mode anchors the edit layout left of the cancel button with
     * mRightMarginToCancel. Leaving with a right icon anchors it left of the icon with margin 0.
     * Leaving without one anchors it left of the cancel button with mRightMarginToParent.
     */
    private void resetSearchViewParam(boolean toSearchMode) {
        LayoutParams layoutParams = (LayoutParams) mSearchEditLayout.getLayoutParams();
        int id = !toSearchMode && mHasSearchRightView ? mSearchRightView.getId() : mCancelButton.getId();
        layoutParams.addRule(RelativeLayout.LEFT_OF, id);
        layoutParams.rightMargin = (!toSearchMode && !mHasSearchRightView) ? mRightMarginToParent
                : (toSearchMode || !mHasSearchRightView) ? mRightMarginToCancel : 0;
    }

    private void resetSecondaryFilterParam(boolean isCancelMode) {
        // Callers pass the target search mode here. The filter is visible when it exists, and
        // either the bar is not entering search mode or the filter has not been hidden.
        boolean visible = hasSecondaryFilter && (!isCancelMode || !isHideSecondaryFilter);

        if (mSecondaryFilterLayout != null) {
            mSecondaryFilterLayout.setVisibility(!visible ? View.GONE : View.VISIBLE);
            mSecondaryFilterLayout.setTranslationX(0);
        }

        LayoutParams secondaryFilterLayoutParams = (LayoutParams) mSearchEditor.getLayoutParams();
        // The editor is anchored to the filter when the filter is shown, and to the clear button
        // otherwise.
        View rightView = !visible ? mClearTextView : mSecondaryFilterLayout;
        secondaryFilterLayoutParams.addRule(RelativeLayout.LEFT_OF, rightView.getId());
    }

    /**
     * With a right icon, the offset is the width change between the two trailing views, plus or
     * minus the cancel margin. Without one, it is a fixed distance, negative when entering search
     * mode.
     */
    private int getOffsetX(boolean isSearchState) {
        int fromWidth = isSearchState ? mCancelButtonWidth : mRightViewWidth;
        int toWidth = isSearchState ? mRightViewWidth : mCancelButtonWidth;
        int tmpRightMargin = isSearchState ? -mRightMarginToCancel : mRightMarginToCancel;
        int offset;

        if (mHasSearchRightView) {
            offset = toWidth - fromWidth + tmpRightMargin;
        } else {
            offset = mCancelButtonWidth - mRightMarginToParent + mRightMarginToCancel;

            if (isSearchState) {
                offset = -offset;
            }
        }

        return offset;
    }

    /**
     * Listeners are always notified. Search mode ends only if it is active and either no animation
     * is playing or animationEnable is false. Hiding the keyboard happens only in the animation's
     * end callback, so with animation off the keyboard is left as it is.
     */
    public void onClickCancelView(boolean animationEnable) {
        if (mListener != null) {
            mListener.onClickCancelButton();
        }

        if (onCancelClickListener != null) {
            onCancelClickListener.onClick(mCancelButton);
        }

        if (mIsSearchMode && (!mIsPlayingAnimation || !animationEnable)) {
            mIsSearchMode = false;
            updateEditorStatus();

            if (isWithAnimation()) {
                // Posting lets updateEditorStatus's focus change settle before the reverse
                // animation measures and starts.
                post(new Runnable() {

                    @Override
                    public void run() {
                        startAnimation(false);
                    }
                });
            }
        }
    }

    /**
     * Returns 0 for null. It reuses the current measured size when both dimensions are positive;
     * otherwise it measures the view with UNSPECIFIED specs, which gives its wrap-content size.
     */
    private int getShrinkDistance(View v, boolean width) {
        if (null == v) {
            return 0;
        }

        int value;

        if ((v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0)) {
            value = (width ? v.getMeasuredWidth() : v.getMeasuredHeight());
        } else {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            value = (width ? v.getMeasuredWidth() : v.getMeasuredHeight());
        }

        return value;
    }

    private int getViewWidth(View itemView) {
        return getShrinkDistance(itemView, true);
    }

    /**
     * Propagates the enabled state to every interactive child, so a disabled bar ignores taps on
     * any part.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSearchEditLayout.setEnabled(enabled);
        mSearchEditor.setEnabled(enabled);
        mSearchRightView.setEnabled(enabled);
        mCancelButton.setEnabled(enabled);
        mSearchLeftIcon.setEnabled(enabled);
        mClearTextView.setEnabled(enabled);
        mSecondaryFilterLayout.setEnabled(enabled);
    }

    public boolean hasSearchRightView() {
        return mHasSearchRightView;
    }

    /**
     * Re-runs the no-arg initViews, which throws if the cancel button was configured to show at
     * start and the icon is now turned on.
     */
    public void setHasSearchRightView(boolean hasSearchRightView) {
        if (mHasSearchRightView == hasSearchRightView) {
            return;
        }

        mHasSearchRightView = hasSearchRightView;
        initViews();
    }

    public boolean isAutoFocus() {
        return isAutoFocus;
    }

    public void setAutoFocus(boolean isAutoFocus) {
        this.isAutoFocus = isAutoFocus;
    }

    public boolean isHideSecondaryFilter() {
        return isHideSecondaryFilter;
    }

    /**
     * Only changes the flag; views update on the next click, animation or filter reset.
     */
    public void setHideSecondaryFilter(boolean isHideSecondaryFilter) {
        this.isHideSecondaryFilter = isHideSecondaryFilter;
    }

    public boolean isWithAnimation() {
        return isWithAnimation;
    }

    public void setWithAnimation(boolean isWithAnimation) {
        this.isWithAnimation = isWithAnimation;
    }

    public View getSearchEditor() {
        return mSearchEditor;
    }

    public View getSearchEditLayout() {
        return mSearchEditLayout;
    }

    public View getSearchRightView() {
        return mSearchRightView;
    }

    public View getSearchLeftIcon() {
        return mSearchLeftIcon;
    }

    public View getCancelView() {
        return mCancelButton;
    }

    public View getClearView() {
        return mClearTextView;
    }

    public View getSecondaryFilterLayout() {
        return mSecondaryFilterLayout;
    }

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    public boolean isPlayingAnimation() {
        return mIsPlayingAnimation;
    }

    public void setSearchLeftIcon(Drawable leftIcon) {
        mSearchLeftIcon.setBackground(leftIcon);
    }

    public void setSearchLeftIcon(int resId) {
        mSearchLeftIcon.setBackgroundResource(resId);
    }

    public void setCancelViewVisibility(int visibility) {
        mCancelButton.setVisibility(visibility);
    }

    public void setSecondaryFilterVisibility(int visibility) {
        mSecondaryFilterLayout.setVisibility(visibility);
    }

    public void setSearchRightViewVisibility(int visibility) {
        mSearchRightView.setVisibility(visibility);
    }

    /**
     * Blocks only the switch into search mode; click listeners are still notified.
     */
    public void setSearchEnable(boolean searchEnable) {
        mSearchEnable = searchEnable;
    }

    public void setSecondaryFilterText(String text) {
        if (mSecondaryFilterBtn != null) {
            mSecondaryFilterBtn.setText(text);
        }
    }

    public void setSecondaryFilterText(int resid) {
        setSecondaryFilterText(getResources().getString(resid));
    }

    /**
     * Because Listener is private, outside callers can only pass a ListenerAdapter or a subclass
     * of it.
     */
    @Deprecated
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS keeps a keyboard that the user opened explicitly from being dismissed.
        imm.hideSoftInputFromWindow(mSearchEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEditor, 0);
    }

    public void setAnimationListenr(AnimationListenr animationListenr) {
        this.animationListenr = animationListenr;
    }

    public void setOnEditorClickListener(OnEditorClickListener onEditorClickListener) {
        this.onEditorClickListener = onEditorClickListener;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    public void setOnSearchIconClickListener(OnSearchIconClickListener onSearchIconClickListener) {
        this.onSearchIconClickListener = onSearchIconClickListener;
    }

    public void setOnSecondaryFilterClickListener(OnSecondaryFilterClickListener onSecondaryFilterClickListener) {
        this.onSecondaryFilterClickListener = onSecondaryFilterClickListener;
    }

    /**
     * Callbacks for text changes, child clicks and animation start and end, all invoked only while
     * a listener is set.
     */
    @Deprecated
    private interface Listener {
        void searchText(String text);

        void onClickSearchEdit();

        void onClickSearchRightView();

        void onClickSearchLeftIcon();

        void onClickCancelButton();

        void exeAnimationStart();

        void exeAnimationEnd();
    }

    /**
     * Keeps the divider height in sync with the height of the search edit layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Relies on the height from the previous layout, so the first pass, where the height is 0,
        // is skipped. The new minimum heights apply on the next measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mSecondaryFilterDivider != null && mSearchEditLayout.getHeight() > 0) {
            if (mSecondaryFilterDivider.getHeight() != mSearchEditLayout.getHeight()) {
                mSecondaryFilterDivider.setMinimumHeight(mSearchEditLayout.getHeight());
                mSecondaryFilterLayout.setMinimumHeight(mSearchEditLayout.getHeight());
            }
        }
    }

    /**
     * Empty defaults so a subclass overrides only the callbacks it needs.
     */
    @Deprecated
    public static class ListenerAdapter implements Listener {

        @Override
        public void searchText(String text) {

        }

        @Override
        public void onClickSearchEdit() {

        }

        @Override
        public void onClickSearchRightView() {

        }

        @Override
        public void onClickSearchLeftIcon() {

        }

        @Override
        public void onClickCancelButton() {

        }

        @Override
        public void exeAnimationStart() {

        }

        @Override
        public void exeAnimationEnd() {

        }
    }

    /**
     * Invoked at the start and end of each animator set run by startAnimation.
     */
    public interface AnimationListenr {

        void onAnimationStart();

        void onAnimationEnd();
    }

    public interface OnEditorClickListener {

        void onClick(View view);
    }

    public interface OnCancelClickListener {

        void onClick(View view);
    }

    /**
     * Receives the right icon view when it is clicked.
     */
    public interface OnFilterClickListener {

        void onClick(View view);
    }

    public interface OnSearchIconClickListener {

        void onClick(View view);
    }

    /**
     * Receives the secondary filter layout before the bar goes through its editor-click handling.
     */
    public interface OnSecondaryFilterClickListener {

        void onClick(View view);
    }
}
