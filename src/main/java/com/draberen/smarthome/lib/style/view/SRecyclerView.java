/*
 * RecyclerView whose touch handling can be switched off. While isTouchable is false, intercept and
 * touch handling return false without reaching RecyclerView, so the list ignores scrolling and
 * item gestures.
 */
package com.draberen.smarthome.lib.style.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SRecyclerView extends RecyclerView {

    public interface TouchInterface {
        void onTouchCallBack();
        void onInterceptCallBack();
    }

    /**
     * Starts true, so the view behaves like a plain RecyclerView until told otherwise.
     */
    private boolean isTouchable = true;

    public SRecyclerView(Context context) {
        this(context, null);
    }

    public SRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }

    public boolean isTouchable() {
        return isTouchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The short-circuit skips the superclass call entirely when touch is disabled.
        return isTouchable && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return isTouchable && super.onTouchEvent(e);
    }
}
