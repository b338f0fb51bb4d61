/*
 * Draws mCount dots in a centred row, sized from the view's height, and marks the one at mCurrent;
 * setState stores both, hides the view (keeping its space) unless there are at least two pages,
 * and asks for a redraw.
 */
package com.draberen.common.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots under the share pager; the current page is drawn dark. Hidden with one page or none.
 */
public class IndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mCurrent;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int count, int current) {
        mCount = count;
        mCurrent = current;
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is a quarter of the height and centres are four radii apart; e.g. height 20,
        // width 100, three dots: r 5, gap 20, x 30, so centres at 30, 50 and 70.
        float r = getHeight() / 4f, gap = r * 4;
        float x = (getWidth() - gap * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? 0xff666666 : 0xffcccccc);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, r, mPaint);
        }
    }
}
