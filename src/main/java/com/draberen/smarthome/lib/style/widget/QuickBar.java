/*
 * Implements a letter index strip that sits at the right screen edge and can be dragged or
 * animated out into a wider three-column letter grid. Touches arrive through dispatchTouchEvent,
 * which drives a small state machine in mState (3 collapsed, 1 moving, 4 expanded) by moving the
 * view's X between mStartX and mEndX, and reports chosen letters through QBListener. onDraw reads
 * the shared letter list mLetters, built by initLetters from the locale's letter set, special
 * icons and the "#" entry, and thins it to dots when the height is too small. In the expanded grid
 * a long press (only under a "zh" default locale) opens a PopupWindow of surnames from
 * SurnameListener, and later moves and the release pick a surname through a second popup. Two
 * animator sets slide the view in and out and reset the shared state when they end.
 */
package com.draberen.smarthome.lib.style.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draberen.smarthome.lib.style.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A View whose X position changes while it is dragged, so one view shows both the narrow strip and
 * the wider grid that slides in beside it.
 */
public class QuickBar extends View {

    private static final String TAG = "QuickBar";

    private static final boolean DEBUG = true;
    private static final boolean SURNAME_DEBUG = false;

    /**
     * Number of grid columns; getIndex numbers cells row by row with this width, and the surname
     * popup uses it to find the anchor cell's row.
     */
    private static final int COLUMN_COUNT = 3;

    private static final String POUND = "#";

    /**
     * Flags for onHideLetterGridAnimationEnd; every caller in this class passes
     * VISIBILITY_FLAG_NON_CHANGE, so the view's visibility is left as it is.
     */
    private static final int VISIBILITY_FLAG_NON_CHANGE = 0;
    private static final int VISIBILITY_FLAG_VISIBLE = 1;
    private static final int VISIBILITY_FLAG_GONE = 2;

    /**
     * Arrow width in dip; half of it is taken off the arrow's offset so the arrow's centre, not
     * its left edge, lines up with the anchor.
     */
    private static final float POPUP_WINDOW_ARROW_WIDTH_DIP = 17.33f;

    /**
     * Extra gap in dip that lifts the second popup above the pressed surname cell so it does not
     * cover it.
     */
    private static final float SECOND_POPUP_HEIGHT_OFFSET_DIP = 6.78f;

    /**
     * Surname popup column cap; with 11 surnames the grid gets 8 columns and 2 rows, and
     * SurnameAdapter uses the same value to find each item's column.
     */
    private static final int SURNAME_NUM_COLUMNS_THRESHOLD = 8;
    /**
     * Above this many rows the surname grid stops growing and uses mPopupViewMaxHeight.
     */
    private static final int SURNAME_NUM_ROWS_THRESHOLD = 8;

    /**
     * Type codes for QBListener.onLetterChanged: SLIDE is sent for strip touches, CLICK for a tap
     * on a grid cell.
     */
    public static int LETTER_CHANGED_SLIDE = 0;
    public static int LETTER_CHANGED_CLICK = 1;

    /**
     * Public limit exposed to callers of the view.
     */
    public static final int VISIBILITY_LIMIT = 30;

    public static int POUND_POSITION_TOP = 1;
    public static int POUND_POSITION_BOTTOM = 2;
    public static int SPECIAL_ICON_POSITION_TOP = 1;
    public static int SPECIAL_ICON_POSITION_BOTTOM = 2;

    /**
     * Indexes into the second dimension of mSpecialIcons, matching the order drawSpecialLetters
     * draws them in: 0 with nothing chosen, 1 while another entry is chosen, 2 for the chosen icon
     * itself.
     */
    public static final int ICON_STATUS_NORMAL = 0;
    public static final int ICON_STATUS_HOLDER = 1;
    public static final int ICON_STATUS_TOUCHED = 2;

    /**
     * getIndex value of the ninth row's third cell (3 * 8 + 3); a tap there hides the grid instead
     * of choosing a letter.
     */
    private static final int BACK_INDEX = 27;

    /**
     * initLetters copies every entry but the last "#" into the strip; entries starting with "."
     * are drawn as the dot bitmap rather than text, and isKoreaLetter checks only the first 14.
     */
    private static String[] KOREA_LETTERS = {
            "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ",
            "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ",
            "A", ".B", "D", ".E", "G", ".F", "J",
            ".K", "M", ".N", "P", ".Q", "S", ".T",
            "V", ".W", "Y", ".Z", "#"
    };

    /**
     * Same layout as the Korean set: the last "#" is dropped by initLetters, "." entries become
     * dots, and isJapaneseLetter checks the first 10 entries.
     */
    private static String[] JAPANESE_LETTERS = {
            "あ", "か", "さ", "た", "な", "は", "ま",
            "や", "ら", "わ",
            "A", ".B", "D", ".E", "G", ".F", "J",
            ".K", "M", ".N", "P", ".Q", "S", ".T",
            "V", ".W", "Y", ".Z", "#"
    };

    private Context mContext;

    /**
     * Boundary in mLetters between special icons and other entries: the count of leading icons
     * when icons are on top, or the index of the first icon when they are at the bottom; -1 before
     * the first build and after clearSpecialIcons.
     */
    private int mSpecialPosition = -1;
    /**
     * Set during a gesture once the finger has moved to another grid cell than the one it went
     * down on; letterChanged then treats the release as a drag, not a tap.
     */
    private boolean mIsStateChanged = true;
    /**
     * Whether the pressed-cell background is drawn; cleared as soon as a drag leaves the first
     * cell or the gesture finishes.
     */
    private boolean mIsDrawDownBg = false;
    /**
     * Grid cells from getIndex at ACTION_DOWN and at the latest ACTION_MOVE; comparing them
     * detects a drag across cells.
     */
    private int mStartIndex = -1;
    private int mMoveIndex = -1;
    private boolean mIsVisible = true;
    /**
     * Set when the hide animation starts so the rest of the current gesture's MOVE events are
     * ignored; any other action clears it.
     */
    private boolean mIsInterception = false;
    private boolean mIsFixedHeight = false;
    /**
     * True once the long-press runnable has opened the surname popup; it switches MOVE and UP
     * handling to the popup.
     */
    private boolean mHasPerformedLongPress;

    private boolean mPoundVisibility = true;
    private int mPoundPosition = POUND_POSITION_BOTTOM;

    /**
     * View在所属window中的Y与在屏幕中的Y的差值，弹出PopupWindow时用这个差来校正位置。
     */
    private int mThumbModeYDiff = 0;
    private boolean mHasDismissedSurnamePopupWindow = false;
    private boolean mLongPressEnabled = true;

    /**
     * SPECIAL_ICON_POSITION_TOP or _BOTTOM; read by initLetters, onDraw and drawSpecialLetters.
     */
    private int mSpecailIconPosition = SPECIAL_ICON_POSITION_TOP;

    /**
     * Entries shown on the strip, top to bottom; special icons are stored as the decimal text of
     * their int symbol.
     */
    private ArrayList<String> mLetters = new ArrayList<String>();
    /**
     * Besides feeding the strip, this array maps grid cells to letters: cell n from getIndex
     * (numbered from 1) stands for entry n - 1.
     */
    private String[] ENGLISH_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * 长按弹出框中上一次按下的项，抬起时点击这一项
     */
    private int mPrePosition = -1;
    /**
     * Posted by postLongPress and removed by removeLongPressCallback; the popup only opens when
     * the default locale's language is "zh".
     */
    private Runnable mLongPressRunnable = new Runnable() {
        public void run() {
            if ("zh".equals(Locale.getDefault().getLanguage())) {
                showPopupWindow();
            }
        }
    };
    private int mFontY;
    private float mDividerHeight;
    private float mSingleItemHeight;
    private int mHasChooseColor;
    private int mNoChooseColor;
    private int mLetterMinHeight;

    /**
     * Index in mLetters that is highlighted while collapsed; -1 means none, and any other value
     * switches the remaining letters to the darker colour.
     */
    private int mChoose = -1;
    /**
     * Loaded lazily by loadResource on the first ACTION_DOWN; until then onDraw draws no
     * background and measureSingleHeight adds no padding.
     */
    private NinePatchDrawable mBg = null;
    private NinePatch mBgDownNinePatch;
    private Bitmap mIconDot;
    private Paint mPaint = new Paint();
    private Bitmap mHighlight;
    private Bitmap[][] mSpecialIcons;
    private MotionEvent mLongPressMotionEvent;
    private PopupWindow mPopupWindow;
    private TextView mSecondPopupView;
    private PopupWindow mSecondPopup;
    private SurnameGridView mPopupGridView;
    private SurnameListener mSurnameListener;

    // 弹出框与锚点的纵向间距
    private int mPopupYOffset;
    /**
     * Part of the background image that lies left of the visible strip; added so the dot bitmap is
     * centred on the visible part.
     */
    private int mBgLeftInvisiblePadding = 10;
    private int mHighlightX;
    private int mHighlightY;
    private int mIconDotYOffset;
    private int mQuickBarFontSize;
    private int mQuickBarFontX;
    private int mIconX;
    private int mIconY;

    private int[] mSpecialSymbol;

    private int mScreenWidth;

    // 按下的实际坐标
    private float mDrawTouchX;
    private float mDrawTouchY;
    // start x
    private int mStartX;
    private int mEndX;
    boolean mShowBg = false;
    /**
     * 3 collapsed, 1 being dragged, 4 fully expanded; the isLetterGrid* queries and the touch
     * state machine all read this value.
     */
    private int mState = 3;
    /**
     * mState copied at ACTION_DOWN so letterChanged can tell a tap that began and ended in the
     * expanded grid.
     */
    private int mStateActionDown;
    // 已经滑出的距离
    private float mMissX = 0;
    // 上一次的X坐标
    private float mLastX = 0;
    // 当前的X坐标
    private float mNowX = 0;
    // 字母导航的实际测量高度
    private int mMeasuredHeight = 0;
    // 展开后的宽度
    private int mWidth;
    // 动画持续时间
    private long mDuration = 200;

    /**
     * True only between an animation's start and end callbacks; while hiding, dispatchTouchEvent
     * drops all events.
     */
    private boolean mIsPerformingHideAnim = false;
    private boolean mIsPerformingShowAnim = false;

    /**
     * Distance from the right screen edge within which a released drag hides the grid instead of
     * finishing the show.
     */
    private int mQuickBarX;

    private QBListener mQBListener;

    private QBHideListener mQBHideListener;

    private QBTouchListener mQBTouchListener;

    private int mQuickBarWidth;

    /**
     * Height and width of one grid cell; both feed getIndex, drawTouchBg and the surname popup
     * anchor.
     */
    private float mSingleHeight;
    private float mSingleWidth;
    private int mPopupViewPendingVertical;
    private int mPopupViewPendingHorizontal;
    private int mItemWidth;
    private int mItemHeight;
    private int mPopupViewMaxHeight;
    private String mToastSurnameNotFound;

    public QuickBar(Context context) {
        super(context);
        init(context);
    }

    public QuickBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads the screen width and dimension resources, works out the collapsed and expanded X
     * positions from them, and places the view collapsed before building the letters.
     */
    private void init(Context context) {
        mContext = context;
        Point p = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(p);
        mScreenWidth = p.x;
        Resources resources = getResources();
        mWidth = resources.getDimensionPixelSize(R.dimen.quickbartable_width);
        mQuickBarWidth = resources.getDimensionPixelSize(R.dimen.quickbar_width);
        mLetterMinHeight = dipToPx(12);
        mStartX = mScreenWidth - mQuickBarWidth;
        mEndX = mScreenWidth - mWidth;
        mDividerHeight = resources.getDimension(R.dimen.quickbar_divider_height);
        mSingleItemHeight = resources.getDimension(R.dimen.quickbar_single_item_height);
        mQuickBarFontSize = resources.getDimensionPixelSize(R.dimen.quickbar_font_size);
        mQuickBarFontX = resources.getDimensionPixelSize(R.dimen.quickbar_font_x);
        // The subtraction and division by 3 are done in int before widening, so a 330 px grid with
        // a 30 px strip gives 100 px cells and any remainder is dropped.
        mSingleWidth = (mWidth - mQuickBarWidth) / 3;
        mFontY = resources.getDimensionPixelSize(R.dimen.quickbar_font_y);
        mQuickBarX = resources.getDimensionPixelSize(R.dimen.quickbar_x);
        mHighlight = BitmapFactory.decodeResource(resources, R.drawable.quickbar_highlight);
        mHighlightX = resources.getDimensionPixelSize(R.dimen.quickbar_highlight_x);
        mHighlightY = resources.getDimensionPixelSize(R.dimen.quickbar_highlight_y);
        mIconX = resources.getDimensionPixelSize(R.dimen.quickbar_iconme_x);
        mIconY = resources.getDimensionPixelSize(R.dimen.quickbar_iconme_y);
        mIconDot = BitmapFactory.decodeResource(resources, R.drawable.quickbar_dot);
        mIconDotYOffset = dipToPx(0.67);
        mHasChooseColor = Color.parseColor("#989898");
        mNoChooseColor = Color.parseColor("#b2b2b2");
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextSize(mQuickBarFontSize);
        mPaint.setAntiAlias(true);
        // Starts collapsed: only the strip is on screen and the grid part lies beyond the right
        // edge.
        setX(mStartX);
        initLetters();
    }

    /**
     * 设置特殊图标。
     *
     * @param symbols      特殊图标对应的符号
     * @param iconsBitmaps 特殊图标的图片（x,y），x标识第几个图标，y标识图标的状态
     */
    public void initSpecialIcons(int[] symbols, Bitmap[][] iconsBitmaps) {
        // Null or empty input is ignored and leaves any icons set earlier in place.
        if (symbols == null || iconsBitmaps == null || symbols.length == 0
                || iconsBitmaps.length == 0) {
            return;
        }
        if (symbols.length != iconsBitmaps.length) {
            throw new IllegalArgumentException("The symbols.length must equals iconsBitmap.length !");
        }
        // y的长度表明，每个图标有几种状态。这里是3
        if (iconsBitmaps[0].length != 3) {
            throw new IllegalArgumentException("Paramer iconsBitmaps[x][y], y must is 3 !!!");
        }
        this.mSpecialSymbol = symbols;
        this.mSpecialIcons = iconsBitmaps;
        // Rebuilds mLetters so the new icons take their slots in the strip.
        initLetters();
    }

    /**
     * Rebuilds mLetters from the locale's letter set, special icons and "#"; the setters for pound
     * and icon position only store values, so this must be called afterwards for them to take
     * effect.
     */
    public void initLetters() {
        int specialIconsCount = mSpecialSymbol == null ? 0 : mSpecialSymbol.length;
        // The first test is always true when taken on its own, so the list is rebuilt whenever
        // mSpecialPosition differs from the icon count or "#" goes on top; with icons on top and
        // no change in their count the list is kept as it is.
        if ((specialIconsCount >= 0 && mSpecialPosition != specialIconsCount)
                || mPoundPosition == POUND_POSITION_TOP) {
            if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                mSpecialPosition = specialIconsCount;
            }
            mLetters.clear();
            String[] letters;
            if (Locale.KOREA.getLanguage().equals(Locale.getDefault().getLanguage())) {
                letters = KOREA_LETTERS;
            } else if (Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
                letters = JAPANESE_LETTERS;
            } else {
                letters = ENGLISH_LETTERS;
            }
            // Stops one short of the end to leave out the trailing "#" of each set; "#" is added
            // back below only if it is visible.
            for (int i = 0; i < letters.length - 1; i++) {
                mLetters.add(letters[i]);
            }
            int i;
            if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                // Inserting at index i puts the icons in order before the letters; with two icons,
                // English gives [s0, s1, A ... Z].
                for (i = 0; i < specialIconsCount; i++) {
                    mLetters.add(i, String.valueOf(mSpecialSymbol[i]));
                }
            }
            if (mPoundVisibility) {
                if (mPoundPosition == POUND_POSITION_TOP) {
                    if (mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                        // With icons on top, "#" goes right after them, giving [s0, s1, #, A ...
                        // Z] for two icons.
                        mLetters.add(specialIconsCount, POUND);
                    } else {
                        mLetters.add(0, POUND);
                    }
                } else {
                    mLetters.add(POUND);
                }
            }
            if (mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM) {
                // With icons at the bottom, mSpecialPosition marks where they start: for English
                // with "#" that is 27, and the icons fill indexes 27 and up.
                mSpecialPosition = mLetters.size();
                for (i = 0; i < specialIconsCount; i++) {
                    mLetters.add(String.valueOf(mSpecialSymbol[i]));
                }
            }
            printLog("mLetters: " + mLetters.toString());
            invalidate();
        }
    }


    /**
     * 清除特殊图标。
     */
    public void clearSpecialIcons() {
        this.mSpecialSymbol = null;
        this.mSpecialIcons = null;
        this.mSpecialPosition = -1;
    }

    /**
     * 设置“#”的隐藏显示。true表示显示
     *
     * @param visibility
     */
    public void setPoundVisibility(boolean visibility) {
        this.mPoundVisibility = visibility;
    }

    /**
     * “#”已经显示的情况下，显示到那个位置
     *
     * @param position "#"显示位置，POUND_POSITION_TOP(顶部显示)或POUND_POSITION_BOTTOM(底部显示)为二选一
     */
    public void setPoundPosition(int position) {
        this.mPoundPosition = position;
    }

    /**
     * 特殊图标位置。
     *
     * @param position SPECIAL_ICON_POSITION_TOP(top)和SPECIAL_ICON_POSITION_BOTTOM(bottom)两种选择。
     */
    public void setSpecailIconPosition(int position) {
        this.mSpecailIconPosition = position;
    }

    /**
     * 记录QuickBar的实际测量高度，并计算单个格子的高度。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the default View measuring; only the height is recorded here for
        // drawing and hit testing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mMeasuredHeight = measureHeight(heightMeasureSpec);
        measureSingleHeight();
    }

    /**
     * Takes the size given by the parent for AT_MOST and EXACTLY; UNSPECIFIED yields 0.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Stretches the grid row height by part of the spare height over the background's minimum:
     * with 1000 px measured and an 820 px minimum, padding is round(180 / 18) = 10, so each row
     * grows by 20 px.
     */
    private void measureSingleHeight() {
        float padding = 0;
        if (mBg != null) {
            padding = Math.round((mMeasuredHeight - mBg.getMinimumHeight()) / 18f);
        }
        mSingleHeight = mSingleItemHeight + mDividerHeight + 2 * padding;
    }

    // 只比较前14个韩文字母
    private boolean isKoreaLetter(String item) {
        for (int i = 0; i < 14; i++) {
            if (KOREA_LETTERS[i].equals(item)) {
                return true;
            }
        }
        return false;
    }

    // 只比较前10个日文假名
    public static boolean isJapaneseLetter(String item) {
        for (int i = 0; i < 10; i++) {
            if (JAPANESE_LETTERS[i].equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字母导航显示界面
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the background while shown or off the collapsed position, then the visible letters
        // with dots between them, and the pressed grid cell last so it sits on top.
        super.onDraw(canvas);
        final int height = getHeight();
        if ((this.mShowBg || this.getX() != mStartX) && mBg != null) {
            // Bounds are reset only when the measured height changed, so a new layout height also
            // resizes the nine-patch.
            if (mMeasuredHeight != mBg.copyBounds().height()) {
                Rect npdBounds = new Rect(0, 0, mWidth, mMeasuredHeight);
                mBg.setBounds(npdBounds);
            }
            mBg.draw(canvas);
        }

        //------------------单个字母的显示高度-----------
        float singleHeight = getSingleLetterHeight(height);

        //------------------需要显示的字母------------------
        ArrayList<Integer> alignLettersIndex = calculateVisibleLettersIndex();
        int dotAlignmentHeight = calculateDotAlignmentHeight(alignLettersIndex);
        boolean showDot = false;
        // Dots are drawn only when letters were skipped and the spacing left for them is not
        // negative.
        if (dotAlignmentHeight >= 0 && alignLettersIndex.size() < mLetters.size()) {
            showDot = true;
        }

        int position = 0;
        for (int index : alignLettersIndex) {
            float fontX = mQuickBarFontX - mPaint.measureText(mLetters.get(index)) / 2;
            // Rows are laid out with pitch singleHeight plus dotAlignmentHeight; dots take rows
            // too, so position counts both letters and dots.
            float fontY = ((dotAlignmentHeight + singleHeight) * position) + (singleHeight / 2);
            // The white highlight is only shown while collapsed, so the expanded grid never
            // highlights a strip letter.
            if (index == mChoose && mState == 3) {
                mPaint.setColor(Color.WHITE);
                mPaint.setFakeBoldText(true);
                canvas.drawBitmap(mHighlight, mHighlightX, fontY - mHighlightY, null);
            } else {
                mPaint.setColor(mChoose == -1 ? mNoChooseColor : mHasChooseColor);
                mPaint.setFakeBoldText(false);
            }
            // Icons on top occupy indexes below mSpecialPosition; icons at the bottom occupy
            // mSpecialPosition and up, so the icon number is shifted back by mSpecialPosition.
            if (index < mSpecialPosition && mSpecailIconPosition == SPECIAL_ICON_POSITION_TOP) {
                drawSpecialLetters(index, canvas, fontX, fontY);
            } else if (index >= mSpecialPosition
                    && mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM) {
                drawSpecialLetters(index - mSpecialPosition, canvas, fontX, fontY);
            } else {
                String c = mLetters.get(index);
                if (c.startsWith(".")) {
                    // 显示字点
                    fontY = ((dotAlignmentHeight + singleHeight) * position) + (singleHeight / 2);
                    // 点在中间位置
                    float dotBitmapFontX = (mQuickBarWidth
                            + mBgLeftInvisiblePadding - mIconDot.getWidth()) / 2;
                    float dotBitmapFontY = fontY - mIconDotYOffset;
                    canvas.drawBitmap(mIconDot, dotBitmapFontX, dotBitmapFontY, null);
                } else {
                    if (isKoreaLetter(c) || isJapaneseLetter(c)) {
                        // Fixed size 34 for Korean and Japanese letters; the text size is set
                        // again on each letter, so other letters go back to mQuickBarFontSize.
                        mPaint.setTextSize(34);
                        mPaint.setFakeBoldText(true);
                    } else {
                        mPaint.setTextSize(mQuickBarFontSize);
                    }
                    canvas.drawText(c, fontX, mFontY + fontY, mPaint);
                }
            }
            position ++;
            // 在两个显示的字母之间画一个点
            if (showDot && index != mLetters.size() - 2) {
                fontY = ((dotAlignmentHeight + singleHeight) * position) + (singleHeight / 2);
                // 点在中间位置
                float dotBitmapFontX = (mQuickBarWidth
                        + mBgLeftInvisiblePadding - mIconDot.getWidth()) / 2;
                float dotBitmapFontY = fontY - mIconDotYOffset;
                canvas.drawBitmap(mIconDot, dotBitmapFontX, dotBitmapFontY, null);
                position++;
            }
        }
        if (mShowBg && mIsDrawDownBg) {
            drawTouchBg(canvas);
        }
    }

    /**
     * Splits the view height over the letter count plus half a row; with 270 px and 27 letters
     * that is 9.8 px, raised to mLetterMinHeight unless the height is fixed.
     */
    private float getSingleLetterHeight(int height) {
        float singleHeight = (height / (mLetters.size() + (float) 0.5));
        if (!mIsFixedHeight) {
            singleHeight = Math.max(singleHeight, mLetterMinHeight);
        }
        return singleHeight;
    }

    /**
     * 从所有字母中选出那些是要显示的。 位置从0开始
     *
     * @return
     */
    private ArrayList<Integer> calculateVisibleLettersIndex() {
        ArrayList<Integer> alignLettersIndex = new ArrayList<Integer>();
        // 一般情况下，每个字母都显示
        int hide = 1;
        if (!mIsFixedHeight && (mMeasuredHeight / mLetters.size() < mLetterMinHeight)) {
            // 高度不足以显示所有字母时，按间隔显示
            int round = (int) Math.ceil(mLetters.size()
                    / (mMeasuredHeight / mLetterMinHeight - 2f));
            hide = 2 * round;
            hide = Math.max(2, hide);
        }
        // 需要显示的字母的位置
        alignLettersIndex.add(0);
        // Intermediate letters are added only when the step is below half the count; the loop
        // stops before the last index so it is not added twice.
        if (hide < mLetters.size() / 2) {
            for (int i = hide; i < mLetters.size() - 1; i += hide) {
                alignLettersIndex.add(i);
            }
        }
        if (hide < mLetters.size()) {
            alignLettersIndex.add(mLetters.size() - 1);
        }
        return alignLettersIndex;
    }

    /**
     * @param alignLettersIndex
     * @return 负数表示，那些点不需要绘制了。
     */
    private int calculateDotAlignmentHeight(ArrayList<Integer> alignLettersIndex) {
        if ((mIsFixedHeight || (alignLettersIndex == null || alignLettersIndex.size() == 0 ||
                alignLettersIndex.size() == mLetters.size()))) {
            // With a fixed height or all letters visible there are no dots, so no extra spacing is
            // added.
            return 0;
        }
        int visibleLetterCount = alignLettersIndex.size();
        // 字母和点一共需要画的行数，倒数第二个字母和最后一个字母之间不画点时减一
        int realVisibleLetterCount = visibleLetterCount * 2 - 1;
        if (visibleLetterCount >= 2 && alignLettersIndex.get(alignLettersIndex.size() - 2)
                == mLetters.size() - 2) {
            realVisibleLetterCount--;
        }
        int diff = mMeasuredHeight - mLetterMinHeight * realVisibleLetterCount;
        int dotAlignmentHeight = diff / realVisibleLetterCount;
        if (dotAlignmentHeight < 0) {
            // Any negative remainder becomes -1, which onDraw reads as too little room for dots.
            dotAlignmentHeight = -1;
        }
        return dotAlignmentHeight;
    }

    /**
     * specialIndex is the icon's number within mSpecialSymbol, not its index in mLetters;
     * out-of-range numbers or missing bitmaps draw nothing.
     */
    private void drawSpecialLetters(int specialIndex, Canvas canvas, float fontX, float fontY) {
        if(mSpecialSymbol != null && specialIndex < mSpecialSymbol.length) {
            if (mSpecialIcons == null) {
                return;
            }
            float bitmapX = fontX - mIconX;
            float bitmapY = fontY - mIconY;
            // For icons at the bottom, mChoose holds the mLetters index, so mSpecialPosition is
            // added back before comparing.
            if ((mChoose == specialIndex && mState == 3 && mSpecailIconPosition ==
                    SPECIAL_ICON_POSITION_TOP)
                    || (mChoose == mSpecialPosition + specialIndex && mState == 3
                    && mSpecailIconPosition == SPECIAL_ICON_POSITION_BOTTOM)) {
                canvas.drawBitmap(mSpecialIcons[specialIndex][2], bitmapX, bitmapY, null);
            } else if (mChoose != -1) {
                canvas.drawBitmap(mSpecialIcons[specialIndex][1], bitmapX, bitmapY, null);
            } else {
                canvas.drawBitmap(mSpecialIcons[specialIndex][0], bitmapX, bitmapY, null);
            }
        }
    }

    /**
     * Draws the pressed nine-patch over the grid cell under the finger; touches on the strip
     * itself draw nothing.
     */
    private void drawTouchBg(Canvas canvas) {
        if (mDrawTouchX <= mQuickBarWidth) {
            return;
        }

        int widthIndex = (int) ((mDrawTouchX - mQuickBarWidth) / (mSingleWidth));
        int heightIndex = (int) (mDrawTouchY / mSingleHeight);

        float left = mQuickBarWidth + widthIndex * mSingleWidth;
        float right = left + mSingleWidth;
        float top = heightIndex * mSingleHeight;
        // 防止最末端有地方画不到位置上去
        float bottom = heightIndex == 8 ? mMeasuredHeight : (top + mSingleHeight);

        RectF rectf = new RectF(left, top, right, bottom);
        mBgDownNinePatch.draw(canvas, rectf);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first so the view's own listeners still see the event; this method then
        // always returns true and consumes every event.
        super.dispatchTouchEvent(event);
//	      TouchEvent的获取位置信息的4个方法：
//	               getX(): 获取相对于自身左上角的x坐标
//	               getY(): 获取相对于自身左上角的y坐标
//	               getRawX(): 获取相对于手机屏幕左上角的x坐标
//	               getRawY():获取相对于手机屏幕左上角的y坐标
//	               getX（）可以指定索引来获取多点触控，而getRawX无此功能
        int action = event.getAction();

        // Events are dropped while the view is flagged invisible, while hiding, and for MOVEs
        // after a hide started in this gesture.
        if (!this.mIsVisible || (this.mIsInterception && action == MotionEvent.ACTION_MOVE)
                || mIsPerformingHideAnim) {
            return true;
        }

        mIsInterception = false;
        float y = event.getY();
        // Raw screen X drives sliding, because the view's own X changes during the drag and would
        // shift local coordinates.
        float x = event.getRawX();

        // 用于绘制触摸背景
        mDrawTouchX = event.getX();
        mDrawTouchY = y;

        int oldChoose = mChoose;
        // Index of the strip entry under the finger: with a 540 px view and 27 entries, y = 100
        // gives (int)(100 / 540 * 27) = 5.
        int c = (int) (y / getHeight() * mLetters.size());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.mQBTouchListener != null) {
                    this.mQBTouchListener.onQBTouchDown();
                }
                mHasPerformedLongPress = false;
                if (this.mBg == null) {
                    // Loads the background and pressed nine-patch on the first touch and
                    // recomputes grid cell heights with them.
                    loadResource();
                }
                // 改变之前的X轴坐标
                mLastX = x;
                mNowX = x;
                mStartIndex = getIndex(mDrawTouchX, mDrawTouchY);
                this.mIsStateChanged = false;
                this.mIsDrawDownBg = true;
                this.mStateActionDown = mState;
                this.mShowBg = true;
                if (mState == 4) {
                    // Keeps the finger's offset from the expanded bar's left edge so dragging back
                    // does not make the bar jump.
                    mMissX = x - mEndX;
                }
                if (mState == 3) {
                    mMissX = 0;
                    // While collapsed, a press only highlights the entry; QBListener is told on
                    // MOVE or UP, not here.
                    if (oldChoose != c && mQBListener != null && c >= 0 && c < mLetters.size()) {
                        mChoose = c;
                    }
                }
                invalidate();

                // 在展开状态下长按弹出Surname，其他状态不进行处理。
                if (mState != 4) {
                    break;
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    // Remembers that this press closed an open surname popup, so the following UP
                    // does not act as a grid tap.
                    mHasDismissedSurnamePopupWindow = true;
                }
                postLongPress(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.mQBTouchListener != null) {
                    this.mQBTouchListener.onQBTouchUp();
                }
                // Cancels a long press that has not fired yet and recycles its copied event.
                removeLongPressCallback();
                if (mHasPerformedLongPress) {
                    if (mPrePosition >= 0 && mPopupGridView != null) {
                        View preSelectedView = mPopupGridView.getChildAt(mPrePosition);
                        if (preSelectedView != null) {
                            preSelectedView.setPressed(false);
                            // Releasing after a long press clicks the surname last under the
                            // finger, which calls onSurnameClicked and hides the grid.
                            mPopupGridView.performItemClick(preSelectedView, mPrePosition, -1);
                        }
                    }
                    mPrePosition = -1;
                    this.mIsDrawDownBg = false;
                    invalidate();
                } else {
                    if (mHasDismissedSurnamePopupWindow) {
                        mHasDismissedSurnamePopupWindow = false;
                        // A tap that only closed the surname popup ends here; the grid stays open
                        // and no letter is chosen.
                        if (mState == 4) {
                            this.mIsDrawDownBg = false;
                            invalidate();
                            break;
                        }
                    }
                    if ((mState == 3 && mQBListener != null)) {
                        if (c >= 0 && c < mLetters.size()) {
                            // mChoose changes only when the listener returns true, letting the
                            // caller refuse a letter.
                            if (mQBListener.onLetterChanged(mLetters.get(c), LETTER_CHANGED_SLIDE)) {
                                mChoose = c;
                            }
                        }
                    }
                    // Handles a tap on a grid cell, using the state and cell saved at ACTION_DOWN.
                    letterChanged(mStateActionDown, mState, event.getX(), mStartIndex,
                            mIsStateChanged);

                    mMissX = 0;

                    // Already back at the collapsed position: snap all state to collapsed without
                    // animation.
                    if (this.getX() == mStartX) {
                        resetBackground();
                        break;
                    }

                    if (mState == 1) {
                        this.mIsDrawDownBg = false;
                        invalidate();
                        // Ends a drag half-way: hides when the last move went right or the bar is
                        // near the edge, otherwise finishes opening.
                        if (this.mNowX - this.mLastX > 0
                                || this.getX() >= mScreenWidth - mQuickBarX) {
                            // 向右移动或者接近收起位置时隐藏
                            hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
                        } else {
                            showLetterGridWithAnim();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mQBTouchListener != null) {
                    mQBTouchListener.onQBTouchMove();
                }
                if (mHasPerformedLongPress) {
                    // After the surname popup opened, moves only track the finger over that popup.
                    onMoveInLongPressState(event);
                    break;
                }
                // Only the fully expanded grid keeps a pending long press alive during moves.
                if (getX() != mEndX) {
                    removeLongPressCallback();
                }
                this.mShowBg = true;
                // mLastX记录上一次屏幕坐标，mNowX记录这次坐标
                mLastX = this.mNowX;
                this.mNowX = x;
                mMoveIndex = getIndex(mDrawTouchX, mDrawTouchY);
                // Leaving the first cell turns the press into a drag: the pressed cell is no
                // longer drawn and the long press is cancelled.
                if (!this.mIsStateChanged && mMoveIndex != mStartIndex) {
                    this.mIsStateChanged = true;
                    this.mIsDrawDownBg = false;
                    removeLongPressCallback();
                }
                // 如果之前的状态为收起
                if (mState == 3) {
                    // 当前的屏幕坐标小于起始位置时，状态切换为MOVE
                    if (x < mStartX) {
                        mState = 1;
                        moveQuickBar(x, mMissX);
                        if (mQBListener != null) {
                            mQBListener.onLetterGridShow();
                        }
                    }
                } else if (mState == 4) { // 如果之前的状态为展开
                    // From the expanded grid, a move of more than 5 px to the right starting right
                    // of mEndX begins a drag back.
                    if (this.mNowX - this.mLastX > 5 && this.mLastX > mEndX) {
                        mState = 1;
                        moveQuickBar(x, mMissX);
                    }
                } else if (mState == 1) { // 如果之前的状态为MOVE
                    moveQuickBar(x, mMissX);
                    // The drag ended at the collapsed position inside moveQuickBar, so the hide
                    // listener is told right away.
                    if (mState == 3 && mQBHideListener != null) {
                        mQBHideListener.onLetterGridHidden();
                    }
                }
                // Strip selection is skipped while the grid is out or dragging and the bar's left
                // edge is at least 100 px from the right edge; otherwise sliding selects strip
                // entries.
                if ((mState == 4 || mState == 1) && getX() <= mScreenWidth - 100) {
                } else {
                    if (oldChoose != c && mQBListener != null) {
                        if (c >= 0 && c < mLetters.size()) {
                            if (mQBListener.onLetterChanged(mLetters.get(c),
                                    LETTER_CHANGED_SLIDE)) {
                                mChoose = c;
                            }
                        }
                    }
                }

                invalidate();
                break;
        }
        return true;
    }

    /**
     * 根据按下的位置计算在九宫格中的序号，按在字母条上时返回-1
     *
     * @param x 按下的位置坐标
     * @param y 按下的纵轴坐标
     * @return 格子的序号，从1开始
     */
    private int getIndex(float x, float y) {
        if (x < mQuickBarWidth) {
            return -1;
        }
        float xx = x - mQuickBarWidth;
        int xIndex = (int) (xx / mSingleWidth) + 1;
        int yIndex = (int) (y / mSingleHeight);
        return COLUMN_COUNT * yIndex + xIndex;
    }

    /**
     * The pressed-cell image is decoded as a bitmap and wrapped in a NinePatch with its own chunk
     * so drawTouchBg can stretch it to any cell rectangle.
     */
    private void loadResource() {
        if (this.mBg == null) {
            this.mBg = (NinePatchDrawable) (getResources().getDrawable(R.drawable.quickbar_bg));
            Bitmap bgDown = BitmapFactory.decodeResource(getResources(),
                    R.drawable.quickbar_bg_down);
            mBgDownNinePatch = new NinePatch(bgDown, bgDown.getNinePatchChunk(), null);
            Rect npdBounds = new Rect(0, 0, mWidth, mMeasuredHeight);
            mBg.setBounds(npdBounds);
            measureSingleHeight();
        }
    }

    public void setQBListener(QBListener listener) {
        this.mQBListener = listener;
    }

    public void setQBHideListener(QBHideListener listener) {
        this.mQBHideListener = listener;
    }

    public void setQBTouchListener(QBTouchListener listener) {
        this.mQBTouchListener = listener;
    }

    /**
     * 导航是否处于出现的状态
     *
     * @return
     */
    public boolean isLetterGridShow() {
        // True while the show animation runs or once expanded.
        return mIsPerformingShowAnim || (mState == 4);
    }

    /**
     * 导航是否完全出现完毕，如果isLetterGridShow==true，但是isLetterGridShown==false
     * ，说明正在出现动画，动画尚未完毕
     *
     * @return
     */
    public boolean isLetterGridShown() {
        return mState == 4;
    }

    /**
     * 导航是否处于隐藏状态
     *
     * @return
     */
    public boolean isLetterGridHide() {
        // True while the hide animation runs or once collapsed.
        return mIsPerformingHideAnim || (mState == 3);
    }

    /**
     * 导航是否已经隐藏完毕，如果isLetterGridHide==true，但是isLetterGridHidden==false ，说明正在隐藏动画
     *
     * @return
     */
    public boolean isLetterGridHidden() {
        return mState == 3;
    }

    /**
     * 在执行动画（显示或者隐藏动画）
     *
     * @return
     */
    public boolean isPerformingAnim() {
        return mIsPerformingShowAnim || mIsPerformingHideAnim;
    }

    /**
     * @param isFixedHeight
     */
    public void setHeightFixed(boolean isFixedHeight) {
        this.mIsFixedHeight = isFixedHeight;
    }

    /**
     * 隐藏导航。
     */
    public void hideLetterGrid() {
        hideLetterGrid(true);
    }

    /**
     * 隐藏导航。告诉Qbar，是否使用动画效果隐藏QBar
     *
     * @param needAnimator true就使用动画来隐藏QBar，否则直接隐藏。
     */
    public void hideLetterGrid(boolean needAnimator) {
        // 如果没有显示出来，则直接返回
        if (!this.mIsVisible || isLetterGridHide()) {
            return;
        }
        if (needAnimator) {
            hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
        } else {
            // Without animation the end-of-hide reset runs directly and the hide listener is not
            // called.
            onHideLetterGridAnimationEnd(VISIBILITY_FLAG_NON_CHANGE);
        }
    }

    private void printLog(String msg) {
    }

    /**
     * Snaps back to collapsed without animation and without calling the hide listener.
     */
    public void resetBackground() {
        setX(mStartX);
        mShowBg = false;
        mChoose = -1;
        mState = 3;
        invalidate();
    }

    /**
     * Slides from the current X to mEndX over mDuration; mState becomes 4 only when the animation
     * ends, so isLetterGridShown stays false until then.
     */
    private void showLetterGridWithAnim() {
        AnimatorSet endAS = new AnimatorSet();
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", getX(), mEndX);
        Animator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX);
        endAS.play(translateAnimator);
        endAS.setDuration(mDuration);
        endAS.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsPerformingShowAnim = true;
                mShowBg = true;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsPerformingShowAnim = false;
                onShowLetterGridAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        endAS.start();
    }

    private void onShowLetterGridAnimationEnd() {
        setX(mEndX);
        mShowBg = true;
        mState = 4;
        invalidate();
    }

    /**
     * Closes both popups and the pending long press before sliding to mStartX; at the end the
     * state is reset and the hide listener is called.
     */
    private void hideLetterGridWithAnim(int visibilityFlag) {
        dismissPopupWindow();
        removeLongPressCallback();
        this.mIsInterception = true;
        AnimatorSet startAS = new AnimatorSet();
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", getX(), mStartX);
        Animator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX);
        startAS.play(translateAnimator);
        startAS.setDuration(mDuration);
        startAS.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsPerformingHideAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsPerformingHideAnim = false;
                onHideLetterGridAnimationEnd(visibilityFlag);
                if (mQBHideListener != null) {
                    mQBHideListener.onLetterGridHidden();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        startAS.start();
    }

    /**
     * 隐藏导航动画结束后的一系列重置动作状态
     *
     * @param visibilityFlag
     */
    private void onHideLetterGridAnimationEnd(int visibilityFlag) {
        // Resets everything a gesture may have set so the next touch starts from the collapsed
        // state.
        this.mIsStateChanged = false;
        this.mIsDrawDownBg = false;
        this.mShowBg = false;
        mChoose = -1;
        this.mState = 3;
        setX(mStartX);
        switch (visibilityFlag) {
            case VISIBILITY_FLAG_VISIBLE:
                super.setVisibility(VISIBLE);
                break;
            case VISIBILITY_FLAG_GONE:
                super.setVisibility(GONE);
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * Places the bar at finger X minus mMissX, clamped to the range: with mEndX 700 and mStartX
     * 1030, a finger at 900 sets X 900 (moving), at 650 it sets 700 (expanded). Under a Japanese
     * or Korean default locale nothing moves.
     */
    private void moveQuickBar(float x, float missX) {
        String language = Locale.getDefault().getLanguage();
        if (!(Locale.JAPAN.getLanguage().equals(language) || Locale.KOREA.getLanguage().equals(
                language))) {
            final float xOffset = x - missX;
            if (xOffset >= mStartX) {
                setX(mStartX);
                mState = 3;
            } else if (xOffset <= mEndX) {
                setX(mEndX);
                mState = 4;
            } else if (xOffset > mEndX) {
                setX(xOffset);
                mState = 1;
            }
        }
    }

    /**
     * Acts only on a tap that stayed in one cell off the strip; a tap that began and ended in the
     * expanded grid either hides (BACK_INDEX) or sends that cell's letter as a CLICK and then
     * hides.
     */
    private void letterChanged(int stateActionDown, int state, final float upx, int startIndex,
                               boolean isStateChanged) {
        if (isStateChanged) {
            this.mIsDrawDownBg = false;
            invalidate();
        } else if (!(upx < mQuickBarWidth)) {
            if (stateActionDown == 4 && state == 4) {
                if (startIndex == BACK_INDEX) {
                    hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
                } else if (mQBListener != null && startIndex >= 0 && startIndex < ENGLISH_LETTERS.length) {
                    // Cells are numbered from 1, so cell 1 sends ENGLISH_LETTERS[0], "A".
                    if (mQBListener.onLetterChanged(ENGLISH_LETTERS[startIndex - 1],
                            LETTER_CHANGED_CLICK)) {
                        mChoose = startIndex - mSpecialPosition;
                        invalidate();
                    }
                    hideLetterGridWithAnim(VISIBILITY_FLAG_NON_CHANGE);
                }
            } else {
                invalidate();
            }
        }

    }

    /**
     * Rounds to the nearest pixel: 12 dip at density 3 is 36 + 0.5, cut to 36; 0.67 dip gives 2.
     */
    private int dipToPx(double dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5);
    }

    public void setSurnameListener(SurnameListener surnameListener) {
        this.mSurnameListener = surnameListener;
    }

    public void setLongPressEnabled(boolean enabled) {
        mLongPressEnabled = enabled;
    }

    private void postLongPress(MotionEvent ev) {
        if (mLongPressEnabled) {
            // The event is copied with obtain because the one passed in is reused after dispatch;
            // showPopupWindow reads the copy later.
            mLongPressMotionEvent = MotionEvent.obtain(ev);
            postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
        }
    }

    private void removeLongPressCallback() {
        // The copy is recycled here, so each posted long press needs a new one from postLongPress.
        removeCallbacks(mLongPressRunnable);
        if (mLongPressMotionEvent != null) {
            mLongPressMotionEvent.recycle();
        }
        mLongPressMotionEvent = null;
    }

    /**
     * 长按九宫格中的字母时，弹出该字母对应的姓氏。
     */
    private void showPopupWindow() {
        float x = mLongPressMotionEvent.getX();
        float y = mLongPressMotionEvent.getY();
        // Turns the 1-based cell into a letter index; only the 26 letter cells pass, not the "#"
        // cell or BACK_INDEX.
        int index = getIndex(x, y) - 1;
        if (index < 0 || index >= ENGLISH_LETTERS.length - 1) {
            return;
        }
        // Set before the surname lookup, so even when no popup is shown the release goes through
        // the long-press branch.
        mHasPerformedLongPress = true;
        // 构造参数
        mItemWidth = dipToPx(40);
        mItemHeight = dipToPx(33);
        mPopupYOffset = dipToPx(7);
        mPopupViewMaxHeight = dipToPx(283);
        mPopupViewPendingVertical = dipToPx(16);
        mPopupViewPendingHorizontal = dipToPx(6);
        // 构造数据
        if (mSurnameListener == null) {
            throw new IllegalArgumentException("You must implements SurnameListener");
        }
        List<String> matchedSurnames = mSurnameListener.getMatchedSurnames(ENGLISH_LETTERS[index]);
        if (matchedSurnames == null || matchedSurnames.size() == 0) {
            return;
        }
        SurnameAdapter surnameAdapter = new SurnameAdapter(mContext, matchedSurnames);

        // 构造视图
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.surname_popup, null);
        mPopupGridView = (SurnameGridView) contentView.findViewById(R.id.surname_content);
        int numColumns;
        if (matchedSurnames.size() >= QuickBar.SURNAME_NUM_COLUMNS_THRESHOLD) {
            numColumns = QuickBar.SURNAME_NUM_COLUMNS_THRESHOLD;
        } else {
            numColumns = matchedSurnames.size();
        }
        // For 11 surnames: 8 columns, ceil(11 / 8) = 2 rows.
        int numRows = (int) Math.ceil(matchedSurnames.size() * 1.0 / numColumns);
        mPopupGridView.setNumColumns(numColumns);
        // SurnameGridView w/h
        int width = mItemWidth * numColumns + 2 * mPopupViewPendingHorizontal;
        // More than 8 rows are capped at the maximum height and scroll; fewer rows size the grid
        // to fit.
        int height = numRows > QuickBar.SURNAME_NUM_ROWS_THRESHOLD
                ? mPopupViewMaxHeight : numRows * mItemHeight;
        int realHeight = height + 2 * mPopupViewPendingVertical;
        printLog("surname GridView, width = " + width + ", height = " + height);
        mPopupGridView.setLayoutParams(new LinearLayout.LayoutParams(width, realHeight));
        mPopupGridView.setGravity(Gravity.CENTER);
        mPopupGridView.setAdapter(surnameAdapter);
        mPopupGridView.setOnPressChangeListener(new SurnameGridView.OnPressChangeListener() {
            @Override
            public void onTouched(int position) {
                // -1 means no item is pressed; the second popup is closed after a 100 ms delay on
                // the main thread.
                if (position == -1) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showSecondPopupWindow(null);
                        }
                    }, 100);
                } else {
                    // Positions count from the adapter's start, so the first visible position is
                    // taken off to find the on-screen child.
                    View child = mPopupGridView.getChildAt(position
                            - mPopupGridView.getFirstVisiblePosition());
                    if (child != null) {
                        String surname = (String) mPopupGridView.getAdapter().getItem(position);
                        child.setTag(surname);
                        showSecondPopupWindow(child);
                    }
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

        // The window is built once and reused until dismissPopupWindow clears it; the content view
        // is replaced on every long press.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
            mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            mPopupWindow.setClippingEnabled(true);
        }
        mPopupWindow.setContentView(contentView);

        // 决定位置
        int[] screenLocation = new int[2];
        int[] windowLocation = new int[2];
        this.getLocationOnScreen(screenLocation);
        this.getLocationInWindow(windowLocation);
        // mThumbModeYDiff is added to Y at showAtLocation and in showSecondPopupWindow so
        // screen-based positions land right in this window.
        mThumbModeYDiff = windowLocation[1] - screenLocation[1];

        // 锚点使用屏幕坐标
        float quickBarX = screenLocation[0];
        float quickBarY = screenLocation[1];
        printLog("index = " + index + ", quickBarX = " + quickBarX + ", quickBarY = "
                + quickBarY);
        // Centre of the pressed cell in screen coordinates; for index 4 ("E") that is column 1,
        // row 1, so X is the strip width plus 1.5 cells past the view's left edge.
        int anchorX = (int) (mQuickBarWidth + quickBarX + (index % 3 + 0.5) * mSingleWidth);

        int anchorY = (int) (quickBarY + (index / 3 + 0.5) * mSingleHeight);

        printLog("anchorX = " + anchorX + ", anchorY = " + anchorY);
        // Measures with two UNSPECIFIED specs so the content reports its natural size.
        contentView.measure(0, 0);
        int popMeasureWidth = contentView.getMeasuredWidth();
        int popMeasureHeight = contentView.getMeasuredHeight();
        printLog("popMeasureWidth = " + popMeasureWidth + ", popMeasureHeight = "
                + popMeasureHeight);
        /**
         * 箭头在PopupWindow内部的横向偏移。右边空间不足半个PopupWindow宽的时候，按右边实际空间计算。
         */
        int rightSpace = Math.min(mScreenWidth - anchorX, popMeasureWidth / 2);
        int locationX = anchorX - popMeasureWidth / 2;
        int arrowTranslationX = popMeasureWidth - rightSpace
                - dipToPx(POPUP_WINDOW_ARROW_WIDTH_DIP) / 2;
        ImageView topMask = (ImageView) contentView.findViewById(R.id.surname_top_mask);
        FrameLayout.LayoutParams topMaskLP = (FrameLayout.LayoutParams) topMask.getLayoutParams();
        topMaskLP.width = mItemWidth * numColumns;
        ImageView bottomMask = (ImageView) contentView.findViewById(R.id.surname_bottom_mask);
        FrameLayout.LayoutParams bottomMaskLP = (FrameLayout.LayoutParams) bottomMask
                .getLayoutParams();
        bottomMaskLP.width = mItemWidth * numColumns;
        LinearLayout surnameContainer = (LinearLayout) contentView.findViewById(R.id.surname_container);
        // A full-width grid gets wider container padding and mask margins, so the arrow is shifted
        // by an extra dimension to stay on the anchor.
        if (numColumns == QuickBar.SURNAME_NUM_COLUMNS_THRESHOLD) {
            int leftPadding = dipToPx(14);
            int topPadding = dipToPx(1.5);
            int rightPadding = dipToPx(17);
            int bottomPadding = dipToPx(4);
            surnameContainer.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            arrowTranslationX += getResources().getDimensionPixelSize(R.dimen.arrow_translation_x);
            topMaskLP.leftMargin = dipToPx(20);
            bottomMaskLP.leftMargin = dipToPx(20);
        } else {
            locationX -= 1;
        }
        topMask.setLayoutParams(topMaskLP);
        bottomMask.setLayoutParams(bottomMaskLP);

        boolean isShowBelow = false;
        // Shows below the cell when a popup above would be too tall for that row: row 0 with more
        // than 1 surname row, row 1 with more than 3, row 2 with more than 5, row 3 with more than
        // 7; lower rows always show above.
        if ((index < COLUMN_COUNT && numRows > 1)
                || (index >= COLUMN_COUNT && index < 6 && numRows > 3)
                || (index >= 6 && index < 9 && numRows > 5)
                || (index >= 9 && index < 12 && numRows > 7)) {
            isShowBelow = true;
        }
        int locationY;
        if (isShowBelow) {
            ImageView topArrow = (ImageView) contentView.findViewById(R.id.surname_popup_top_arrow);
            topArrow.setTranslationX(arrowTranslationX);
            topArrow.setVisibility(VISIBLE);
            locationY = anchorY + mPopupYOffset;
        } else {
            ImageView bottomArrow = (ImageView) contentView
                    .findViewById(R.id.surname_popup_bottom_arrow);
            bottomArrow.setTranslationX(arrowTranslationX);
            bottomArrow.setVisibility(VISIBLE);
            // Above the anchor the whole measured height and the gap are taken off, so the bottom
            // arrow lands just over the cell.
            locationY = anchorY - popMeasureHeight - mPopupYOffset;
        }

        mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, locationX, mThumbModeYDiff + locationY);
    }

    /**
     * Nulls both windows after dismissing them, so the next long press builds fresh ones.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            mPopupGridView = null;
        }
        if (mSecondPopup != null) {
            mSecondPopup.dismiss();
            mSecondPopup = null;
            mSecondPopupView = null;
        }
    }

    /**
     * Maps the finger's raw screen point into the surname grid and keeps exactly one item pressed,
     * with its text in the second popup; mPrePosition is updated even to -1, so the release clicks
     * only an item still under the finger.
     */
    private void onMoveInLongPressState(MotionEvent event) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (mPopupGridView != null) {
                int[] contentViewLocation = new int[2];
                mPopupGridView.getLocationOnScreen(contentViewLocation);
                int position = mPopupGridView.pointToPosition(x - contentViewLocation[0], y
                        - contentViewLocation[1]);
                if (position >= 0) {
                    if (mPrePosition != position) {
                        View preChild = mPopupGridView.getChildAt(mPrePosition);
                        if (preChild != null) {
                            preChild.setPressed(false);
                            showSecondPopupWindow(null);
                        }
                        View child = mPopupGridView.getChildAt(position);
                        if (child != null) {
                            child.setPressed(true);
                            String surname = (String) mPopupGridView.getAdapter().getItem(position);
                            child.setTag(surname);
                            showSecondPopupWindow(child);
                        }
                    }
                } else {
                    View child = mPopupGridView.getChildAt(mPrePosition);
                    if (child != null) {
                        child.setPressed(false);
                        showSecondPopupWindow(null);
                    }
                }
                mPrePosition = position;
            }
        }
    }

    /**
     * A null child closes the second popup but keeps it for reuse; otherwise the window is created
     * once and reused.
     */
    private void showSecondPopupWindow(View child) {
        if (child == null) {
            if (mSecondPopup != null) {
                mSecondPopup.dismiss();
            }
            return;
        }
        if (mSecondPopup == null) {
            mSecondPopup = new PopupWindow();
            mSecondPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSecondPopup.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            mSecondPopup.setClippingEnabled(true);
            mSecondPopupView = (TextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.surname_second_popup, null);
        }
        mSecondPopup.setContentView(mSecondPopupView);
        int[] childLocation = new int[2];
        child.getLocationOnScreen(childLocation);
        String surnameText = String.valueOf(child.getTag());
        mSecondPopupView.setText(surnameText);
        mSecondPopupView.measure(0, 0);
        int secondPopupWidth = mSecondPopupView.getMeasuredWidth();
        int secondPopupHeight = mSecondPopupView.getMeasuredHeight();
        // The child's screen Y is shifted into window coordinates the same way as the first popup.
        childLocation[1] += mThumbModeYDiff;
        Log.d(TAG, "adjusted anchorViewLocation[0] = " + childLocation[0] + ", anchorViewLocation[1] = "
                + childLocation[1]);
        int anchorX = childLocation[0] + mItemWidth / 2;
        int anchorY = childLocation[1] + mItemHeight / 2;

        // 偏移量将第二个Popup View错开第一个Popup View
        int x = anchorX - secondPopupWidth / 2, y = anchorY - secondPopupHeight
                - dipToPx(SECOND_POPUP_HEIGHT_OFFSET_DIP);
        mSecondPopup.showAtLocation(this, Gravity.LEFT | Gravity.TOP, x, y);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view going GONE closes the popups; a parent's visibility change does not.
        if (visibility == GONE && changedView == this) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (mSecondPopup != null && mSecondPopup.isShowing()) {
                mSecondPopup.dismiss();
            }
        }
    }

    /**
     * Feeds the surname grid and picks each item's background from its column and whether it
     * closes a row, so each row's first and last items get different backgrounds.
     */
    private final class SurnameAdapter extends BaseAdapter {
        private Context context;
        private List<String> surnames;

        public SurnameAdapter(Context context, List<String> matchedSurnames) {
            this.context = context;
            this.surnames = matchedSurnames;
        }

        @Override
        public int getCount() {
            return surnames == null ? 0
                    : surnames.size();
        }

        @Override
        public Object getItem(int position) {
            return surnames == null ? null
                    : surnames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used by this grid; every item reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.surname_popup_item,
                        null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemHeight));
            }
            // Column within a row of at most 8; with fewer than 8 surnames the grid has that many
            // columns, so the last item closes the row.
            int index = position % QuickBar.SURNAME_NUM_COLUMNS_THRESHOLD;

            // A row holding a single item needs its own background, since it is both first and
            // last.
            if (index == 0 && position == getCount() - 1) {
                // 当前项既是一行的第一项又是最后一项
                convertView.setBackgroundResource(R.drawable.surname_popup_item_special);
            } else if (index == 0) {
                convertView.setBackgroundResource(R.drawable.surname_popup_item_right);
            } else if (index == QuickBar.SURNAME_NUM_COLUMNS_THRESHOLD - 1 || position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.surname_popup_item_left);
            } else {
                convertView.setBackgroundResource(R.drawable.surname_popup_item_middle);
            }
            TextView content = (TextView) convertView;
            content.setText(String.valueOf(surnames.get(position)));
            return convertView;
        }

    }

    /**
     * Receives strip and grid selections; returning true from onLetterChanged lets the view
     * highlight the entry.
     */
    public interface QBListener {
        /**
         * 当字母变化的时候会触发
         *
         * @param letter 新变化选中的字母
         * @param type   分为SILDE，CLICK两种，可以有一些不同反映，View没有处理。
         * @return 返回true表示需要字符更新，false表示不更新字符(View.onDraw())
         */
        public boolean onLetterChanged(String letter, int type);

        /**
         * 当字母导航开始展开的时候会触发
         */
        public void onLetterGridShow();
    }

    /**
     * Called after the hide animation ends and when a drag reaches the collapsed position.
     */
    public interface QBHideListener {
        /**
         * 当字母导航完全隐藏的时候会触发
         */
        public void onLetterGridHidden();
    }

    /**
     * Supplies surnames for a letter when the long-press popup opens and receives the one chosen;
     * showPopupWindow throws IllegalArgumentException if none is set.
     */
    public interface SurnameListener {
        void onSurnameClicked(String surname);

        List<String> getMatchedSurnames(String surnameInitial);
    }

    /**
     * Receives every DOWN, MOVE and UP/CANCEL that reaches the state machine; events dropped while
     * invisible or hiding are not reported.
     */
    public interface QBTouchListener {

        /**
         * 当字母导航的View，接受到DOWN事件的时候
         */
        public void onQBTouchDown();

        /**
         * 当字母导航的View，接受MOVE事件的时候
         */
        public void onQBTouchMove();

        /**
         * 当字母导航的View，接受UP事件的时候
         */
        public void onQBTouchUp();
    }
}
