/*
 * Spaces the markers in equal steps from mThumbCenterYMin (index 0) to mThumbCenterYMax. It draws
 * a track line between those points at mThumbCenterX, a label for each marker at mLabelX, and the
 * thumb drawable centred on mThumbCenterY. Once the size is known, onSizeChanged stores mHeight,
 * lets the subclass fill in the range through initThumbCenterRange, then places the thumb on the
 * current marker. During a drag the thumb follows the clamped finger position. On release or
 * cancel it snaps through setMarker to the nearest marker, and the listener is told only if that
 * marker differs from the previous one.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draberen.smarthome.lib.style.R;

/**
 * Vertical slider over mMarkerSize evenly spaced markers (index 0 at the top) with a label beside
 * each. The thumb follows the finger and snaps to the nearest marker on release. Subclasses give
 * the labels and, in initThumbCenterRange(), the thumb's travel and the label column.
 */
public abstract class TickMarkVerticalView extends View {

    public interface OnMarkerChangeListener {
        void onMarkerChanged(int marker);
    }

    protected Context mContext;
    protected Resources mResources;
    /**
     * Only the first min(mMarkerSize, length) labels are drawn.
     */
    protected String[] mMarkerLabels = new String[0];
    protected int mMarkerSize;
    protected int mHeight;
    protected int mThumbDrawableHeight;
    protected int mThumbCenterX;
    protected int mThumbCenterY;
    protected int mThumbCenterYMin;
    protected int mThumbCenterYMax;
    protected int mLabelX;

    private final Drawable mThumbDrawable;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLabelColor;
    private final int mLabelSelectedColor;
    /**
     * Current marker index, or -1 until one is set.
     */
    private int mMarker = -1;
    private OnMarkerChangeListener mListener;

    public TickMarkVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResources = context.getResources();
        mThumbDrawable = mResources.getDrawable(R.drawable.tick_mark_vertical_thumb);
        mThumbDrawableHeight = mThumbDrawable.getIntrinsicHeight();
        mLabelColor = mResources.getColor(R.color.tick_mark_label_normal);
        mLabelSelectedColor = mResources.getColor(R.color.tick_mark_label_selected);
        mLabelPaint.setTextSize(mResources.getDimension(R.dimen.tick_mark_label_text_size));
        mTrackPaint.setColor(mLabelColor);
        mTrackPaint.setStrokeWidth(mResources.getDimension(R.dimen.tick_mark_track_width));
    }

    /**
     * Sets mThumbCenterYMin/Max, mThumbCenterX/Y and mLabelX once mHeight is known.
     */
    protected abstract void initThumbCenterRange();

    public void setOnMarkerChangeListener(OnMarkerChangeListener listener) {
        mListener = listener;
    }

    /**
     * Moves the thumb to marker; with notify the listener hears it.
     */
    public void setMarker(int marker, boolean notify) {
        // With no markers there is nothing to move to, so the call is ignored.
        if (mMarkerSize <= 0) {
            return;
        }
        mMarker = Math.max(0, Math.min(marker, mMarkerSize - 1));
        // Before the first layout the range is not set yet; onSizeChanged places the thumb later
        // from mMarker.
        if (mHeight > 0) {
            mThumbCenterY = markerY(mMarker);
        }
        invalidate();
        if (notify && mListener != null) {
            mListener.onMarkerChanged(mMarker);
        }
    }

    private int markerY(int index) {
        if (mMarkerSize <= 1) {
            return mThumbCenterYMax;
        }
        // Example: with min 20, max 220 and 5 markers the step is 50, so index 2 lands at 120. A
        // single marker sits at the bottom of the range.
        return mThumbCenterYMin + (mThumbCenterYMax - mThumbCenterYMin) * index / (mMarkerSize - 1);
    }

    private int nearestMarker(int y) {
        if (mMarkerSize <= 1 || mThumbCenterYMax == mThumbCenterYMin) {
            // A single marker or a zero-length range would make the step below zero or divide by
            // zero.
            return 0;
        }
        float step = (mThumbCenterYMax - mThumbCenterYMin) / (float) (mMarkerSize - 1);
        // The result is not clamped; callers clamp it. With the numbers above, y = 140 gives (140
        // - 20) / 50 = 2.4, which rounds to 2.
        return Math.round((y - mThumbCenterYMin) / step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(mResources.getDimensionPixelSize(R.dimen.tick_mark_vertical_width), widthMeasureSpec),
                resolveSize(mResources.getDimensionPixelSize(R.dimen.tick_mark_vertical_height), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mHeight must be set before initThumbCenterRange reads it, and the range must exist
        // before markerY uses it.
        mHeight = h;
        initThumbCenterRange();
        if (mMarker >= 0) {
            mThumbCenterY = markerY(mMarker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(mThumbCenterX, mThumbCenterYMin, mThumbCenterX, mThumbCenterYMax, mTrackPaint);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        // Shifts the baseline so the text's vertical middle lines up with the marker's y.
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mMarkerSize && i < mMarkerLabels.length; i++) {
            mLabelPaint.setColor(i == mMarker ? mLabelSelectedColor : mLabelColor);
            canvas.drawText(mMarkerLabels[i], mLabelX, markerY(i) + textOffset, mLabelPaint);
        }
        int w = mThumbDrawable.getIntrinsicWidth();
        // The right and bottom edges are written as centre + size - size / 2 so that odd sizes
        // keep their full extent. A width of 15 spans centre - 7 to centre + 8.
        mThumbDrawable.setBounds(mThumbCenterX - w / 2, mThumbCenterY - mThumbDrawableHeight / 2,
                mThumbCenterX + w - w / 2, mThumbCenterY + mThumbDrawableHeight - mThumbDrawableHeight / 2);
        mThumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mMarkerSize <= 0) {
            return false;
        }
        // Clamping keeps the thumb on the track even when the finger moves past either end.
        int y = Math.max(mThumbCenterYMin, Math.min((int) event.getY(), mThumbCenterYMax));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the gesture while the thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                mThumbCenterY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int marker = Math.max(0, Math.min(nearestMarker(y), mMarkerSize - 1));
                // setMarker always snaps the thumb, but notify is true only when the marker
                // actually changed.
                setMarker(marker, marker != mMarker);
                return true;
        }
        // Any other action, such as an extra pointer, goes to the default View handling.
        return super.onTouchEvent(event);
    }
}
