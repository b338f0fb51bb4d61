/*
 * Draws a geofence preview: a small filled dot at the view centre, with a translucent green disc
 * and outline around it. The radius is one of three sizes read from dimension resources. Callers
 * pick the size with setRadiusMode and the RADIUS_ constants, which stores the mode and requests a
 * redraw, and onDraw then maps the mode to pixels. The view starts in the small mode.
 */
package com.draberen.smarthome.app.airpurifier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draberen.smarthome.app.airpurifier.R;

public class GeofenceCircleView extends View {
    private static final int CIRCLE_ALPHA = 51; // 20%
    /**
     * Alpha values run from 0 to 255, so the dot is drawn at roughly 30% opacity.
     */
    private static final int POINT_ALPHA = 76;
    private static final int CIRCLE_EDGE_ALPHA = 127; // 50%
    public static final int RADIUS_SMALL = 0;
    public static final int RADIUS_MIDDLE = 1;
    public static final int RADIUS_BIG = 2;
    private int mPointRadius;
    private int mSmallRadius;
    private int mMiddleRadius;
    private int mBigRadius;
    private Paint mPointPaint;
    private Paint mCirclePaint;
    private Paint mCircleEdgePaint;
    private static final int CIRCLE_FILL_COLOR = Color.parseColor("#49cc29");
    private int mCurrentRadius;
    private static final int BG_COLOR = Color.parseColor("#00000000");

    public GeofenceCircleView(Context context) {
        this(context, null);
    }

    public GeofenceCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // getDimension returns pixels as a float, and the int cast drops any fraction.
        mPointRadius = (int) getResources().getDimension(
                R.dimen.setting_smartplan_point_radius);
        mSmallRadius = (int) getResources().getDimension(
                R.dimen.setting_smartplan_circle_small_radius);
        mMiddleRadius = (int) getResources().getDimension(
                R.dimen.setting_smartplan_circle_middle_radius);
        mBigRadius = (int) getResources().getDimension(
                R.dimen.setting_smartplan_circle_big_radius);
        mPointPaint = new Paint();
        mPointPaint.setColor(CIRCLE_FILL_COLOR);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setStrokeWidth(1);
        mPointPaint.setAlpha(POINT_ALPHA);
        mPointPaint.setAntiAlias(true);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(CIRCLE_FILL_COLOR);
        mCirclePaint.setAlpha(CIRCLE_ALPHA);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(1);
        mCirclePaint.setAntiAlias(true);

        mCircleEdgePaint = new Paint();
        mCircleEdgePaint.setColor(CIRCLE_FILL_COLOR);
        mCircleEdgePaint.setAlpha(CIRCLE_EDGE_ALPHA);
        mCircleEdgePaint.setStyle(Paint.Style.STROKE);
        mCircleEdgePaint.setStrokeWidth(2);
        mCircleEdgePaint.setAntiAlias(true);
        mCurrentRadius = RADIUS_SMALL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clearCanvas(canvas);
        // All three shapes share the view's centre, and the outline is drawn after the disc so it
        // stays on top of the fill.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mPointRadius, mPointPaint);
        int radius = getRadius();
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mCirclePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mCircleEdgePaint);
    }

    private int getRadius() {
        // Any mode other than the three constants falls back to the small radius, so
        // setRadiusMode(5) draws the same circle as RADIUS_SMALL.
        switch (mCurrentRadius) {
            case RADIUS_SMALL :
                return mSmallRadius;
            case RADIUS_MIDDLE :
                return mMiddleRadius;
            case RADIUS_BIG :
                return mBigRadius;
            default :
                return mSmallRadius;
        }
    }

    public void setRadiusMode(int mode) {
        // No range check is done here, because unknown values are handled when drawing.
        mCurrentRadius = mode;
        invalidate();
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(BG_COLOR);
    }
}
