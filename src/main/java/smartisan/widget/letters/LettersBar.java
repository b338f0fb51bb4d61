/*
 * A vertical index bar that draws a list of LBLetter entries, skips some when the bar is too short
 * to give each a minimum row, and reports touched entries to an LBListener. onMeasure stores the
 * usable height inside the margins; onDraw asks calculateVisibleLettersIndexes which entries fit,
 * spaces them in equal rows and draws each as text, a dot or a symbol bitmap, highlighting the
 * chosen one. dispatchTouchEvent turns the touch Y into an index and updates mChosenLetterIndex,
 * which drawing and paint colours read. setLetters must supply a non-empty list before the first
 * draw or touch.
 */
package smartisan.widget.letters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import smartisan.util.Utils;
import smartisan.widget.R;

public class LettersBar extends View {

	private Context mContext;

	private List<LBLetter> mLetters;

	/**
	 * Measured height minus the top and bottom margins; rows are laid out inside it.
	 */
	private int mLetterBarHeight;

	/**
	 * Rows never get shorter than this; entries are skipped instead.
	 */
	private int mSingleLetterMinHeight;

	/**
	 * -1 means no entry is chosen; any other value is an index into mLetters, not into the visible
	 * subset.
	 */
	private int mChosenLetterIndex = -1;

	private LBListener mListener;

	private Paint mLetterPaint = new Paint();

	private int mLettersBarWidth;

	private int mLetterFontSize;

	/**
	 * Half the background drawable's width: the horizontal centre for every label, dot, symbol and
	 * highlight.
	 */
	private int mLetterFontCenterX;

	private Bitmap mHighlightIcon;

	private int mHighlightIconStartX;

	private int mHighlightIconHeight;

	/**
	 * While true, touches are reported to the listener and the chosen entry is highlighted;
	 * setSettled(true) also clears the choice.
	 */
	private boolean mSettled = true;

	int mHasChosenLetterFontColor;
	int mNoChosenLetterFontColor;

	private boolean mShowBg;

	private Bitmap mDotIcon;

	private int mDotIconX;

	private int mLetterBarMargin;

	public LettersBar(Context context) {
		this(context, null);
	}

	public LettersBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LettersBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void setLetters(List<LBLetter> letters) {
		mLetters = letters;
	}

	public void setListener(LBListener listener) {
		mListener = listener;
	}

	public void setSettled(boolean settled) {
		this.mSettled = settled;
		if (this.mSettled) {
			mChosenLetterIndex = -1;
		}
		invalidate();
	}

	public void setShowBg(boolean showBg) {
		this.mShowBg = showBg;
	}

	private void init(Context context) {
		this.mContext = context;
		Resources res = this.mContext.getResources();
		mSingleLetterMinHeight = res.getDimensionPixelSize(R.dimen.letters_bar_single_letter_min_height);
		mLettersBarWidth = Utils.getDrawableWidth(mContext.getResources().getDrawable(R.drawable.letters_bar_background));
		mLetterFontSize = res.getDimensionPixelOffset(R.dimen.letters_bar_letter_font_size);
		// Computed before the icon positions below, which centre on it.
		mLetterFontCenterX = mLettersBarWidth / 2;

		mHighlightIcon = BitmapFactory.decodeResource(res, R.drawable.letters_bar_highlight_icon);
		Drawable highlightIconDrawable = res.getDrawable(R.drawable.letters_bar_highlight_icon);
		mHighlightIconStartX = mLetterFontCenterX - Utils.getDrawableWidth(highlightIconDrawable) / 2;
		mHighlightIconHeight = Utils.getDrawableHeight(highlightIconDrawable);
		mLetterBarMargin = (int) res.getDimension(R.dimen.smartisan_quickbar_letterbar_margin);

		mHasChosenLetterFontColor = res.getColor(R.color.has_chosen_letter_font_color);
		mNoChosenLetterFontColor = res.getColor(R.color.no_chosen_letter_font_color);
		mDotIcon = BitmapFactory.decodeResource(res, R.drawable.letters_bar_dot);
		mDotIconX = mLetterFontCenterX - mDotIcon.getWidth() / 2;
		
		mLetterPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mLetterPaint.setTextSize(mLetterFontSize);
		mLetterPaint.setAntiAlias(true);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// For example an 800 px exact spec with a 20 px margin leaves 760 px.
		mLetterBarHeight = measureHeight(heightMeasureSpec) - mLetterBarMargin * 2;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		int action = event.getAction();
		float touchY = event.getY();
		int oldChosenIndex = mChosenLetterIndex;
		// Spreads the whole list over the full view height, ignoring margins and skipped entries:
		// height 1000, 27 entries, Y 500 gives 13.5, truncated to 13. The cast truncates toward
		// zero, so a touch just above the top still gives 0; out-of-range results are filtered
		// below.
		int newChosenIndex = (int) ((touchY / getHeight()) * mLetters.size());

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// A move reports only a changed, in-range index while settled; the choice moves only
			// if the listener accepts it.
			if (mSettled && oldChosenIndex != newChosenIndex && mListener != null && newChosenIndex >= 0 && newChosenIndex < mLetters.size()) {
				if (mListener.onLetterChanged(mLetters.get(newChosenIndex).getLetter())) {
					mChosenLetterIndex = newChosenIndex;
				}
			}
			mShowBg = true;
			invalidate();
			break;
		// Down selects without asking the listener.
		case MotionEvent.ACTION_DOWN:
			if (oldChosenIndex != newChosenIndex && newChosenIndex >= 0 && newChosenIndex < mLetters.size())
				mChosenLetterIndex = newChosenIndex;
			mShowBg = true;
			invalidate();

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// When not settled, the choice and background survive the release.
			if (mSettled) {
				if (mListener != null && newChosenIndex >= 0 && newChosenIndex < mLetters.size()) {
					if (mListener.onLetterChanged(mLetters.get(newChosenIndex).getLetter())) {
						mChosenLetterIndex = newChosenIndex;
					}
				}
				// Cleared whatever the listener returned, so no highlight remains after release.
				mChosenLetterIndex = -1;
				mShowBg = false;
			}
			invalidate();
			break;
		default:
			break;
		}
		// Every event is consumed, regardless of what super returned.
		return true;
	}

	public interface LBListener {

		/**
		 * Return true to make the letter the chosen one; false keeps the previous choice.
		 */
		boolean onLetterChanged(String letter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackground(getResources().getDrawable(R.drawable.letters_bar_background));
		canvas.save();

		ArrayList<Integer> realLetterIndexes = calculateVisibleLettersIndexes();
		float singleLetterHeight = getSingleLetterHeight(mLetterBarHeight, realLetterIndexes);
		int i = 0;
		for (Integer realLetterIndex : realLetterIndexes) {
			setLetterPaint(realLetterIndex);
			float letterPaddingX = mLetterFontCenterX - mLetterPaint.measureText(mLetters.get(realLetterIndex).getLetter()) / 2;
			// Centres row i (the count of visible rows so far, not the entry index) in its slot:
			// with 28 px rows and a 20 px margin, row 2 sits at 56 + 14 + 20 = 90.
			float letterPaddingY = i * singleLetterHeight + singleLetterHeight / 2 + mLetterBarMargin;
			// The highlight is drawn before the glyph so the glyph lands on top of it.
			drawHighlightIcon(realLetterIndex, canvas, letterPaddingX, letterPaddingY);
			if (mLetters.get(realLetterIndex).getType() == LBLetter.TYPE_SYMBOL) {
				drawSymbol(realLetterIndex, canvas, letterPaddingX, letterPaddingY);
			} else {
				drawLetter(realLetterIndex, canvas, letterPaddingX, letterPaddingY);
			}

			i++;
		}

		canvas.restore();
	}

	private void setLetterPaint(int letterIndex) {
		// Touched-and-settled wins; otherwise the chosen-state colour applies whenever any entry
		// is chosen or the bar is not settled.
		if (isTouchedLetter(letterIndex) && mSettled) {
			mLetterPaint.setColor(Color.WHITE);
			mLetterPaint.setFakeBoldText(true);
		} else {
			mLetterPaint.setColor((isHolderState() || !mSettled) ? mHasChosenLetterFontColor : mNoChosenLetterFontColor);
			mLetterPaint.setFakeBoldText(false);
		}
		// Dot entries are drawn as a bitmap, so their text size is left as the previous entry set
		// it.
		if (!mLetters.get(letterIndex).getLetter().startsWith(".")) {
			if(mLetters.get(letterIndex).getType() == LBLetter.TYPE_LOCALE_LETTER) {
				// Native-script entries use a fixed 34 px size and are always bold, overriding the
				// choice above.
				mLetterPaint.setTextSize(34);
				mLetterPaint.setFakeBoldText(true);
			} else {
				mLetterPaint.setTextSize(mLetterFontSize);
			}
		}
	}

	private void drawHighlightIcon(int letterIndex, Canvas canvas, float x, float y) {
		if (isTouchedLetter(letterIndex) && mSettled) {
			canvas.drawBitmap(mHighlightIcon, mHighlightIconStartX, y - mHighlightIconHeight / 2, null);
		}
	}

	private void drawSymbol(int letterIndex, Canvas canvas, float x, float y) {
		Bitmap[] bitmaps = mLetters.get(letterIndex).getLetterBitmaps();
		// Same precedence as setLetterPaint: touched, then holder or unsettled, then normal; each
		// bitmap is centred on mLetterFontCenterX and y.
		if (isTouchedLetter(letterIndex) && mSettled) {
			int bmHeight = bitmaps[LBLetter.ICON_STATUS_TOUCHED].getHeight();
			int bmWidth = bitmaps[LBLetter.ICON_STATUS_TOUCHED].getWidth();
			float bmX = mLetterFontCenterX - bmWidth / 2;
			canvas.drawBitmap(bitmaps[LBLetter.ICON_STATUS_TOUCHED], bmX, y - bmHeight / 2, null);
		} else if (isHolderState() || !mSettled) {
			int bmHeight = bitmaps[LBLetter.ICON_STATUS_HOLDER].getHeight();
			int bmWidth = bitmaps[LBLetter.ICON_STATUS_HOLDER].getWidth();
			float bmX = mLetterFontCenterX - bmWidth / 2;
			canvas.drawBitmap(bitmaps[LBLetter.ICON_STATUS_HOLDER], bmX, y - bmHeight / 2, null);
		} else {
			int bmHeight = bitmaps[LBLetter.ICON_STATUS_NORMAL].getHeight();
			int bmWidth = bitmaps[LBLetter.ICON_STATUS_NORMAL].getWidth();
			float bmX = mLetterFontCenterX - bmWidth / 2;
			canvas.drawBitmap(bitmaps[LBLetter.ICON_STATUS_NORMAL], bmX, y - bmHeight / 2, null);
		}
	}

	private void drawLetter(int realLetterIndex, Canvas canvas, float x, float y) {
		String letter = mLetters.get(realLetterIndex).getLetter();
		// Entries starting with '.' draw the dot bitmap in place of their text.
		if (letter.startsWith(".")) {
			drawDot(realLetterIndex, canvas, x, y);
		} else {
			Paint.FontMetricsInt fontMetricsInt = mLetterPaint.getFontMetricsInt();
			// The baseline puts the font box's middle at y: with top -30 and bottom 8 the box is
			// 38 high, so the baseline is y - 19 + 30 = y + 11.
			canvas.drawText(letter, x, y - (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.top, mLetterPaint);
		}
	}

	private void drawDot(int realLetterIndex, Canvas canvas, float x, float y) {
		float bmY = y - mDotIcon.getHeight() / 2;
		canvas.drawBitmap(mDotIcon, mDotIconX, bmY, null);
	}

	private int measureHeight(int heightMeasureSpec) {
		int specModeH = MeasureSpec.getMode(heightMeasureSpec);
		int specSizeH = MeasureSpec.getSize(heightMeasureSpec);

		int result = 0;
		// UNSPECIFIED gives 0.
		if (specModeH == MeasureSpec.EXACTLY || specModeH == MeasureSpec.AT_MOST) {
			result = specSizeH;
		}

		return result;
	}

	private float getSingleLetterHeight(int parentHeight, ArrayList<Integer> realLetterIndexes) {
		// E.g. 760 px over 20 rows gives 38, kept over a 28 px minimum; the minimum wins only when
		// the share is smaller.
		return Math.max((float) parentHeight / (float) realLetterIndexes.size(), mSingleLetterMinHeight);
	}

	private ArrayList<Integer> calculateVisibleLettersIndexes() {
		int realLetterInterval = 1;
		ArrayList<Integer> realLetterIndexes = new ArrayList<Integer>();

		// Integer division, so an empty list throws here. Thinning starts when the even share
		// drops below the minimum row.
		if (mLetterBarHeight / mLetters.size() < mSingleLetterMinHeight) {
			int visibleTotalCount = mLetterBarHeight / mSingleLetterMinHeight;
			// The interval is always even, so between the ends only even indexes appear. With 27
			// entries, 500 px and a 28 px minimum: 500/27 = 18 < 28, 17 rows fit, ceil(27/15) = 2,
			// so the interval is 4, giving 0, 4, 8, ..., 24 and then 26.
			realLetterInterval = Math.max(2, ((int) Math.ceil((float) mLetters.size() / (float) (visibleTotalCount - 2))) * 2);
		}

		realLetterIndexes.add(0);
		if (realLetterInterval < (mLetters.size() / 2)) {
			for (int i = realLetterInterval; i < mLetters.size() - 1; i = i + realLetterInterval) {
				realLetterIndexes.add(i);
			}
		}
		// For a single entry the interval equals the size, so index 0 is not added twice.
		if (realLetterInterval < mLetters.size()) {
			realLetterIndexes.add(mLetters.size() - 1);
		}
		return realLetterIndexes;
	}

	private boolean isHolderState() {
		// True while any entry is chosen.
		return mChosenLetterIndex != -1;
	}

	private boolean isTouchedLetter(int letterIndex) {
		return mChosenLetterIndex == letterIndex;
	}

}
