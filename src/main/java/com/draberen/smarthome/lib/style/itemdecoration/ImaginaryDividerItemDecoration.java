/*
 * Reserves a gap under every list item except the last in getItemOffsets, then paints the divider
 * drawable into that gap in onDraw. The divider spans the list's width between its left and right
 * padding. Both methods take the gap size from height(), so the reserved gap and the painted band
 * match.
 */
package com.draberen.smarthome.lib.style.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given (dashed) divider drawable below every item of a vertical list except the last.
 */
public class ImaginaryDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public ImaginaryDividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    private int height() {
        // getIntrinsicHeight returns -1 for drawables without a natural size, so the band is kept
        // at least 1 pixel tall.
        return Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : height());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // The last adapter item gets no gap in getItemOffsets, so no divider is drawn under it
            // either.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the divider under an item while the item is animating.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + height());
            mDivider.draw(c);
        }
    }
}
