/*
 * Slides a panel at the right screen edge between a resting X, where only the letter bar shows,
 * and an open X, where the alphabet grid beside it is visible. dispatchTouchEvent drives a
 * three-state machine (START, MOVE, END): moveQuickBar makes the panel follow the finger, and 200
 * ms animators settle it at either end. QBListener is told about letter picks and about the grid
 * opening and closing. Long-pressing a grid letter asks SurnameListener for surnames and shows
 * them in a popup, as a flow layout or a grid depending on the language. The rest of that gesture
 * is routed to onMoveInLongPressState, which highlights the item under the finger and shows a
 * second small popup with its text; lifting the finger clicks the highlighted item. mPopupWindow,
 * mPopupGridView or mPopupFlowLayout, and mPrePosition are shared by the popup builders, the move
 * tracking and the release handling, and dismissPopupWindow resets them.
 */
package smartisan.widget.letters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import smartisan.util.Utils;
import smartisan.widget.R;
import smartisan.widget.SurnameGridView;

import mitara.util.SidebarUtils;

/**
 * <h1>QuickBarEx</h1>
 * <p>
 * QuickBarEx combines a LettersBar with a GridView of alphabets. Sliding the bar to the left
 * pulls out the alphabet grid; long-pressing an alphabet shows a popup with the matching
 * surnames supplied by a {@link SurnameListener}.
 * <p>
 * <b>User Guide</b>
 * <pre>
 *   1. Add the QuickBarEx View in your layout XML.
 *             &lt;smartisan.widget.letters.QuickBarEx
 *                 android:id="@+id/quick_bar"
 *                 android:layout_width="wrap_content"
 *                 android:layout_height="match_parent"
 *                 android:layout_gravity="center_vertical|right" /&gt;
 *   2. Use Setters in code to change features.
 * </pre>
 * <p>
 * <b>Developer Guide</b>
 * <ul>
 *     <li>
 *         <strong>QuickBarEx.java</strong>
 *         <p>The main logic class, extends from the LinearLayout, which includes LettersBar and GridView</p>
 *     </li>
 *     <li>
 *         <strong>LettersBar.java</strong>
 *         <p>The class LettersBar is a custom view to show letters</p>
 *     </li>
 *     <li>
 *         <strong>LettersConfig.java</strong>
 *         <p>The class LettersConfig is the letters configuration by language for the LettersBar</p>
 *     </li>
 *     <li>
 *         <strong>AlphabetsConfig.java</strong>
 *         <p>The class AlphabetsConfig is the alphabets configuration by language for the GridView</p>
 *     </li>
 *     <li>
 *         <strong>AlphabetView.java</strong>
 *         <p>The class AlphabetView shows a single alphabet in the GridView</p>
 *     </li>
 * </ul>
 * </p>
 */
public class QuickBarEx extends LinearLayout {

    /**
     * Maximum columns of a surname popup. The grid popup uses at most 8 columns, and the flow
     * popup caps its width at 8 item widths.
     */
    private static final int SURNAME_NUM_COLUMNS_THRESHOLD = 8;
    /**
     * Once a grid popup needs more than this many rows, its height is fixed at mPopupViewMaxHeight
     * instead of growing with rows times item height.
     */
    private static final int SURNAME_NUM_ROWS_THRESHOLD = 8;

    public static final String QuickBarEx_TAG = "QuickBarEx";

    /**
     * Arrow width in raw pixels, not dp. Half of it (26) is subtracted when the arrow is
     * translated so that its center, rather than its left edge, lines up with the anchor.
     */
    private static final int POPUP_WINDOW_ARROW_WIDTH = 52;

    /**
     * Vertical padding of the surname grid, in pixels. It is set to 16dp in showGridPopupWindow
     * and added twice to the grid height.
     */
    private int mPopupViewPendingVertical;
    /**
     * Horizontal padding of the surname grid, in pixels. It is set to 6dp in showGridPopupWindow
     * and added twice to the grid width.
     */
    private int mPopupViewPendingHorizontal;

    /**
     * Coordinate factors used while the sidebar is showing. REVERSE_SCALE_SIDEBAR is close to the
     * reciprocal of SCALE_SIDEBAR, so applying both nearly cancels out.
     */
    private static final float SCALE_SIDEBAR = 0.8685f;
    private static final float REVERSE_SCALE_SIDEBAR = 1.1514f;

    /**
     * Compared with SidebarUtils.getSidebarModeState(). In this mode, touch X is not rescaled, but
     * popup anchors are shifted left by X_OFFSET_SIDEBAR_MODE.
     */
    public static final int SIDEBAR_IN_LEFT_TOP_MODE = 1;

    /**
     * Set in init to 0.1315 of the display width and height. They are used only while the sidebar
     * is showing.
     */
    private float X_OFFSET_SIDEBAR_MODE;
    private float Y_OFFSET_SIDEBAR_MODE;

    // Debug
    public static final boolean QuickBarEx_DEBUG = Log.isLoggable(QuickBarEx_TAG,
            Log.DEBUG);
    public static final int VISIBILITY_LIMIT = 30;

    /**
     * Sizes for the surname popup, recomputed on every long press. SurnameAdapter reads the item
     * size and the column threshold while it builds its cells, so they must be set before the
     * adapter lays out.
     */
    private int mSurnameGridViewColumnsThreshold;
    private int mSurnameGridViewNumRows;
    private int mSurnameGridViewNumColumns;
    private int mSurnameGridViewItemWidth;
    private int mSurnameGridViewItemHeight;

    /**
     * Gap in pixels (7dp) between the alphabet's center and the popup edge on the arrow side.
     */
    private int mPopupYOffset;

    /**
     * Accepted by setPoundPosition. In initLetters, TOP puts the pound right after the special
     * symbols, and any other value puts it last.
     */
    public static int POUND_POSITION_TOP = 1;
    public static int POUND_POSITION_BOTTOM = 2;

    // icon status; each symbol has one bitmap per status
    public static final int ICON_STATUS_NORMAL = 0;
    /**
     * Indexes into the second dimension of the bitmaps passed to initSpecialIcons, which must
     * therefore have length 3.
     */
    public static final int ICON_STATUS_HOLDER = 1;
    public static final int ICON_STATUS_TOUCHED = 2;

    /**
     * changeType passed to QBListener.onLetterChanged: SLIDE when the letter comes from the bar,
     * CLICK when it comes from tapping the grid.
     */
    public static int LETTER_CHANGED_SLIDE = 0;
    public static int LETTER_CHANGED_CLICK = 1;

    private QBListener mQBListener;
    private SurnameListener mSurnameListener;

    /**
     * Text view of the second popup. It is inflated once along with mSecondPopup and reused, with
     * only its text changed per anchor.
     */
    private TextView mSecondPopupView;

    private Context mContext;
    private LettersBar mLettersBar;
    private GridView mGridView;
    private SurnameGridView mPopupGridView;
    private SurnameFlowLayout mPopupFlowLayout;
    private AlphabetsAdapter mAlphabetsAdapter;
    /**
     * Surname popup, created lazily by either show method and reused until dismissPopupWindow sets
     * it to null.
     */
    private PopupWindow mPopupWindow;
    private PopupWindow mSecondPopup;
    /**
     * Width of the bar's background drawable. The bar's layout width is forced to this value in
     * initLettersBar.
     */
    private int mLetterBarWidth;
    /**
     * Full panel width: bar, grid columns, padding and shadow. The open position is this far from
     * the right screen edge.
     */
    private int mWidth;
    /**
     * Maximum height of the surname content (283dp). Taller content is capped to this height.
     */
    private int mPopupViewMaxHeight;

    /**
     * Height from the latest onMeasure. AlphabetsAdapter divides it into grid cell heights, so
     * cells built before the first measure get height zero.
     */
    private int mMeasuredHeight = 0;
    /**
     * Panel X when closed: screen width minus bar and shadow width, so only the bar is on screen.
     */
    private int mStartX;
    /**
     * Panel X when fully open: screen width minus mWidth.
     */
    private int mEndX;
    /**
     * START means closed and settled, MOVE means dragging or between ends, and END means open and
     * settled.
     */
    private int mState = STATE_START;

    private static final int STATE_START = 1;
    private static final int STATE_MOVE = 2;
    private static final int STATE_END = 3;

    /**
     * Distance between the finger and the panel's left edge at ACTION_DOWN. moveQuickBar subtracts
     * it so that the panel does not jump to the finger.
     */
    private float mMissX = 0;
    /**
     * The two most recent raw X samples. Their difference gives the drag direction at release.
     */
    private float mLastRawX = 0;
    private float mCurrentRawX = 0;

    /**
     * True only between the start and end callbacks of the hide and show animators.
     */
    private boolean mIsPerformingHideAnim = false;
    private boolean mIsPerformingShowAnim = false;

    /**
     * Special symbols placed before the letters. They pair by index with mIconsForSymbols.
     */
    private int[] mSymbols;

    /**
     * List object handed to LettersBar in initLettersBar. initLetters clears and refills this same
     * list rather than replacing it.
     */
    private List<LBLetter> mLetters = new ArrayList<>();
    private Bitmap[][] mIconsForSymbols;
    /**
     * Set by a grid long press and cleared on each ACTION_DOWN. While it is true, moves and
     * releases go to the surname popup instead of sliding the panel.
     */
    private boolean mHasPerformedLongPress;
    /**
     * Used in popup placement: position / mColumnCount gives the grid row of the long-pressed
     * alphabet.
     */
    private int mColumnCount = 3; // fixed at present.

    private boolean mPoundVisibility;
    private int mPoundPosition;

    /**
     * Child index of the currently highlighted surname, or -1 when none is highlighted. It is
     * updated while the finger moves and consumed on release.
     */
    private int mPrePosition = -1;

    /**
     * Window Y minus screen Y of this view, recomputed at each popup show and added to popup Y. It
     * is zero when the window starts at the top of the screen.
     */
    private int mThumbModeYDiff = 0;

    public QuickBarEx(Context context) {
        this(context, null);
    }

    public QuickBarEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickBarEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defaults must be in place before init, because init builds the letters through
        // initLettersBar and initLetters.
        mPoundVisibility = true;
        mPoundPosition = POUND_POSITION_BOTTOM;
        init(context);
    }

    public void setQBListener(QBListener listener) {
        mQBListener = listener;
    }

    public void setSurnameListener(SurnameListener listener) {
        mSurnameListener = listener;
    }

    /**
     * Returns without change when either array is null or empty. It throws when the counts differ
     * or when bitmaps[0] does not hold exactly three states. For example, two symbols need
     * bitmaps[2][3]. Only the first row's length is checked, and the letters are rebuilt
     * afterwards.
     */
    public void initSpecialIcons(int[] symbols, Bitmap[][] bitmaps) {
        if (symbols == null || bitmaps == null || symbols.length == 0 || bitmaps.length == 0) {
            return;
        }
        if (symbols.length != bitmaps.length) {
            throw new IllegalArgumentException("The symbols.length must equals bitmaps.length !");
        }
        if (bitmaps[0].length != 3) {
            throw new IllegalArgumentException("Paramer bitmaps[x][y], y must is 3 !!!");
        }

        mSymbols = symbols;
        mIconsForSymbols = bitmaps;
        initLetters();
    }

    /**
     * Rebuilds the letter list: the special symbols first, then the locale's letters, then the
     * optional pound. With 2 symbols and the pound at TOP, the pound goes in at index 2, after the
     * symbols and before the first letter.
     */
    public void initLetters() {
        mLetters.clear();
        int pos = 0;
        if (mSymbols != null) {
            for (int i = 0; i < mSymbols.length; i++) {
                mLetters.add(LBLetter.fromSymbol(String.valueOf(mSymbols[i]), mIconsForSymbols[i]));
            }
            pos = mSymbols.length;
        }
        String[] letters = LettersConfig.lettersByLanguage(Locale.getDefault().getLanguage());
        // The loop stops one before the end of the configured array, so that array's final entry
        // is not added here. Each entry is created as a locale letter or a plain letter according
        // to LettersConfig.
        for (int i = 0; i < letters.length - 1; i++) {
            if (LettersConfig.isLocaleLetter(Locale.getDefault().getLanguage(), i)) {
                mLetters.add(LBLetter.fromLocaleLetter(letters[i]));
            } else {
                mLetters.add(LBLetter.fromLetter(letters[i]));
            }
        }
        if (mPoundVisibility) {
            if (mPoundPosition == POUND_POSITION_TOP) {
                mLetters.add(pos, LBLetter.POUND);
            } else {
                mLetters.add(LBLetter.POUND);
            }
        }
        // Redraws the panel so that the bar reflects the rebuilt list.
        invalidate();
    }

    /**
     * Only stores the flag. It takes effect at the next initLetters call, for example through
     * initSpecialIcons.
     */
    public void setPoundVisibility(boolean visibility) {
        mPoundVisibility = visibility;
    }

    /**
     * Only stores the position, TOP or BOTTOM. It takes effect at the next initLetters call.
     */
    public void setPoundPosition(int position) {
        mPoundPosition = position;
    }

    /**
     * True once a show animation is running or the grid has settled open. isLetterGridShown
     * ignores the animation.
     */
    public boolean isLetterGridShow() {
        return mIsPerformingShowAnim || mState == STATE_END;
    }

    public boolean isLetterGridShown() {
        return mState == STATE_END;
    }

    /**
     * True once a hide animation is running or the panel has settled closed. hideLetterGrid uses
     * this to avoid hiding twice.
     */
    public boolean isLetterGridHide() {
        return mIsPerformingHideAnim || mState == STATE_START;
    }

    public boolean isLetterGridHidden() {
        return mState == STATE_START;
    }

    /**
     * True while either slide animator is between its start and end callbacks.
     */
    public boolean isPerformingAnim() {
        return mIsPerformingShowAnim || mIsPerformingHideAnim;
    }

    public void hideLetterGrid() {
        hideLetterGrid(true);
    }

    /**
     * Always dismisses both popups, even when the grid is already hidden or hiding. With anim
     * false, the panel jumps to mStartX without calling QBListener.onLetterGridHidden.
     */
    public void hideLetterGrid(boolean anim) {
        dismissPopupWindow();
        if (!isLetterGridHide()) {
            if (anim) {
                hideLetterGridWithAnim();
            } else {
                onHideLetterGridAnimationEnd();
            }
        }
    }

    /**
     * Inflates the bar and grid into this layout and computes the panel geometry, then places the
     * panel closed. The bar must be set up before the grid, and mGridView must be assigned before
     * the adapter is created.
     */
    private void init(Context context) {
        mContext = context;

        Resources resources = context.getResources();
        LayoutInflater.from(mContext).inflate(R.layout.quickbar_ex, this,
                true);
        mLetterBarWidth = Utils.getDrawableWidth(mContext.getResources().getDrawable(
                R.drawable.letters_bar_background));
        int padding = resources.getDimensionPixelOffset(R.dimen.smartisan_quickbar_grid_item_space);
        int columnWidth = resources.getDimensionPixelOffset(R.dimen.quickbar_ex_grid_column_width);
        int shadowWidth = Utils.getDrawableWidth(mContext.getResources().getDrawable(
                R.drawable.letters_bar_background_shadow));
        // Example: padding 10, bar 40, column 60 with 3 columns, shadow 8 gives 20 + 40 + 180 + 8
        // = 248 px.
        mWidth = 2 * padding + mLetterBarWidth //
                + columnWidth * mContext.getResources().getInteger(
                R.integer.smartisan_letterbar_gridview_column_num) //
                + shadowWidth;
        // On a 1080 px screen with the numbers above, mStartX = 1080 - 40 - 8 = 1032 and mEndX =
        // 1080 - 248 = 832.
        mStartX = getScreenWidth() - mLetterBarWidth - shadowWidth;
        mEndX = getScreenWidth() - mWidth;
        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "mStartX = " + mStartX);
        }
        initLettersBar();
        initGridView();
        // Starts closed, with only the bar visible.
        setX(mStartX);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // 13.15% of the display size, used to shift coordinates in sidebar mode.
        X_OFFSET_SIDEBAR_MODE = width * 0.1315f;
        Y_OFFSET_SIDEBAR_MODE = height * 0.1315f;
    }

    private void initLettersBar() {
        mLettersBar = (LettersBar) findViewById(R.id.quickbar_left_letters_bar);
        // Overrides the layout width so that it matches the background drawable measured in init.
        mLettersBar.getLayoutParams().width = mLetterBarWidth;
        mLettersBar.setLetters(mLetters);
        mLettersBar.setListener(new LettersBar.LBListener() {
            @Override
            public boolean onLetterChanged(String letter) {
                // Letter changes from sliding the bar report LETTER_CHANGED_SLIDE. With no
                // listener, the bar is told the change was not handled.
                return mQBListener != null && mQBListener.onLetterChanged(letter, LETTER_CHANGED_SLIDE);
            }
        });
        // Fills mLetters after it has been handed to the bar.
        initLetters();
    }

    private void initGridView() {
        mGridView = (GridView) findViewById(R.id.quickbar_right_grid_view);
        // The AlphabetsAdapter constructor reads mGridView.getVerticalSpacing(), so mGridView must
        // be assigned first.
        mAlphabetsAdapter = new AlphabetsAdapter(mContext);
        mAlphabetsAdapter.setAlphabets(AlphabetsConfig.alphabetsByLanguage(Locale.getDefault()
                .getLanguage()));
        mGridView.setAdapter(mAlphabetsAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent,
                                                                     View view, int position, long id) {
                                                 // Symbol cells never reach the listener, but the
                                                 // grid still slides closed for every tap.
                                                 if (!AlphabetsConfig
                                                         .isSymbol(mAlphabetsAdapter.getItem(position))) {
                                                     if (mQBListener != null && mQBListener.onLetterChanged(
                                                             mAlphabetsAdapter.getItem(position), LETTER_CHANGED_CLICK)) {
                                                         // Redraws only when the listener accepts the letter.
                                                         invalidate();
                                                     }
                                                 }
                                                 hideLetterGridWithAnim();
                                             }
                                         }

        );
        mGridView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While open, a touch that lands on the grid with a popup showing only dismisses
                // the popup. It is consumed so that it cannot select a letter.
                if (mState == STATE_END && event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Symbol cells return false, so no long press is recorded for them.
                if (!AlphabetsConfig.isSymbol(mAlphabetsAdapter.getItem(position))) {
                    int supportedType = AlphabetsConfig.surnameTypeSupportedByLanguage(Locale
                            .getDefault().getLanguage());
                    // Surname type 1 uses a flow layout; any other value uses a grid.
                    if (supportedType == 1) { // flow layout
                        showFlowPopupWindow(view, position);
                    } else {
                        showGridPopupWindow(view, position);
                    }
                    // From now until the next ACTION_DOWN, dispatchTouchEvent routes moves and
                    // releases to the popup. onMoveInLongPressState does nothing unless
                    // mPopupWindow is showing.
                    mHasPerformedLongPress = true;
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the full height given by the parent, which AlphabetsAdapter then splits into
        // rows.
        mMeasuredHeight = measureHeight(heightMeasureSpec);
    }

    /**
     * Returns the spec size whatever the spec mode, so an UNSPECIFIED spec can yield 0.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        result = MeasureSpec.getSize(measureSpec);
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        // In languages without an alphabet grid, all sliding logic is skipped and the event goes
        // straight to the children.
        if (!AlphabetsConfig.isAlphabetsSupportedByLanguage(Locale.getDefault().getLanguage())) {
            handled = super.dispatchTouchEvent(event);
            return handled;
        }
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        float currX = event.getRawX();
        // Raw X is multiplied by REVERSE_SCALE_SIDEBAR while the sidebar shows in any mode except
        // left-top. This maps it back to the scale of mStartX and mEndX, which come from the
        // display width.
        if (SidebarUtils.isSidebarShowing(mContext)
                && SidebarUtils.getSidebarModeState() != SIDEBAR_IN_LEFT_TOP_MODE) {
            currX *= REVERSE_SCALE_SIDEBAR;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts outside long-press mode. A grid long press sets the flag
                // again later in the same gesture.
                mHasPerformedLongPress = false;
                mCurrentRawX = currX;
                mLastRawX = mCurrentRawX;
                // Closed: the panel's left edge follows the finger directly. Open: the offset
                // keeps the grab point. For example, a finger at 900 with mEndX 832 gives mMissX
                // 68, so moving to 950 targets X 882.
                if (mState == STATE_START) {
                    mMissX = 0;
                }
                if (mState == STATE_END) {
                    mMissX = mCurrentRawX - mEndX;
                }
                if (mState == STATE_END) {
                    // A new touch on the open panel dismisses the surname popup without clearing
                    // mPopupWindow.
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a long press, moves only update the popup highlight. The panel does not
                // slide.
                if (mHasPerformedLongPress) {
                    onMoveInLongPressState(event);
                } else {
                    mLastRawX = mCurrentRawX;
                    mCurrentRawX = currX;
                    if (mState == STATE_START) {
                        // A drag from the closed state begins only after the finger moves left of
                        // mStartX, beyond the bar's left edge.
                        if (currX >= mStartX) {
                            // do nothing
                        } else {
                            setState(STATE_MOVE);
                            moveQuickBar(currX, mMissX);
                            handled = true;
                        }
                    } else if (mState == STATE_MOVE) {
                        moveQuickBar(currX, mMissX);
                        handled = true;
                    } else if (mState == STATE_END) {
                        // From open, sliding starts only when one move step goes more than 40 px
                        // right and the previous sample was right of mEndX. For example, 900 to
                        // 945 qualifies, but 900 to 930 does not.
                        if (currX - mLastRawX > 40 && mLastRawX > mEndX) { // user want
                            // to hide the
                            // view or move
                            setState(STATE_MOVE);
                            moveQuickBar(currX, mMissX);
                            handled = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a long press selects the highlighted surname, if there is one. In the
                // flow layout, this runs the item's own click listener. In the grid, it uses
                // performItemClick, which reaches the grid's item click listener.
                if (mHasPerformedLongPress) {
                    int supportedType = AlphabetsConfig.surnameTypeSupportedByLanguage(Locale
                            .getDefault().getLanguage());
                    if (supportedType == 1) { // flow layout
                        if (mPrePosition >= 0 && mPopupFlowLayout != null) {
                            final View child = mPopupFlowLayout.getChildAt(mPrePosition);
                            if (child != null) {
                                child.setPressed(false);
                                child.performClick();
                            }
                        }
                        // Clears the highlight so that the next long press starts fresh.
                        mPrePosition = -1;
                    } else {
                        if (mPrePosition >= 0 && mPopupGridView != null) {
                            final View child = mPopupGridView.getChildAt(mPrePosition);
                            if (child != null) {
                                child.setPressed(false);
                                mPopupGridView.performItemClick(child, mPrePosition, -1L);
                            }
                        }
                        mPrePosition = -1;
                    }
                } else {
                    mMissX = 0;
                    // A drag release settles the panel. It hides if the last step moved right or
                    // if X is within 150 px of the right edge; otherwise it opens. On a 1080
                    // screen, X 950 hides even when the finger was moving left.
                    if (getX() != mStartX && mState == STATE_MOVE) { // move the position
                        if (mCurrentRawX - mLastRawX > 0 || getX() >= (getScreenWidth() - 150)) {
                            hideLetterGridWithAnim();
                        } else {
                            showLetterGridWithAnim();
                        }
                        handled = true;
                    }
                }
                break;
        }
        // Events consumed by the sliding logic are not passed to the children. Otherwise the
        // result is whether the children handled the event.
        if (!handled && !super.dispatchTouchEvent(event)) {
            return false;
        }
        return true;
    }

    /**
     * Hit-tests raw finger coordinates against the showing popup's items. When the touched item
     * changes, it unpresses the old one, presses the new one, and shows the second popup with the
     * new item's text. Leaving all items unpresses the old one and hides the second popup.
     * mPrePosition always ends up as the touched index or -1.
     */
    private void onMoveInLongPressState(MotionEvent event) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            int currentX = (int) event.getRawX();
            int currentY = (int) event.getRawY();
            int touchPosition = -1;
            int supportedType = AlphabetsConfig.surnameTypeSupportedByLanguage(Locale.getDefault()
                    .getLanguage());
            if (supportedType == 1) { // flow layout
                if (mPopupFlowLayout != null) {
                    // Children report hit rects in the layout's own coordinates, so the layout's
                    // screen origin is subtracted from the raw point.
                    int location[] = new int[2];
                    mPopupFlowLayout.getLocationOnScreen(location);
                    for (int i = 0; i < mPopupFlowLayout.getChildCount(); i++) {
                        View child = mPopupFlowLayout.getChildAt(i);
                        Rect rect = new Rect();
                        child.getHitRect(rect);
                        if (rect.contains(currentX - location[0], currentY - location[1])) {
                            touchPosition = i;
                            break;
                        }
                    }
                    if (touchPosition >= 0) {
                        if (mPrePosition != touchPosition) {
                            // With mPrePosition at -1, getChildAt returns null, so no old item is
                            // unpressed.
                            final View oldChildView = mPopupFlowLayout.getChildAt(mPrePosition);
                            if (oldChildView != null) {
                                oldChildView.setPressed(false);
                                showSecondPopupWindow(null);
                            }
                            final View newChildView = mPopupFlowLayout.getChildAt(touchPosition);
                            if (newChildView != null) {
                                newChildView.setPressed(true);
                                // showSecondPopupWindow reads its text from the tag, so the tag
                                // must be set before the call.
                                newChildView.setTag((String) (((TextView) newChildView).getText()));
                                showSecondPopupWindow(newChildView);
                            }
                        }
                    } else {
                        View oldChildView = mPopupFlowLayout.getChildAt(mPrePosition);
                        if (oldChildView != null) {
                            oldChildView.setPressed(false);
                            showSecondPopupWindow(null);
                        }
                    }
                    mPrePosition = touchPosition;
                }
            } else {
                if (mPopupGridView != null) {
                    int[] surnameGridViewLocation = new int[2];
                    mPopupGridView.getLocationOnScreen(surnameGridViewLocation);
                    // pointToPosition returns -1 when the point is on no item, which leads to the
                    // unpress branch.
                    touchPosition = mPopupGridView.pointToPosition(currentX
                            - surnameGridViewLocation[0], currentY - surnameGridViewLocation[1]);
                    if (touchPosition >= 0) {
                        if (mPrePosition != touchPosition) {
                            final View oldChildView = mPopupGridView.getChildAt(mPrePosition);
                            if (oldChildView != null) {
                                oldChildView.setPressed(false);
                                showSecondPopupWindow(null);
                            }
                            final View newChildView = mPopupGridView.getChildAt(touchPosition);
                            if (newChildView != null) {
                                newChildView.setPressed(true);
                                // The grid item's adapter string is stored as the tag for the
                                // second popup.
                                newChildView.setTag((String) mPopupGridView.getAdapter()
                                        .getItem(touchPosition));
                                showSecondPopupWindow(newChildView);
                            }
                        }
                    } else {
                        View oldChildView = mPopupGridView.getChildAt(mPrePosition);
                        if (oldChildView != null) {
                            oldChildView.setPressed(false);
                            showSecondPopupWindow(null);
                        }
                    }
                    mPrePosition = touchPosition;
                }
            }
        }
    }

    private void setState(int state) {
        this.mState = state;
        // The bar is told it is settled only in START, whether the panel is open or moving.
        mLettersBar.setSettled(state == STATE_START);
    }

    /**
     * The target is the finger X minus the grab offset, clamped to [mEndX, mStartX]; hitting
     * mStartX switches to START, while mEndX keeps MOVE so the release can finish the show. With
     * mEndX 754, a target of 700 sets X to 754 and the state to MOVE.
     */
    private void moveQuickBar(float currX, float miss) {
        float targetX = currX - miss;
        if (targetX >= mStartX) {
            setX(mStartX);
            setState(STATE_START);
        } else if (targetX <= mEndX) {
            setX(mEndX);
            setState(STATE_MOVE);
        } else {
            if (targetX > mEndX) {
                setX(targetX);
                setState(STATE_MOVE);
            }
        }
    }

    /**
     * Notifies the listener before animating, then animates X from wherever the panel is to mEndX
     * over 200 ms. The end callback settles the state to END.
     */
    private void showLetterGridWithAnim() {
        if (mQBListener != null) {
            mQBListener.onLetterGridShow();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("x", getX(), mEndX)));
        set.setDuration(200);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mIsPerformingShowAnim = true;
                // The bar background appears as soon as opening begins, not only when the panel
                // arrives.
                mLettersBar.setShowBg(true);
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsPerformingShowAnim = false;
                onShowLetterGridAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();
    }

    private void onShowLetterGridAnimationEnd() {
        // Snaps to the exact open position and state, whatever the animator left.
        setX(mEndX);
        setState(STATE_END);
        mLettersBar.setShowBg(true);
        invalidate();
    }

    /**
     * Popups are dismissed first so that none stay floating while the panel slides closed.
     * QBListener.onLetterGridHidden fires only after the state has settled to START.
     */
    private void hideLetterGridWithAnim() {
        dismissPopupWindow();
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("x", getX(), mStartX)));
        set.setDuration(200);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsPerformingHideAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsPerformingHideAnim = false;
                onHideLetterGridAnimationEnd();
                if (mQBListener != null) {
                    mQBListener.onLetterGridHidden();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();
    }

    private void onHideLetterGridAnimationEnd() {
        // Shared by the hide animator and hideLetterGrid(false). It puts the panel back at mStartX
        // and removes the bar background.
        setState(STATE_START);
        setX(mStartX);
        mLettersBar.setShowBg(false);
        invalidate();
    }

    /**
     * Reads the default display size on each call, so it reflects the current orientation.
     */
    private int getScreenWidth() {
        Point point = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        return point.x;
    }

    /**
     * Rounds to the nearest pixel. For example, 1.5dp at density 3 gives (int)(4.5 + 0.5) = 5.
     */
    private int dipToPx(double dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5);
    }

    /**
     * Throws IllegalArgumentException when no SurnameListener is set. It returns without a popup
     * when the letter has no surname support or no matched surnames. Otherwise it builds one text
     * item per surname, sizes the flow layout, and places the popup above or below the alphabet
     * with its arrow aimed at it.
     */
    private void showFlowPopupWindow(View alphabetView, int position) {
        if (mSurnameListener == null) {
            throw new IllegalArgumentException("You must implements SurnameListener");
        }
        boolean isSurnameSupported = AlphabetsConfig.isSurnameSupportedByLanguage(Locale
                .getDefault().getLanguage(), mAlphabetsAdapter.getItem(position));
        if (!isSurnameSupported) {
            return;
        }
        List<String> surnames = mSurnameListener.getMatchedSurnames(mAlphabetsAdapter
                .getItem(position));
        if (surnames == null || surnames.size() == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View popupView = inflater.inflate(R.layout.surname_flow_popup, null);
        mPopupFlowLayout = (SurnameFlowLayout) popupView.findViewById(R.id.surname_content);
        mPopupYOffset = dipToPx(7f);

        mPopupViewMaxHeight = dipToPx(283f);
        mSurnameGridViewItemWidth = dipToPx(40f);
        mSurnameGridViewItemHeight = dipToPx(33f);
        mSurnameGridViewColumnsThreshold = SURNAME_NUM_COLUMNS_THRESHOLD;
        int width = 0;

        // Item widths are estimated with a paint at 16dp scaled by the system font scale, so that
        // the estimate tracks the rendered text size.
        float scale = Settings.System.getFloat(mContext.getContentResolver(), "font_scale",
                1.0f);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dipToPx(16f) * scale);
        paint.setColor(Color.parseColor("#B3000000"));
        int itemMaxLength = dipToPx(98f);
        int totalWidth = 0;
        for (String surname : surnames) {
            // The measured text is capped at 98dp, and 10dp of padding on each side is added. At
            // density 1, a 60 px name becomes an 80 px item.
            int textWidth = (int) Math.ceil(paint.measureText(surname));
            if (textWidth > itemMaxLength) {
                textWidth = itemMaxLength;
            }
            width = textWidth + dipToPx(10f) * 2;
            totalWidth += width;

            TextView item = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.surname_popup_item_ex,
                    null);
            item.setText(surname);
            MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.height = mSurnameGridViewItemHeight;
            item.setLayoutParams(lp);
            item.setPadding(dipToPx(10f), 0, dipToPx(10f), 0);
            // A lone surname gets the fully rounded background; otherwise every item uses the same
            // background.
            if (surnames.size() == 1) {
                item.setBackgroundResource(R.drawable.surname_popup_item_special);
            } else {
                item.setBackgroundResource(R.drawable.surname_popup_item_left);
            }
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String str = ((TextView) v).getText().toString();
                    mSurnameListener.onSurnameClicked(str);
                    // hideLetterGrid also dismisses and clears both popups.
                    hideLetterGrid();
                }
            });
            item.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On down and move, the second popup is dismissed only when it shows different
                    // text, then reshown for this item. Any other action hides it. Returning false
                    // lets the click still happen.
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (mSecondPopup != null && mSecondPopupView != null) {
                            if (!item.getText().equals(mSecondPopupView.getText())) {
                                mSecondPopup.dismiss();
                            }
                        }
                        v.setTag(item.getText());
                        showSecondPopupWindow(v);
                    } else {
                        showSecondPopupWindow(null);
                    }
                    return false;
                }
            });
            mPopupFlowLayout.addView(item);

        }

        // Width is the total item width capped at 8 items of 40dp. At density 1, a total of 500
        // gives width 320 and ceil(500/320) = 2 rows; a total of 200 gives width 200 and 1 row.
        final int surnameFlowLayoutWidth = totalWidth > mSurnameGridViewColumnsThreshold
                * mSurnameGridViewItemWidth ? mSurnameGridViewColumnsThreshold
                * mSurnameGridViewItemWidth
                : totalWidth;
        mSurnameGridViewNumRows = (int) Math.ceil(totalWidth * 1.0 / surnameFlowLayoutWidth);
        // Measures with unspecified specs, giving the content's natural height, which is used to
        // cap the container.
        mPopupFlowLayout.measure(0, 0);
        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "surname FlowLayout, width = " + surnameFlowLayoutWidth);
            Log.d(QuickBarEx_TAG,
                    "surname FlowLayout, measuredHeight = "
                            + mPopupFlowLayout.getMeasuredHeight());
        }
        final FrameLayout.LayoutParams flowLayoutLp = (FrameLayout.LayoutParams) mPopupFlowLayout
                .getLayoutParams();
        flowLayoutLp.width = surnameFlowLayoutWidth;
        mPopupFlowLayout.setLayoutParams(flowLayoutLp);
        // Created once and reused across long presses until dismissPopupWindow sets it to null.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            Drawable d = getResources().getDrawable(android.R.color.transparent);
            mPopupWindow.setBackgroundDrawable(d);
            mPopupWindow.setClippingEnabled(true);
        }
        mPopupWindow.setContentView(popupView);

        // Obtain the bar's absolute screen location.
        int[] quickbarViewLocation = new int[2];
        int[] quickbarViewWindowLocation = new int[2];
        this.getLocationOnScreen(quickbarViewLocation);
        this.getLocationInWindow(quickbarViewWindowLocation);
        // The difference between window and screen Y. It is added to the show position.
        mThumbModeYDiff = quickbarViewWindowLocation[1] - quickbarViewLocation[1];
        // Obtain the anchor view's absolute screen location
        int[] alphabetViewLocationOnScreen = new int[2];
        alphabetView.getLocationOnScreen(alphabetViewLocationOnScreen);
        boolean isSidebarShowing = SidebarUtils.isSidebarShowing(mContext);
        if (isSidebarShowing
                && SidebarUtils.getSidebarModeState() == SIDEBAR_IN_LEFT_TOP_MODE) {
            // In left-top sidebar mode, the anchor's screen X is shifted left by the sidebar
            // offset.
            alphabetViewLocationOnScreen[0] -= X_OFFSET_SIDEBAR_MODE;
        }

        final int anchorX = alphabetViewLocationOnScreen[0] + alphabetView.getWidth() / 2;
        int anchorY = alphabetViewLocationOnScreen[1] + alphabetView.getHeight() / 2;

        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "alphabet anchorX = " + alphabetViewLocationOnScreen[0]
                    + ", anchorY = " + alphabetViewLocationOnScreen[1]);
        }
        popupView.measure(0, 0);
        final int popMeasureWidth = popupView.getMeasuredWidth();
        final int popMeasureHeight = popupView.getMeasuredHeight();
        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "popMeasureWidth = " + popMeasureWidth + ", popMeasureHeight = "
                    + popMeasureHeight);
        }
        // When the popup fits to the right, xOff is half its width. For a 300 px popup at anchor
        // 500 on a 1080 screen: xOff 150, x = 350, arrow offset 300 - 150 - 26 = 124, so the
        // arrow's center is at x + 150, the anchor. Near the edge, xOff shrinks to the remaining
        // room; at anchor 1000 it is 80 and the offset becomes 194.
        final int distanceFromAnchor = getScreenWidth() - anchorX;
        final int leftDistanceFromSide = popMeasureWidth / 2;
        int xOff = Math.min(distanceFromAnchor, leftDistanceFromSide);
        int x = anchorX - leftDistanceFromSide;
        int roundCornersOffset = popMeasureWidth - xOff - POPUP_WINDOW_ARROW_WIDTH / 2;
        final ImageView topMaskView = (ImageView) popupView.findViewById(R.id.surname_top_mask);
        final FrameLayout.LayoutParams topMastViewLayoutParams = (FrameLayout.LayoutParams) topMaskView
                .getLayoutParams();
        topMastViewLayoutParams.width = surnameFlowLayoutWidth;
        final ImageView bottomMaskView = (ImageView) popupView
                .findViewById(R.id.surname_bottom_mask);
        final FrameLayout.LayoutParams bottomMaskViewLayoutParams = (FrameLayout.LayoutParams) bottomMaskView
                .getLayoutParams();
        bottomMaskViewLayoutParams.width = surnameFlowLayoutWidth;
        View container = popupView.findViewById(R.id.surname_container);
        final FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) container
                .getLayoutParams();
        int gridViewHeight = mPopupFlowLayout.getMeasuredHeight();
        // Content taller than 283dp is capped, and the container height is left alone otherwise.
        if (gridViewHeight > mPopupViewMaxHeight) {
            containerLp.height = mPopupViewMaxHeight;
        }
        container.setLayoutParams(containerLp);

        // A layout at the full 8-item width gets wider side padding, a 2dp arrow nudge, and masks
        // inset by 20dp and narrowed by 10dp. Narrower layouts instead move the popup 1 px left.
        if (surnameFlowLayoutWidth == mSurnameGridViewColumnsThreshold
                * mSurnameGridViewItemWidth) {
            // 8 columns
            container.setPadding(dipToPx(14f), dipToPx(1.5f), dipToPx(17f), dipToPx(4f));
            roundCornersOffset += dipToPx(2);
            topMastViewLayoutParams.leftMargin = dipToPx(20);
            bottomMaskViewLayoutParams.leftMargin = dipToPx(20);
            topMastViewLayoutParams.width -= dipToPx(10);
            bottomMaskViewLayoutParams.width -= dipToPx(10);
        } else {
            x -= 1;
        }
        topMaskView.setLayoutParams(topMastViewLayoutParams);
        bottomMaskView.setLayoutParams(bottomMaskViewLayoutParams);

        // Show the popup below the alphabet (arrow on top) when the alphabet is in a high
        // grid row and the popup has more rows than that position allows; otherwise above.
        boolean isPopupArrowOnTop = false;
        // position / 3 is the grid row. Row 0 goes below with more than 1 popup row, row 1 with
        // more than 3, row 2 with more than 5, and row 3 with more than 7; rows 4 and later always
        // go above. For example, position 4 with 4 popup rows is shown below.
        if (position < mColumnCount && mSurnameGridViewNumRows > 1) {
            isPopupArrowOnTop = true;
        }
        if (!isPopupArrowOnTop
                && mColumnCount <= position && position < mColumnCount * 2
                && mSurnameGridViewNumRows > 3) {
            isPopupArrowOnTop = true;
        }
        if (!isPopupArrowOnTop
                && mColumnCount * 2 <= position && position < mColumnCount * 3
                && mSurnameGridViewNumRows > 5) {
            isPopupArrowOnTop = true;
        }
        if (!isPopupArrowOnTop
                && mColumnCount * 3 <= position && position < mColumnCount * 4
                && mSurnameGridViewNumRows > 7) {
            isPopupArrowOnTop = true;
        }
        int y;
        if (isPopupArrowOnTop) {
            ImageView arrowImageView = (ImageView) popupView
                    .findViewById(R.id.surname_popup_top_arrow);
            arrowImageView.setTranslationX(roundCornersOffset);
            arrowImageView.setVisibility(VISIBLE);
            // Below: the top edge sits 7dp under the alphabet's center.
            y = anchorY + mPopupYOffset;
        } else {
            ImageView arrowImageView = (ImageView) popupView
                    .findViewById(R.id.surname_popup_bottom_arrow);
            arrowImageView.setTranslationX(roundCornersOffset);
            arrowImageView.setVisibility(VISIBLE);
            // Above: the bottom edge sits 7dp over the alphabet's center.
            y = anchorY - popMeasureHeight - mPopupYOffset;
        }
        mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y + mThumbModeYDiff);
    }

    /**
     * Same preconditions and early returns as the flow popup. It sizes a grid of at most 8
     * columns, wires press tracking and item clicks, and positions the popup with the same arrow
     * and above-or-below rules.
     */
    private void showGridPopupWindow(View alphabetView, int position) {
        if (mSurnameListener == null) {
            throw new IllegalArgumentException("You must implements SurnameListener");
        }
        boolean isSurnameSupported = AlphabetsConfig.isSurnameSupportedByLanguage(Locale
                .getDefault().getLanguage(), mAlphabetsAdapter.getItem(position));
        if (!isSurnameSupported) {
            return;
        }
        List<String> surnames = mSurnameListener.getMatchedSurnames(mAlphabetsAdapter
                .getItem(position));
        if (surnames == null || surnames.size() == 0) {
            return;
        }
        SurnameAdapter adapter = new SurnameAdapter(mContext, surnames);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View popupView = inflater.inflate(R.layout.surname_popup, null);
        mPopupGridView = (SurnameGridView) popupView.findViewById(R.id.surname_content);
        mPopupYOffset = dipToPx(7f);
        mSurnameGridViewItemHeight = dipToPx(33f);
        mPopupViewMaxHeight = dipToPx(283f);
        mPopupViewPendingVertical = dipToPx(16f);
        mPopupViewPendingHorizontal = dipToPx(6f);
        mSurnameGridViewColumnsThreshold = SURNAME_NUM_COLUMNS_THRESHOLD;
        mSurnameGridViewItemWidth = dipToPx(40f);
        // Columns are min(count, 8) and rows are ceil(count / columns). At density 1, 11 surnames
        // give 8 columns and 2 rows: width 8*40 + 12 = 332 and height 2*33 + 32 = 98. 70 surnames
        // give 9 rows, which is over 8, so the height is 283 + 32 = 315.
        mSurnameGridViewNumColumns = surnames.size() < mSurnameGridViewColumnsThreshold ? surnames
                .size() : mSurnameGridViewColumnsThreshold;
        mSurnameGridViewNumRows = (int) Math.ceil(surnames.size() * 1.0
                / mSurnameGridViewNumColumns);
        int surnameGridViewWidth = mSurnameGridViewNumColumns * mSurnameGridViewItemWidth
                + mPopupViewPendingHorizontal * 2;
        int surnameGridViewHeight = mSurnameGridViewNumRows > SURNAME_NUM_ROWS_THRESHOLD ? mPopupViewMaxHeight
                : (mSurnameGridViewNumRows * mSurnameGridViewItemHeight);
        surnameGridViewHeight += mPopupViewPendingVertical * 2;
        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "surname GridView, width = " + surnameGridViewWidth
                    + ", height = " + surnameGridViewHeight);
        }
        mPopupGridView.setNumColumns(mSurnameGridViewNumColumns);
        mPopupGridView.setLayoutParams(new LinearLayout.LayoutParams(surnameGridViewWidth,
                surnameGridViewHeight));
        mPopupGridView.setGravity(Gravity.CENTER);
        mPopupGridView.setAdapter(adapter);
        mPopupGridView.setOnPressChangeListener(new SurnameGridView.OnPressChangeListener() {
            @Override
            public void onTouched(int position) {
                // A release or exit reports -1. The second popup is hidden after 100 ms on the
                // main thread instead of immediately.
                if (position == -1) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSecondPopupWindow(null);
                        }
                    }, 100);
                    return;
                }
                // The adapter position is converted to a child index by subtracting the first
                // visible position, because only visible items have child views.
                View child = mPopupGridView.getChildAt(position
                        - mPopupGridView.getFirstVisiblePosition());
                if (child != null) {
                    child.setTag((String) mPopupGridView.getAdapter().getItem(position));
                    showSecondPopupWindow(child);
                }
            }
        });
        mPopupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String surname = (String) parent.getItemAtPosition(position);
                mSurnameListener.onSurnameClicked(surname);
                hideLetterGrid();
            }
        });

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
            mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            Drawable d = getResources().getDrawable(android.R.color.transparent);
            mPopupWindow.setBackgroundDrawable(d);
            mPopupWindow.setClippingEnabled(true);
        }
        mPopupWindow.setContentView(popupView);

        // Obtain the bar's absolute screen location.
        int[] quickbarViewLocation = new int[2];
        int[] quickbarViewWindowLocation = new int[2];
        this.getLocationOnScreen(quickbarViewLocation);
        this.getLocationInWindow(quickbarViewWindowLocation);
        // Recomputed here so that showSecondPopupWindow, called later, uses the current window
        // offset.
        mThumbModeYDiff = quickbarViewWindowLocation[1] - quickbarViewLocation[1];

        // Obtain the anchor view's absolute screen location
        int[] alphabetViewLocationOnScreen = new int[2];
        alphabetView.getLocationOnScreen(alphabetViewLocationOnScreen);
        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "alphabetView.getWidth = " + alphabetView.getWidth()
                    + ", alphabetView.getHeight = " + alphabetView.getHeight());
        }
        boolean isSidebarShowing = SidebarUtils.isSidebarShowing(mContext);
        if (isSidebarShowing
                && SidebarUtils.getSidebarModeState() == SIDEBAR_IN_LEFT_TOP_MODE) {
            alphabetViewLocationOnScreen[0] -= X_OFFSET_SIDEBAR_MODE;
        }

        final int anchorX = alphabetViewLocationOnScreen[0] + alphabetView.getWidth() / 2;
        int anchorY = alphabetViewLocationOnScreen[1] + alphabetView.getHeight() / 2;

        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "alphabet anchorX = " + alphabetViewLocationOnScreen[0]
                    + ", anchorY = " + alphabetViewLocationOnScreen[1]);
        }
        popupView.measure(0, 0);
        final int popMeasureWidth = popupView.getMeasuredWidth();
        final int popMeasureHeight = popupView.getMeasuredHeight();
        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "popMeasureWidth = " + popMeasureWidth + ", popMeasureHeight = "
                    + popMeasureHeight);
        }
        final int distanceFromAnchor = getScreenWidth() - anchorX;
        final int leftDistanceFromSide = popMeasureWidth / 2;
        int xOff = Math.min(distanceFromAnchor, leftDistanceFromSide);
        int x = anchorX - leftDistanceFromSide;
        int roundCornersOffset = popMeasureWidth - xOff - POPUP_WINDOW_ARROW_WIDTH / 2;
        final ImageView topMaskView = (ImageView) popupView.findViewById(R.id.surname_top_mask);
        final FrameLayout.LayoutParams topMastViewLayoutParams = (FrameLayout.LayoutParams) topMaskView
                .getLayoutParams();
        // The masks span the item columns only, without the grid's horizontal padding.
        topMastViewLayoutParams.width = mSurnameGridViewNumColumns * mSurnameGridViewItemWidth;
        final ImageView bottomMaskView = (ImageView) popupView
                .findViewById(R.id.surname_bottom_mask);
        final FrameLayout.LayoutParams bottomMaskViewLayoutParams = (FrameLayout.LayoutParams) bottomMaskView
                .getLayoutParams();
        bottomMaskViewLayoutParams.width = mSurnameGridViewNumColumns * mSurnameGridViewItemWidth;

        View container = popupView.findViewById(R.id.surname_container);
        // A full row of columns gets wider container padding, a 2dp arrow nudge and masks inset by
        // 20dp. A narrower grid instead shifts the popup 1 px left.
        if (mSurnameGridViewNumColumns == mSurnameGridViewColumnsThreshold) {
            if (mSurnameGridViewColumnsThreshold == 8) {
                // 8 columns
                container.setPadding(dipToPx(14f), dipToPx(1.5f), dipToPx(17f), dipToPx(4f));
                roundCornersOffset += dipToPx(2);
                topMastViewLayoutParams.leftMargin = dipToPx(20);
                bottomMaskViewLayoutParams.leftMargin = dipToPx(20);
            } else {
                int extraLength = (dipToPx(40f) * SURNAME_NUM_COLUMNS_THRESHOLD - mSurnameGridViewNumColumns
                        * mSurnameGridViewItemWidth) / 2;
                container.setPadding(dipToPx(14f) + extraLength, dipToPx(1.5f),
                        dipToPx(17f) + extraLength, dipToPx(4f));
                topMastViewLayoutParams.leftMargin = dipToPx(20) + extraLength;
                bottomMaskViewLayoutParams.leftMargin = dipToPx(20) + extraLength;
                roundCornersOffset = anchorX - POPUP_WINDOW_ARROW_WIDTH / 2;
            }
        } else {
            x -= 1;
        }
        topMaskView.setLayoutParams(topMastViewLayoutParams);
        bottomMaskView.setLayoutParams(bottomMaskViewLayoutParams);

        // Show the popup below the alphabet (arrow on top) when the alphabet is in a high
        // grid row and the popup has more rows than that position allows; otherwise above.
        boolean isPopupArrowOnTop = false;
        // Uses the same row rules as the flow popup. Position / 3 selects the row, and deeper
        // popups are shown below the higher rows.
        if (position < mColumnCount && mSurnameGridViewNumRows > 1) {
            isPopupArrowOnTop = true;
        } else if (mColumnCount <= position && position < mColumnCount * 2
                && mSurnameGridViewNumRows > 3) {
            isPopupArrowOnTop = true;
        } else if (mColumnCount * 2 <= position && position < mColumnCount * 3
                && mSurnameGridViewNumRows > 5) {
            isPopupArrowOnTop = true;
        } else if (mColumnCount * 3 <= position && position < mColumnCount * 4
                && mSurnameGridViewNumRows > 7) {
            isPopupArrowOnTop = true;
        }
        int y;
        if (isPopupArrowOnTop) {
            ImageView arrowImageView = (ImageView) popupView
                    .findViewById(R.id.surname_popup_top_arrow);
            arrowImageView.setTranslationX(roundCornersOffset);
            arrowImageView.setVisibility(VISIBLE);
            y = anchorY + mPopupYOffset;
        } else {
            ImageView arrowImageView = (ImageView) popupView
                    .findViewById(R.id.surname_popup_bottom_arrow);
            arrowImageView.setTranslationX(roundCornersOffset);
            arrowImageView.setVisibility(VISIBLE);
            y = anchorY - popMeasureHeight - mPopupYOffset;
        }
        mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, x, y + mThumbModeYDiff);
    }

    /**
     * Both popups are dismissed and their references cleared, so that the next long press builds
     * new content. Stale children can then no longer be reached through mPrePosition.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            mPopupGridView = null;
            mPopupFlowLayout = null;
        }
        if (mSecondPopup != null) {
            mSecondPopup.dismiss();
            mSecondPopup = null;
            mSecondPopupView = null;
        }
    }

    /**
     * A null anchor hides the popup but keeps it for reuse. Otherwise the popup is centered
     * horizontally over the anchor, 20 px above its vertical center, with the anchor's tag as
     * text. For example, an anchor at (400, 600) sized 40x33 with a 60x50 popup gives anchorX 420,
     * anchorY 616, x 390 and y 546.
     */
    private void showSecondPopupWindow(View anchorView) {
        if (anchorView == null) {
            if (mSecondPopup != null) {
                mSecondPopup.dismiss();
            }
            return;
        }

        if (mSecondPopup == null) {
            mSecondPopup = new PopupWindow();
            mSecondPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            Drawable d = getResources().getDrawable(android.R.color.transparent);
            mSecondPopup.setBackgroundDrawable(d);
            mSecondPopup.setClippingEnabled(true);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            mSecondPopupView = (TextView) inflater.inflate(R.layout.surname_second_popup_ex, null);
            int supportedType = AlphabetsConfig.surnameTypeSupportedByLanguage(Locale
                    .getDefault().getLanguage());
            // Flow-layout items get 20dp side padding in the second popup. The padding is applied
            // only when the popup is first created.
            if (supportedType == 1) { // flow layout
                mSecondPopupView.setPadding(dipToPx(20f), mSecondPopupView.getPaddingTop(),
                        dipToPx(20f), mSecondPopupView.getPaddingBottom());
            }
        }

        mSecondPopup.setContentView(mSecondPopupView);

        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);
        Log.d(QuickBarEx_TAG, "original anchorViewLocation[0] = " + anchorViewLocation[0]
                + ", anchorViewLocation[1] = " + anchorViewLocation[1]);
        String text = String.valueOf(anchorView.getTag());
        mSecondPopupView.setText(text);
        mSecondPopupView.measure(0, 0);
        final int width = mSecondPopupView.getMeasuredWidth();
        final int height = mSecondPopupView.getMeasuredHeight();

        final int anchorViewWidth = anchorView.getWidth();
        final int anchorViewHeight = anchorView.getHeight();

        // In sidebar mode, the position is measured against the content's first child. That
        // child's distance is scaled by SCALE_SIDEBAR, then the whole X is scaled by
        // REVERSE_SCALE_SIDEBAR, and Y has the sidebar offset removed before being scaled.
        if (SidebarUtils.isSidebarShowing(mContext)) {
            View child = null;
            int supportedType = AlphabetsConfig.surnameTypeSupportedByLanguage(Locale
                    .getDefault().getLanguage());
            if (supportedType == 1) { // flow layout
                child = mPopupFlowLayout.getChildAt(0);
            } else {
                child = mPopupGridView.getChildAt(0);
            }
            int[] initialOffset = new int[2];
            child.getLocationOnScreen(initialOffset);
            Log.d(QuickBarEx_TAG, "initialOffset[0] = " + initialOffset[0]);
            if (SidebarUtils.getSidebarModeState() == SIDEBAR_IN_LEFT_TOP_MODE) {
                anchorViewLocation[0] -= X_OFFSET_SIDEBAR_MODE;
                initialOffset[0] -= X_OFFSET_SIDEBAR_MODE;
            }
            anchorViewLocation[0] = (int) ((initialOffset[0] + (anchorViewLocation[0] - initialOffset[0])
                    * SCALE_SIDEBAR) * REVERSE_SCALE_SIDEBAR);
            anchorViewLocation[1] = (int) ((anchorViewLocation[1] - Y_OFFSET_SIDEBAR_MODE) * REVERSE_SCALE_SIDEBAR);
        } else {
            // Outside sidebar mode, only the window offset from the last surname popup is added.
            anchorViewLocation[1] += mThumbModeYDiff;
        }
        Log.d(QuickBarEx_TAG, "adjusted anchorViewLocation[0] = " + anchorViewLocation[0]
                + ", anchorViewLocation[1] = " + anchorViewLocation[1]);

        final int anchorX = anchorViewLocation[0] + anchorViewWidth / 2;
        final int anchorY = anchorViewLocation[1] + anchorViewHeight / 2;
        final int x = anchorX - width / 2;
        final int y = anchorY - height - 20;
        if (QuickBarEx_DEBUG) {
            Log.d(QuickBarEx_TAG, "x = " + x + ", width = " + width
                    + ", anchorView.getWidth() = " + anchorView.getWidth());
            Log.d(QuickBarEx_TAG, "y = " + y + ", height = " + height
                    + ", anchorView.getHeight() = " + anchorView.getHeight());
        }

        mSecondPopup.showAtLocation(this, Gravity.LEFT | Gravity.TOP, x, y);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only when this view itself becomes GONE, not when an ancestor does. The popup is
        // dismissed but its reference is kept.
        if (visibility == View.GONE && changedView == this) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Feeds surname strings to the popup grid. Cell size comes from the enclosing view's current
     * popup sizes, and backgrounds are chosen by column so that each row reads as one rounded
     * strip.
     */
    private final class SurnameAdapter extends BaseAdapter {

        private Context context;
        private List<String> surnames;

        public SurnameAdapter(Context context, List<String> surnames) {
            this.context = context;
            this.surnames = surnames;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid.
            return surnames == null ? 0 : surnames.size();
        }

        @Override
        public Object getItem(int position) {
            return surnames == null ? null : surnames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.surname_popup_item_ex, null);
                // Layout params are set only on newly inflated cells. Recycled cells keep the size
                // they were created with.
                view.setLayoutParams(new AbsListView.LayoutParams(mSurnameGridViewItemWidth,
                        mSurnameGridViewItemHeight));
            }

            // With 10 items and 8 columns: position 0 gets the right background, 1 to 6 middle, 7
            // left, 8 right and 9 left. A count of 1, or 9, makes the item at the start of the
            // last row use the special background.
            int remainder = position % mSurnameGridViewColumnsThreshold;
            if (remainder == 0 && position == getCount() - 1) { // single item
                view.setBackgroundResource(R.drawable.surname_popup_item_special);
            } else if (remainder == 0) {
                view.setBackgroundResource(R.drawable.surname_popup_item_right);
            } else if (remainder == mSurnameGridViewColumnsThreshold - 1 // last column
                    || position == getCount() - 1) { // last item
                view.setBackgroundResource(R.drawable.surname_popup_item_left);
            } else {
                view.setBackgroundResource(R.drawable.surname_popup_item_middle);
            }
            ((TextView) view).setText(String.valueOf(surnames.get(position)));
            return view;
        }
    }

    /**
     * Supplies the alphabet cells of the side grid. It splits the measured panel height into
     * mNumRows rows and builds a fresh view on every call without recycling. Symbol entries become
     * arrow images, and the others become AlphabetView text cells.
     */
    class AlphabetsAdapter extends BaseAdapter {
        private Context mContext;
        private String mCurrentLanguage;
        private float mNumRows = 0;
        private String[] mAlphabets;
        private int mTotalVerticalSpacing;

        public AlphabetsAdapter(Context context) {
            mContext = context;
            mCurrentLanguage = Locale.getDefault().getLanguage();
            // Row count per language, stored as a float. Spacing is counted between ceil(rows)
            // rows, for example 8 gaps for 9 rows.
            mNumRows = AlphabetsConfig.numRowsByLanguage(mCurrentLanguage);
            mTotalVerticalSpacing = ((int) Math.ceil(mNumRows) - 1)
                    * mGridView.getVerticalSpacing();
        }

        public void setAlphabets(String[] alphabets) {
            mAlphabets = alphabets;
        }

        @Override
        public boolean isEnabled(int position) {
            // Placeholder and disabled entries report disabled, so tapping them does not reach the
            // item click listener.
            return !AlphabetsConfig.isPlaceholder(mAlphabets[position])
                    && !AlphabetsConfig.isDisabled(mAlphabets[position]);
        }

        @Override
        public int getCount() {
            return mAlphabets == null ? 0 : mAlphabets.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String getItem(int position) {
            return mAlphabets[position];
        }

        private boolean isNeedIncreaseHeight() {
            // True when the height left after spacing does not divide evenly into rows. For
            // example, 1000 - 32 = 968 leaves 968 % 9 = 5.
            double height = (mMeasuredHeight - mTotalVerticalSpacing) % mNumRows;
            return (int) height != 0;
        }

        private int getSignalCellHeight() {
            // Height per row, truncated. Using the numbers above, 968 / 9 gives 107.
            return (int) ((mMeasuredHeight - mTotalVerticalSpacing) / mNumRows);
        }

        /**
         * The last three positions, which form the bottom row at 3 columns.
         */
        private boolean isNeedInsreaseHeightPosition(int position) {
            return position == getCount() - 1 ||
                    position == getCount() - 2 ||
                    position == getCount() - 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String letter = mAlphabets[position];
            int height = getSignalCellHeight();
            // Only 9-row layouts with an uneven split give the bottom row 3 extra pixels, to make
            // up part of the truncated remainder.
            if (mNumRows == 9 && isNeedIncreaseHeight() && isNeedInsreaseHeightPosition(position)) {
                height += 3;
            }
            View ret = null;
            if (AlphabetsConfig.isSymbol(letter)) {
                ImageView iconsView = new ImageView(mContext);
                ret = iconsView;
                iconsView
                        .setImageResource(R.drawable.letters_bar_arrow);
                iconsView.setScaleType(ImageView.ScaleType.CENTER);
                iconsView.setMinimumHeight(height);
            } else {
                AlphabetView alphabetView = new AlphabetView(mContext);
                alphabetView.setHeight(height);
                // Disabled entries are drawn in a faint color, and their first character is
                // removed before display.
                if (AlphabetsConfig.isDisabled(letter)) {
                    alphabetView.setTextColor(Color.parseColor("#1A000000"));
                    letter = letter.substring(1);
                }
                // Placeholders keep an empty label.
                if (!AlphabetsConfig.isPlaceholder(letter)) {
                    alphabetView.setText(letter);
                }
                ret = alphabetView;
                if (AlphabetsConfig.isRussianAlphabet(letter)) {
                    alphabetView.setTypeface(null, Typeface.NORMAL);
                }
            }
            // Backgrounds alternate by even and odd position.
            if (position % 2 == 0) {
                ret.setBackground(mContext.getResources().getDrawable(
                        R.drawable.quickbar_ex_alphabet_text_light_colorlist));
            } else {
                ret.setBackground(mContext.getResources().getDrawable(
                        R.drawable.quickbar_ex_alphabet_text_dark_colorlist));
            }
            return ret;
        }
    }

    /**
     * Receives letter picks and grid open and close events. The boolean from onLetterChanged goes
     * back to the bar for slides and triggers a redraw for grid clicks.
     */
    public interface QBListener {
        boolean onLetterChanged(String letter, int changeType);

        void onLetterGridShow();

        void onLetterGridHidden();
    }

    /**
     * getMatchedSurnames supplies the popup contents for a letter; a null or empty list means no
     * popup. onSurnameClicked receives the chosen name, and the grid then closes.
     */
    public interface SurnameListener {
        List<String> getMatchedSurnames(String letter);

        void onSurnameClicked(String surname);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down and move, the parent is asked not to intercept, so that a scrolling
                // ancestor cannot take over a horizontal drag of the panel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
