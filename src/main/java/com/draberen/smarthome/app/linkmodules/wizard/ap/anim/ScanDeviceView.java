/*
 * Draws a scanning effect: seven concentric green rings grow outward around a phone icon placed at
 * a quarter of the width and half the height. Each ring that passes the maximum radius restarts
 * small and lightly filled. onLayout computes the center, maximum radius, per-frame step and
 * starting radii once. onDraw redraws while isRunning is true and calls invalidate from itself, so
 * it runs every frame; startDraw and stopDraw only flip that flag.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.lib.style.animator.callback.OnLayoutCallback;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceView extends View {
    private static final int MAX_CIRCLE_COUNT = 7;
    private static final float DEFAULT_RADIUS_STEP = 130;
    private static final int DEFAULT_STROKE_WIDTH = 1;
    private static final float DEFAULT_RADIUS = 10;
    /**
     * Frames a ring needs to grow from 0 to the maximum radius; the per-frame radius step is the
     * maximum divided by this.
     */
    private final static int TOTAL_FRAME_COUNT = 333;
    private final boolean DEBUG = false;

    private Paint mStrokePaint;
    private Paint mTextPaint;
    private Paint mFillAndStrokePaint;
    private Paint mBitPaint;
    private static float mRadiusIncrement;
    private Point mTargetPoint = new Point();
    private double mMaxRadius = 0;
    private boolean mIsInited = false;
    /**
     * False until startDraw is called. startDraw does not request a redraw, so frames begin on the
     * view's next draw pass. After stopDraw, onDraw draws nothing and stops the loop.
     */
    public boolean isRunning;
    int mScreenW;
    int mScreenH;

    private Bitmap mPhoneIcon = null;

    private List<CircleObject> mCircleList = new ArrayList<CircleObject>();

    public ScanDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnLayoutCallback mOnLayoutCallback = null;

    public void setCallbackListener(OnLayoutCallback l) {
        mOnLayoutCallback = l;
    }

    public void startDraw() {
        isRunning = true;
    }

    public void stopDraw() {
        isRunning = false;
    }

    private void initDrawParameter() {
        if (mIsInited) {
            return;
        }
        mIsInited = true;
        mScreenW = getWidth();
        mScreenH = getHeight();
        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.GREEN);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        mStrokePaint.setAntiAlias(true);

        mFillAndStrokePaint = new Paint();
        mFillAndStrokePaint.setColor(Color.GREEN);
        // Alpha 4 out of 255 makes the fill a very faint tint, so overlapping filled rings stack
        // these tints toward the center.
        mFillAndStrokePaint.setAlpha(4);
        mFillAndStrokePaint.setStyle(Paint.Style.FILL);
        mFillAndStrokePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        mFillAndStrokePaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.RED);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextSize(40);

        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);

        mTargetPoint = getTargetPoint();
        mMaxRadius = getMaxRadius();
        // Example: a 1080 by 800 view gives a maximum radius of about 1032.5, a step of about 3.1
        // per frame, and starting radii of 10, 156, 302 and so on, about 146 apart.
        mRadiusIncrement = (float) (mMaxRadius / TOTAL_FRAME_COUNT);
        float radiusGap = (float) ((mMaxRadius - DEFAULT_RADIUS) / (MAX_CIRCLE_COUNT));
        for (int i = 0; i < MAX_CIRCLE_COUNT; i++) {
            CircleObject circleObject = new CircleObject();
            circleObject.mRadius = DEFAULT_RADIUS + radiusGap * i;
            mCircleList.add(circleObject);
        }
        mPhoneIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.link_module_phone))
                .getBitmap();
    }

    public Point getTargetPoint() {
        return new Point(mScreenW / 4, mScreenH / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRunning) {
            clearCanvas(canvas);
            drawCircle(canvas);
            drawPhoneIcon(canvas);
            invalidate();
        }
    }

    private void drawPhoneIcon(Canvas canvas) {
        canvas.drawBitmap(mPhoneIcon, mTargetPoint.x - mPhoneIcon.getWidth() / 2,
                mTargetPoint.y - mPhoneIcon.getHeight() / 2, mBitPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes are read only at the first layout, but the callback fires on every layout pass.
        super.onLayout(changed, left, top, right, bottom);
        initDrawParameter();
        if (null != mOnLayoutCallback) {
            mOnLayoutCallback.onLayoutComplete();
        }
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(0xffffffff);
    }

    private static class CircleObject {
        private boolean fill = false;
        private float mRadius = 0;
    }

    public void drawCircle(Canvas canvas) {
        int length = mCircleList.size();
        // Rings are drawn from the last index down, so while they keep their starting order the
        // larger rings are drawn first and the smaller fills land on top.
        for (int i = length - 1; i >= 0; i--) {
            CircleObject circleOjbect = mCircleList.get(i);
            canvas.drawCircle(mTargetPoint.x, mTargetPoint.y, circleOjbect.mRadius, mStrokePaint);
            if (circleOjbect.fill) {
                // The fill is one pixel smaller than the stroke, so it stays inside the outline.
                canvas.drawCircle(mTargetPoint.x, mTargetPoint.y, circleOjbect.mRadius - 1,
                        mFillAndStrokePaint);
            }
            // A ring is drawn before it moves, so it can be drawn once just past the maximum
            // before returning to radius 10, the same value as DEFAULT_RADIUS. The fill flag is
            // never cleared, so after one pass every ring is filled.
            if (circleOjbect.mRadius > mMaxRadius) {
                // restart from the center, filled from now on
                circleOjbect.mRadius = 10;
                circleOjbect.fill = true;
            } else {
                circleOjbect.mRadius += mRadiusIncrement;
            }
        }
    }

    /**
     * The distance from the center at (W/4, H/2) to a far corner, which lies (0.75W, H/2) away, is
     * scaled by 8/7 so rings pass the corner before wrapping. Example: 1080 by 800 gives sqrt(810²
     * + 400²) ≈ 903.4, and times 8/7 that is ≈ 1032.5.
     */
    private double getMaxRadius() {
        float w = (float) (mScreenW * 0.75);
        float h = mScreenH / 2;
        double tempRadius = Math.sqrt(w * w + h * h);
        tempRadius = tempRadius / MAX_CIRCLE_COUNT * (MAX_CIRCLE_COUNT + 1);
        return tempRadius;
    }

    long mStartTime = System.currentTimeMillis();

    private void drawFPS(Canvas canvas) {
        long tem = System.currentTimeMillis();
        long all = tem - mStartTime;
        String fpsString = "FPS:" + (1000 / (all == 0 ? 1 : all));
        Rect r = new Rect();
        mTextPaint.getTextBounds(fpsString, 0, fpsString.length(),
                r);
        double x = mScreenW - r.width() * 1.3;
        double y = mScreenH - r.height();
        canvas.drawText(fpsString, (float) (x), (float) y, mTextPaint);
        mStartTime = tem;
    }
}
