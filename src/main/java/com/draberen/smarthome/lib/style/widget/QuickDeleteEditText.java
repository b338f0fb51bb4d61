/*
 * Draws a clear icon inside the right end of an editable text field and empties the field when a
 * touch ends over that icon. The icon is always drawn, but its alpha is 255 only while the field
 * is focused and holds text, and 0 otherwise; the text and focus callbacks keep this in step.
 * getCompoundPaddingRight reserves room at the right so text stops before the icon. onDraw places
 * the icon using the icon paddings and the parent's right margin, and onTouchEvent hit-tests
 * against the bounds set by the latest draw.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draberen.smarthome.lib.style.R;

public class QuickDeleteEditText extends EditText {

    /**
     * Mutated so that alpha and state changes affect only this view's copy, not other users of the
     * same drawable resource.
     */
    private final Drawable mQuickDeleteDrawable;
    /**
     * Pixels from the view's right edge to the icon's right edge before the parent's right margin
     * is subtracted in onDraw; also the lower limit for the right compound padding.
     */
    private int mIconPaddingRight = 54;
    /**
     * Pixel offset added to the vertically centred icon position; a positive value moves the icon
     * down.
     */
    private int mIconPaddingTop = 0;
    /**
     * Mirrors the drawable's alpha: true means 255 and false means 0.
     */
    private boolean mIconVisible = false;

    public QuickDeleteEditText(Context context) {
        this(context, null);
    }

    public QuickDeleteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public QuickDeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        mQuickDeleteDrawable = res.getDrawable(R.drawable.quick_icon_delete).mutate();
        // The icon starts hidden because mIconVisible starts false.
        mQuickDeleteDrawable.setAlpha(mIconVisible ? 255 : 0);
    }

    /**
     * Nothing is re-laid out or redrawn here, so the new value shows at the next layout or draw.
     */
    public void setIconPaddingRight(int paddingRight) {
        mIconPaddingRight = paddingRight;
    }

    public void setIconPaddingTop(int paddingTop) {
        mIconPaddingTop = paddingTop;
    }

    /**
     * Check and update DeleteIcon if the text changed.
     * @see TextView#onTextChanged(CharSequence, int, int, int)
     * @param text TextView text
     * @param start int
     * @param lengthBefore int
     * @param lengthAfter int
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The icon shows only for non-empty text in a focused field; typing the first character
        // shows it and deleting the last one hides it.
        updateDrawbleVisibility(getText().length() > 0 && isFocused());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The same rule applies on focus change, so leaving the field hides the icon even when
        // text remains.
        updateDrawbleVisibility(getText().length() > 0 && isFocused());
    }

    void updateDrawbleVisibility(boolean visible) {
        // Alpha is written only when the wanted state differs from the current one.
        if (mQuickDeleteDrawable != null && mIconVisible != visible) {
            mIconVisible = visible;
            mQuickDeleteDrawable.setAlpha(mIconVisible ? 255 : 0);
        }
    }

    @Override
    public int getCompoundPaddingRight()  {
        int paddingRight = super.getCompoundPaddingRight();
        if (mQuickDeleteDrawable != null) {
            // The padding is at least mIconPaddingRight, then widened by the icon width; for
            // example, super 10, icon padding 54 and icon width 48 give 54 + 48 = 102.
            paddingRight = Math.max(paddingRight, mIconPaddingRight);
            paddingRight += mQuickDeleteDrawable.getIntrinsicWidth();
        }
        return paddingRight;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        int rightMargin = 0;
        if (getParent() != null) {
            try {
                ViewGroup.MarginLayoutParams lp;
                // If the parent's params are not MarginLayoutParams, the cast throws, the
                // exception is caught and the margin stays 0.
                lp = (ViewGroup.MarginLayoutParams) ((View) getParent()).getLayoutParams();
                if (lp != null) {
                    rightMargin = lp.rightMargin;
                }
            } catch (ClassCastException e) {
                //Ignore
            }
        }
        if (mQuickDeleteDrawable != null) {
            int intrinsicHeight = mQuickDeleteDrawable.getIntrinsicHeight();
            int intrinsicWidth = mQuickDeleteDrawable.getIntrinsicWidth();
            // Centres the icon vertically, then shifts it; for example, height 100, icon height 40
            // and top padding 0 give y = 30.
            final int y = mIconPaddingTop + (getHeight() - intrinsicHeight) / 2;
            // Adding getScrollX keeps the icon at the visible right end while the text scrolls;
            // width 500, icon 48, padding 54 and margin 0 give x = scrollX + 398.
            final int x = getScrollX() + (getWidth() - intrinsicWidth
                    - (mIconPaddingRight - rightMargin));
            mQuickDeleteDrawable.setBounds(x, y, x + intrinsicWidth, y + intrinsicHeight);
            mQuickDeleteDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // Alpha 255 marks the icon as visible; while it is hidden, touches go to normal editing.
        if (mQuickDeleteDrawable != null &&
                mQuickDeleteDrawable.getAlpha() == 255) {
            final Rect bounds =  mQuickDeleteDrawable.getBounds();
            // Converts to content coordinates, matching bounds that include scrollX from onDraw.
            final int X = (int) ev.getX() + getScrollX();
            // Only the left edge is tested, so any touch at or right of the icon's left edge
            // counts as a hit.
            if (X >= bounds.left) {
                setPressed(false);
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN ||
                        action == MotionEvent.ACTION_MOVE) {
                    // While the finger is down or moving, the icon gets the view's drawable state
                    // with one extra slot filled by state_pressed.
                    int[] state = onCreateDrawableState(1);
                    mQuickDeleteDrawable.setState(mergeDrawableStates(state,
                            new int[]{
                            android.R.attr.state_pressed
                    }));
                } else {
                    // Every other action restores the normal state, and only ACTION_UP clears the
                    // text, so ACTION_CANCEL leaves it unchanged.
                    mQuickDeleteDrawable.setState(getDrawableState());
                    if (action == MotionEvent.ACTION_UP) {
                        setText("");
                    }
                }
                // Consuming the event keeps the EditText's own touch handling from seeing it.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
