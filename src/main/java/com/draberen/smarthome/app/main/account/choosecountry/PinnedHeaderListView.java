/*
 * Holds an extra header view that is not a list child. onMeasure and onLayout measure it and place
 * it at the top-left, and dispatchDraw paints it over the rows. updatePinnedHeader sets its text
 * to the letter of the first visible row; it runs after each layout and from SectionListAdapter's
 * onScroll. A touch down on the list hides the quick bar's letter grid.
 */
package com.draberen.smarthome.app.main.account.choosecountry;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** A list whose top row's letter header stays pinned while the list scrolls. */
public class PinnedHeaderListView extends ListView {

    private View mHeaderView;
    private LetterListView2 mQuickBar;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // A layout pass is requested so the new header is measured and placed.
        requestLayout();
    }

    public void setQuickBar(LetterListView2 quickBar) {
        mQuickBar = quickBar;
    }

    /**
     * Changes the text only when the header is a TextView, an adapter exists, the position is in
     * range and the row is a SectionListItem; otherwise it only redraws.
     */
    void updatePinnedHeader(int firstVisibleItem) {
        ListAdapter adapter = getAdapter();
        if (mHeaderView instanceof TextView && adapter != null && firstVisibleItem < adapter.getCount()) {
            Object item = adapter.getItem(firstVisibleItem);
            if (item instanceof SectionListItem) {
                ((TextView) mHeaderView).setText(((SectionListItem) item).mHeaderLetter);
            }
        }
        // Always redraws so dispatchDraw paints the header with its current text.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mQuickBar != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mQuickBar.hideLetterGrid();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Placed at the top-left at its measured size, so it stays still while the rows scroll
            // beneath it.
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // An empty list gets no header, so no letter is drawn over nothing.
        if (mHeaderView != null && getAdapter() != null && getAdapter().getCount() > 0) {
            // Drawn after the rows so it covers the top row.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
