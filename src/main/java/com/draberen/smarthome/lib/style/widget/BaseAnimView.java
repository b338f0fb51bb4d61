/*
 * A View base for animated drawing. On each layout pass, onLayout records the view's size and the
 * display density, then notifies an optional OnLayoutCallback, so a listener sees the sizes
 * already set. Subclasses can fill the canvas with a fixed background color through clearCanvas.
 * They can also overlay a frame rate from drawFPS, which measures the time between successive
 * calls.
 */
package com.draberen.smarthome.lib.style.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.draberen.smarthome.lib.style.animator.callback.OnLayoutCallback;

/**
 * 定义基础数据、实现基础逻辑
 */

public class BaseAnimView extends View {
    /**
     * Fully opaque ARGB color (alpha ff); clearCanvas paints the whole canvas with it.
     */
    protected static final int CANVAS_BACKGROUND = 0xfffafafa;

    // 屏幕尺寸
    protected int mScreenW;
    protected int mScreenH;
    protected float mDensity = 1.0f;    // 屏幕像素密度

    // 上一帧的时间
    private long mStartTime;

    private Paint mTextPaint;

    // 回调
    private OnLayoutCallback mOnLayoutCallback = null;

    public void setCallbackListener(OnLayoutCallback listener) {
        mOnLayoutCallback = listener;
    }

    public BaseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Seeds the frame timer, so the first drawFPS call measures from construction.
        mStartTime = System.currentTimeMillis();
        init();
    }

    /**
     * 初始化工作
     */
    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.RED);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextSize(40);
        mTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 初始化尺寸
        initDrawParameter();

        // Runs after the sizes are refreshed, so the listener can read mScreenW and mScreenH for
        // this layout pass.
        if (mOnLayoutCallback != null) {
            mOnLayoutCallback.onLayoutComplete();
        }
    }

    /**
     * Reads the view's own width and height, not the display's. An override that skips super
     * leaves these fields at their previous values.
     */
    protected void initDrawParameter() {
        mScreenW = getWidth();
        mScreenH = getHeight();
        mDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void drawFPS(Canvas canvas, String dsp) {
        // FPS is 1000 divided by the milliseconds since the last call, using integer division: a
        // 16 ms gap gives 62, and a 0 ms gap is treated as 1 ms, giving 1000.
        long diff = System.currentTimeMillis() - mStartTime;
        long current = 1000 / (diff == 0 ? 1 : diff);
        dsp = "FPS:" + current + "; " + dsp;

        // 绘制帧率
        Rect rect = new Rect();
        mTextPaint.getTextBounds(dsp, 0, dsp.length(), rect);
        // The text starts rect.width() left of the right edge, with its baseline rect.height()
        // above the bottom, placing it near the bottom-right corner.
        canvas.drawText(dsp, mScreenW - rect.width(), mScreenH - rect.height(), mTextPaint);
        // Resets the timer after drawing, so the next call measures the interval between calls.
        mStartTime = System.currentTimeMillis();
    }

    protected void clearCanvas(Canvas canvas) {
        canvas.drawColor(CANVAS_BACKGROUND);
    }
}
