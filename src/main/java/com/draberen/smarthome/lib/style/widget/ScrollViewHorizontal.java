/*
 * A HorizontalScrollView whose scrolling can be switched off at runtime: while the flag is false
 * it reports that it cannot scroll horizontally and returns false for touch events, and while the
 * flag is true it defers to its parent class.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ScrollViewHorizontal extends HorizontalScrollView {

    /**
     * Defaults to true, so the view scrolls normally until setCanScrollHorizontal(false) is
     * called.
     */
    private boolean canScrollHorizontal = true;

    public ScrollViewHorizontal(Context context) {
        this(context, null);
    }

    public ScrollViewHorizontal(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ScrollViewHorizontal(Context context, AttributeSet attributeSet, int containStyle) {
        super(context, attributeSet, containStyle);
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return canScrollHorizontal && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the flag is false, super is never called, so drags do not move the content.
        return canScrollHorizontal && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
