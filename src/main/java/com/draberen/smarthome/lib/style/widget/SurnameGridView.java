/*
 * Reports the pressed grid position to a listener while a touch moves: the cell under ACTION_DOWN,
 * then -1 once the finger leaves that cell, lifts or is cancelled, and each change is reported
 * once. setOnPressChangeListener has to be called before the first touch, since the listener is
 * called without a null check. The event always goes on to GridView afterwards.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class SurnameGridView extends GridView {

    public interface OnPressChangeListener {
        void onTouched(int pressedViewId);
    }

    private static final int INVALID_VIEW_ID = -1;

    /**
     * The last value sent to the listener, used to skip repeated reports of the same value.
     */
    private int mPrePosition = INVALID_VIEW_ID;
    // Position pressed on ACTION_DOWN.
    private int mTouchedPosition = INVALID_VIEW_ID;
    private OnPressChangeListener mPressChangeListener;

    public SurnameGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int x = (int) evt.getX();
        int y = (int) evt.getY();
        // pointToPosition gives -1, which equals INVALID_VIEW_ID, when the point is over no item.
        int pointedPosition = pointToPosition(x, y);
        int action = evt.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchedPosition = pointedPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, down on cell 3 and a move over cell 4 report -1; moving back over 3
                // reports 3 again.
                if (mTouchedPosition != pointedPosition) {
                    pointedPosition = INVALID_VIEW_ID;
                }
                break;
            case MotionEvent.ACTION_UP:
            // ACTION_UP, cancel and every other action clear the press.
            default:
                pointedPosition = INVALID_VIEW_ID;
                break;
        }
        if (mPrePosition != pointedPosition) {
            mPressChangeListener.onTouched(pointedPosition);
            mPrePosition = pointedPosition;
        }
        // The event always reaches GridView, so its scrolling and item clicks still work.
        return super.onTouchEvent(evt);
    }

    public void setOnPressChangeListener(OnPressChangeListener listener) {
        mPressChangeListener = listener;
    }
}
