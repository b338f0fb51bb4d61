/*
 * Draws a vertical index of letters and turns touches into a chosen index by their share of the
 * view height. Type 2 entries are drawn as bitmaps, entries starting with "." as a dot icon, and
 * the rest as text. onMeasure stores the height, and onDraw uses it to show every step-th letter
 * with dots between when the letters cannot all fit at the minimum height. mChosenLetterIndex,
 * mSettled and mShowBg are shared by the touch code and the drawing code. setLetters must be
 * called before any touch or draw, since both read mLetters.size().
 */
package mitara.widget.letters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mitara.widget.R;

/**
 * Vertical bar of index letters.
 */
public class LettersBar extends View {
    private Context mContext;
    private Bitmap mHighlightIcon;
    private Bitmap mDotIcon;
    private List<LBLetter> mLetters;
    private LBListener mListener;
    /**
     * -1 means nothing is chosen; isHolderState and isTouchedLetter both test against it.
     */
    private int mChosenLetterIndex = -1;
    private int mLettersBarWidth;
    private int mHighlightIconX;            // Highlight background x
    private int mHighlightIconY;            // Highlight background y
    private int mSymbolIconXOffset;         // Symbol letter x offset
    private int mSymbolIconYOffset;         // Symbol letter y offset
    private int mDotIconXOffset;            // Dot letter x offset
    private int mDotIconYOffset;            // Dot letter y offset
    private int mLetterFontXOffset;         // Letter font x offset
    private int mLetterFontSize;
    private int mSingleLetterMinHeight;
    private boolean mShowBg;
    /**
     * While false, moves and releases skip the listener, the highlight is not drawn and the
     * background stays visible.
     */
    private boolean mSettled = true;
    private Paint mLetterPaint = new Paint();
    int mNoChosenLetterFontColor;
    int mHasChosenLetterFontColor;
    /**
     * Stays 0 when the height spec is UNSPECIFIED; the visibility and padding calculations divide
     * it by letter counts and heights.
     */
    private int mMeasuredHeight = 0;

    public interface LBListener {
        /**
         * On a move, returning true makes the bar keep the new letter as chosen.
         */
        public boolean onLetterChanged(String letter);
    }

    public LettersBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LettersBar(Context context) {
        this(context, null);
    }

    public LettersBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLetters(List<LBLetter> letters) {
        mLetters = letters;
    }

    public void setListener(LBListener listener) {
        mListener = listener;
    }

    public void setSettled(boolean settled) {
        mSettled = settled;
        // Settling drops any chosen letter so nothing is highlighted on the next draw.
        if (mSettled) {
            mChosenLetterIndex = -1;
        }
        invalidate();
    }

    public void setShowBg(boolean showBg) {
        // Does not invalidate, so the change shows only on the next draw.
        mShowBg = showBg;
    }

    /**
     * Loads all sizes, colors and bitmaps once; the paint gets the bold typeface and default font
     * size, which drawLetter later changes per entry.
     */
    private void init(Context ctx) {
        mContext = ctx;
        Resources res = mContext.getResources();
        mLettersBarWidth = res.getDimensionPixelOffset(R.dimen.letters_bar_width);
        mSingleLetterMinHeight = res.getDimensionPixelSize(R.dimen.letters_bar_single_letter_min_height);
        mLetterFontSize = res.getDimensionPixelOffset(R.dimen.letters_bar_letter_font_size);
        mLetterFontXOffset = res.getDimensionPixelOffset(R.dimen.letters_bar_letter_font_x_offset);
        mHighlightIcon = BitmapFactory.decodeResource(res, R.drawable.letters_bar_highlight_icon);
        mHighlightIconX = res.getDimensionPixelOffset(R.dimen.letters_bar_highlight_icon_x);
        mHighlightIconY = res.getDimensionPixelOffset(R.dimen.letters_bar_highlight_icon_y);
        mSymbolIconXOffset = res.getDimensionPixelOffset(R.dimen.letters_bar_symbol_x);
        mSymbolIconYOffset = res.getDimensionPixelOffset(R.dimen.letters_bar_symbol_y);
        mHasChosenLetterFontColor = res.getColor(R.color.has_chosen_letter_font_color);
        mNoChosenLetterFontColor = res.getColor(R.color.no_chosen_letter_font_color);
        mDotIcon = BitmapFactory.decodeResource(res, R.drawable.letters_bar_dot);
        mDotIconYOffset = res.getDimensionPixelSize(R.dimen.letters_bar_dot_y_offset);
        mDotIconXOffset = res.getDimensionPixelOffset(R.dimen.letters_bar_dot_x_offset);

        mLetterPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mLetterPaint.setTextSize(mLetterFontSize);
        mLetterPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        mMeasuredHeight = measureHeight(heightMeasureSpec);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The super result is ignored and the method always returns true, so the bar reports every
        // event as handled.
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        float touchedY = event.getY();
        int letterIndex;
        int lastChosen = mChosenLetterIndex;
        // Maps the fraction of height to an index: at height 540 with 27 letters, y=100 gives
        // 100/540*27 = 5.0, so index 5. The cast truncates toward zero, so slightly above the top
        // still gives 0, while further out the index falls outside the range and the checks below
        // reject it.
        letterIndex = (int)((float)(touchedY / this.getHeight()) * mLetters.size());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press picks the letter without asking the listener and ignores mSettled.
                if ((lastChosen != letterIndex) && (letterIndex >= 0) && (letterIndex < mLetters.size())) {
                    mChosenLetterIndex = letterIndex;
                }
                mShowBg = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move changes the choice only when settled, the index changed, and the listener
                // accepts the letter.
                if (mSettled && (lastChosen != letterIndex) && (mListener != null)
                        && (letterIndex >= 0) && (letterIndex < mLetters.size())
                        && mListener.onLetterChanged(mLetters.get(letterIndex).getLetter())) {
                    mChosenLetterIndex = letterIndex;
                }
                mShowBg = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the listener hears the final letter, but the choice is cleared right
                // after whatever it answers. When not settled, the choice and background flag are
                // left as they are.
                if (mSettled) {
                    if ((mListener != null) && (letterIndex >= 0) && (letterIndex < mLetters.size())
                            && mListener.onLetterChanged(mLetters.get(letterIndex).getLetter())) {
                        mChosenLetterIndex = letterIndex;
                    }
                    mChosenLetterIndex = -1;
                    mShowBg = false;
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (mShowBg || (mSettled == false)) {
            this.setBackground(getResources().getDrawable(R.drawable.letters_bar_background));
        } else {
            this.setBackground(null);
        }
        int visiblePosition = 0;
        int linePadding = 0;
        ArrayList<Integer> visibleLetters = calculateVisibleLettersIndexes();
        linePadding = calculateDotPaddingHeight(visibleLetters);
        // Dots appear only when some letters are hidden and there is padding to hold them.
        boolean hasDot =  linePadding > 0 && visibleLetters.size() < mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            if (!visibleLetters.contains(i)) {
                continue;
            }
            // Height is split into size+0.5 slots and clamped to the minimum. For example, 560px
            // for 27 letters gives 560/27.5 ≈ 20.4.
            float singleItemHeight = getSingleLetterHeight(getHeight());
            float symbolX = mLetterFontXOffset - mLetterPaint.measureText(mLetters.get(i).getLetter()) / 2;
            // Every slot, whether letter or dot, is padding plus item height tall, and the entry
            // sits at the slot's middle. visiblePosition counts dot slots too.
            float symbolY = (linePadding + singleItemHeight) * visiblePosition + singleItemHeight / 2;
            drawHighlightIcon(i, canvas, symbolX, symbolY);
            if (mLetters.get(i).getType() == 2){
                drawSymbol(i, canvas, symbolX, symbolY);
            } else {
                drawLetter(i, canvas, symbolX,symbolY,visiblePosition,singleItemHeight,linePadding);
            }
            visiblePosition++;

            // A dot slot follows each visible letter except the one at index size()-2.
            if (hasDot && (i != (mLetters.size() - 2))) {
                drawDot(i, canvas, symbolX, symbolY, visiblePosition, singleItemHeight, linePadding);
                visiblePosition++;
            }
        }
        canvas.restore();
    }

    private void drawHighlightIcon(int letterIndex, Canvas canvas, float symbolX, float symbolY) {
        if (isTouchedLetter(letterIndex) && mSettled) {
            canvas.drawBitmap(mHighlightIcon, mHighlightIconX, symbolY - mHighlightIconY, null);
        }
    }

    /**
     * Bitmap 2 is for the touched symbol, 0 when settled with nothing chosen, and 1 otherwise, so
     * each symbol needs at least three bitmaps.
     */
    private void drawSymbol(int letterIndex, Canvas canvas, float symbolX, float symbolY) {
        symbolX = symbolX - mSymbolIconXOffset;
        symbolY = symbolY - mSymbolIconYOffset;
        LBLetter symbolLetter = mLetters.get(letterIndex);
        Bitmap[] symbolContent = symbolLetter.getLetterBitmaps();

        if (isTouchedLetter(letterIndex) && mSettled) {
            canvas.drawBitmap(symbolContent[2], symbolX, symbolY, null);
        } else if (isHolderState() == false && mSettled) {
            canvas.drawBitmap(symbolContent[0], symbolX, symbolY, null);
        } else {
            canvas.drawBitmap(symbolContent[1], symbolX, symbolY, null);
        }
    }

    private void drawLetter(int letterIndex, Canvas canvas, float symbolX, float symbolY,
                            int visiblePosition, float singleItemHeight, int linePadding) {
        // White bold marks the touched letter; otherwise the color depends on whether any letter
        // is chosen.
        if (isTouchedLetter(letterIndex) && mSettled) {
            mLetterPaint.setColor(Color.WHITE);
            mLetterPaint.setFakeBoldText(true);
        } else {
            mLetterPaint.setColor(isHolderState() == false && mSettled ? mNoChosenLetterFontColor : mHasChosenLetterFontColor);
            mLetterPaint.setFakeBoldText(false);
        }
        String draw = mLetters.get(letterIndex).getLetter();
        // Entries such as ".B" in the LettersConfig tables are drawn as the dot icon instead of
        // text.
        if(draw.startsWith(".")) {
            drawDot(letterIndex, canvas, symbolX, symbolY, visiblePosition, singleItemHeight, linePadding);
        } else {
            if(mLetters.get(letterIndex).getType() == 1) {
                // The paint is shared, so the other branch must reset the size for later entries.
                mLetterPaint.setTextSize(34);
                mLetterPaint.setFakeBoldText(true);
            } else {
                mLetterPaint.setTextSize(mLetterFontSize);
            }
            canvas.drawText(draw, symbolX, symbolY + 24, mLetterPaint);
        }
    }

    private void drawDot(int letterIndex, Canvas canvas, float symbolX, float symbolY,
                         int visiblePosition, float singleItemHeight, int linePadding) {
        // Centers the icon in the bar width minus the x offset, using integer math before the
        // float. For example, (40-4-8)/2 = 14. y is recomputed from visiblePosition, and symbolX
        // is not used.
        float x1 = (mLettersBarWidth - mDotIconXOffset - mDotIcon.getWidth()) / 2;
        float y = (linePadding + singleItemHeight) * visiblePosition + singleItemHeight / 2 - mDotIconYOffset;
        canvas.drawBitmap(mDotIcon, x1, y, null);
    }
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST and EXACTLY both give the spec size, and UNSPECIFIED gives 0.
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }
    private float getSingleLetterHeight(int letterHeight) {
        float result = 0;
        result = (float)letterHeight / (mLetters.size()+(float)0.5);
        if (result < mSingleLetterMinHeight) {
            result = (float)mSingleLetterMinHeight;
        }
        return result;
    }
    private ArrayList<Integer> calculateVisibleLettersIndexes() {
        ArrayList<Integer> visibleLetterIndexes = new ArrayList<Integer>();
        int step = 1;
        // Example with height 400, 27 letters and a minimum of 20: 400/27 = 14 < 20, so step =
        // max(2, ceil(27/(20-2))*2) = max(2, 2*2) = 4. The visible indexes are then 0, 4, 8, 12,
        // 16, 20, 24 and 26.
        if ((mMeasuredHeight / mLetters.size()) < mSingleLetterMinHeight) {
            step = Math.max(2,
                    (int) Math.ceil((float) mLetters.size()
                            / (mMeasuredHeight / mSingleLetterMinHeight - 2)) * 2);
        }
        visibleLetterIndexes.add(0);
        // A step of at least half the count leaves only the first letter and, when the step is
        // still below the count, the last.
        if (step < (mLetters.size() / 2)) {
            // The loop stops before the last index, so the last letter is added only once below.
            // With step 1, every index ends up in the list.
            for (int i = step; i < (mLetters.size() - 1); i += step) {
                visibleLetterIndexes.add(i);
            }
        }

        // always show the last letter
        if (step < mLetters.size()) {
            visibleLetterIndexes.add(mLetters.size() - 1);
        }

        return visibleLetterIndexes;
    }
    private int calculateDotPaddingHeight(ArrayList<Integer> visibleLetters) {
        int padding = 0;
        // Returns 0 when every letter is visible, which turns off dots in onDraw.
        if (visibleLetters != null && visibleLetters.size() != 0
                && visibleLetters.size() != mLetters.size()) {

            // Counts one slot per visible letter and one between each pair, so 8 visible letters
            // give 15 slots.
            int spaceCount = visibleLetters.size() * 2 - 1;
            // No dot between the second-to-last letter and the last one: one separator fewer
            if (visibleLetters.size() >= 2
                    && visibleLetters.get(visibleLetters.size() - 2) == (mLetters.size() - 2)) {
                spaceCount--;
            }
            // Shares the leftover height among the slots. For example, (400 - 20*15)/15 = 6. A
            // negative result is clamped to 0.
            padding = (mMeasuredHeight - mSingleLetterMinHeight * spaceCount) / spaceCount;
            if (padding <= 0) {
                padding = 0;
            }
        }

        return padding;
    }

    private boolean isHolderState() {
        boolean result = true;
        if (mChosenLetterIndex == -1) {
            result = false;
        }
        return result;
    }
    private boolean isTouchedLetter(int letterIndex) {
        boolean result;
        result = (mChosenLetterIndex == letterIndex);
        return result;
    }
}
