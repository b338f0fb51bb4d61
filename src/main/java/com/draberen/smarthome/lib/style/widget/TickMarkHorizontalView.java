/*
 * Turns an array of labels and an optional array of icons into Marker objects, spaces their
 * centres evenly across the padded width and draws each label above its icon. Labels are drawn
 * shifted down by mLabelTransYMax, except the selected marker's label, which is drawn at
 * LABEL_TRANS_Y_MIN in the selected colour while its icon gets SELECTED_STATE_SET. The label array
 * sets the marker count, and setting either array rebuilds every marker. Lifting a finger selects
 * the marker whose column contains it; the selection is kept only inside the view.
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

import java.util.ArrayList;
import java.util.List;

/**
 * A row of evenly spaced markers, each an icon with a label above it. Touching a marker selects
 * it: its label rises to LABEL_TRANS_Y_MIN and its icon takes the selected state.
 */
public class TickMarkHorizontalView extends View {

    protected static final float LABEL_TRANS_Y_MIN = 0f;

    protected static class Marker {
        public int centerX;
        public float labelTransY;
        public String label;
        public Drawable drawable;
    }

    protected Context mContext;
    protected Resources mResources;
    /**
     * Rebuilt from scratch by buildMarkers, so its indexes match mMarkerLabels.
     */
    protected final List<Marker> mMarkers = new ArrayList<>();
    protected int mMarkerSize;
    /**
     * May be null or shorter than the labels; a marker without a drawable draws no icon.
     */
    protected Drawable[] mMarkerDrawables;
    protected Paint.FontMetrics mLabelFontMetrics;

    private String[] mMarkerLabels = new String[0];
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLabelTransYMax;
    private final int mLabelColor;
    private final int mLabelSelectedColor;
    private int mEdgeWidth;
    private int mEdgeHeight;
    /**
     * Index of the selected marker, or -1 for none. It survives rebuilds, and an index past the
     * new count simply selects nothing.
     */
    private int mSelected = -1;

    public TickMarkHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResources = context.getResources();
        mLabelPaint.setTextSize(mResources.getDimension(R.dimen.tick_mark_label_text_size));
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        // Cached only after the text size is set, because the metrics depend on it.
        mLabelFontMetrics = mLabelPaint.getFontMetrics();
        mLabelTransYMax = mResources.getDimension(R.dimen.tick_mark_label_trans_y_max);
        mLabelColor = mResources.getColor(R.color.tick_mark_label_normal);
        mLabelSelectedColor = mResources.getColor(R.color.tick_mark_label_selected);
    }

    public void setMarkerLabels(String[] labels) {
        mMarkerLabels = labels;
        buildMarkers();
    }

    public void setMarkerDrawables(Drawable[] drawables) {
        mMarkerDrawables = drawables;
        buildMarkers();
    }

    public void setMarkerDrawableEdgeLength(int width, int height) {
        mEdgeWidth = width;
        mEdgeHeight = height;
        // The measured height includes mEdgeHeight, so the view has to be measured again.
        requestLayout();
    }

    private void buildMarkers() {
        mMarkers.clear();
        mMarkerSize = mMarkerLabels.length;
        for (int i = 0; i < mMarkerSize; i++) {
            Marker marker = new Marker();
            marker.label = mMarkerLabels[i];
            // Drawables beyond the label count are ignored.
            marker.drawable = mMarkerDrawables != null && i < mMarkerDrawables.length ? mMarkerDrawables[i] : null;
            marker.labelTransY = i == mSelected ? LABEL_TRANS_Y_MIN : mLabelTransYMax;
            mMarkers.add(marker);
        }
        layoutMarkers();
    }

    private void layoutMarkers() {
        // Example: a padded width of 300 with 3 markers puts the centres at 300*1/6, 300*3/6 and
        // 300*5/6, which is 50, 150 and 250 past the left padding. Before the view has a size, all
        // centres fall at the left padding; onSizeChanged runs this again. With no markers the
        // loop never runs, so there is no division by zero.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < mMarkerSize; i++) {
            mMarkers.get(i).centerX = getPaddingLeft() + width * (2 * i + 1) / (2 * mMarkerSize);
        }
    }

    private float labelAreaHeight() {
        // Height of the label band: the text's top and bottom extent plus leading, plus room for
        // the largest downward label shift.
        return Math.abs(mLabelFontMetrics.top) + Math.abs(mLabelFontMetrics.leading)
                + Math.abs(mLabelFontMetrics.bottom) + mLabelTransYMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content decides the height, while the width takes what the parent offers.
        int height = (int) Math.ceil(labelAreaHeight()) + mEdgeHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutMarkers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline of a label with no shift. Each label is moved down by its labelTransY, so the
        // selected one sits highest.
        float baseline = Math.abs(mLabelFontMetrics.top) + Math.abs(mLabelFontMetrics.leading);
        // Icons start just below the label band, rounded up in the same way as in onMeasure.
        int iconTop = (int) Math.ceil(labelAreaHeight());
        for (int i = 0; i < mMarkerSize; i++) {
            Marker marker = mMarkers.get(i);
            mLabelPaint.setColor(i == mSelected ? mLabelSelectedColor : mLabelColor);
            canvas.drawText(marker.label, marker.centerX, baseline + marker.labelTransY, mLabelPaint);
            if (marker.drawable != null) {
                int w = mEdgeWidth > 0 ? mEdgeWidth : marker.drawable.getIntrinsicWidth();
                int h = mEdgeHeight > 0 ? mEdgeHeight : marker.drawable.getIntrinsicHeight();
                marker.drawable.setState(i == mSelected ? SELECTED_STATE_SET : EMPTY_STATE_SET);
                // Centred on centerX. Writing the right edge as left + w keeps the width exactly w
                // when w is odd.
                marker.drawable.setBounds(marker.centerX - w / 2, iconTop, marker.centerX - w / 2 + w, iconTop + h);
                marker.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the parents when the view is disabled or has no
        // markers.
        if (!isEnabled() || mMarkerSize == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
            // Maps x to a column of equal width. With a width of 300, 3 markers and x at 160 past
            // the padding, 160*3/300 = 1.6, which truncates to 1. Results below 0 or past the last
            // index are clamped to the ends.
            int index = (int) ((event.getX() - getPaddingLeft()) * mMarkerSize / width);
            mSelected = Math.max(0, Math.min(index, mMarkerSize - 1));
            for (int i = 0; i < mMarkerSize; i++) {
                mMarkers.get(i).labelTransY = i == mSelected ? LABEL_TRANS_Y_MIN : mLabelTransYMax;
            }
            invalidate();
        }
        // Consuming every event, including ACTION_DOWN, is what makes the later ACTION_UP arrive
        // here.
        return true;
    }
}
