/*
 * A ScrollView whose vertical scrolling can be turned off: while the flag is false it reports no
 * vertical scroll and returns false for touch events, otherwise it defers to ScrollView.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewVertical extends ScrollView {

    /**
     * Defaults to true, so the view scrolls normally until this is switched off.
     */
    private boolean canScrollVertical = true;

    public ScrollViewVertical(Context context) {
        this(context, null);
    }

    public ScrollViewVertical(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ScrollViewVertical(Context context, AttributeSet attributeSet, int containStyle) {
        super(context, attributeSet, containStyle);
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return canScrollVertical && super.canScrollVertically(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the flag is false, super is never called, so drags do not move the content.
        return canScrollVertical && super.onTouchEvent(ev);
    }
}
