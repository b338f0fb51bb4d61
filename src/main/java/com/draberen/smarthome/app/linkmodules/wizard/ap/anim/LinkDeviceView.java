/*
 * Draws an animated link diagram: a phone icon at the left edge, a device icon at the right edge,
 * and a row of 23 small dots between them, along which a green highlight runs from left to right
 * while the status is PLAYING. onLayout builds the paints, bitmaps and dot list once. onDraw then
 * redraws every frame by calling invalidate from itself while isRunning is true. A frame counter
 * drives the sweep: the shared index advances every fifth frame, each dot fades through its alpha
 * steps once the index reaches it, and the counter wraps so the sweep repeats.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.lib.style.animator.callback.OnLayoutCallback;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkDeviceView extends View {
    /**
     * Gates all drawing; while false, onDraw draws nothing and stops calling invalidate, so the
     * frame loop ends.
     */
    public boolean isRunning = true;
    private final static float RADIUS_DPI = 1.35f;
    private final static int CANVAS_BACKGROUND = 0xFFfafafa;
    private final static int DEFAULT_CIRCLE_COLOR = 0x26000000;
    private final static int ACTIVE_CIRCLE_COLOR = 0xFF49cc29;
    /**
     * Alpha steps of a highlighted dot, one per five-frame tick, from opaque down to faint; after
     * the last step the dot returns to its resting look.
     */
    private final static int[] ACTIVE_CIRCLE_STATES = new int[]{255, 204, 153, 102, 51};
    private final static int DEFAULT_CIRCLE_INDEX = -1;
    /**
     * Frames per tick: the sweep index and each dot's fade step move only on frames whose count is
     * a multiple of this.
     */
    private final static int UPDATE_PRE_FRAME = 5;

    public enum ProcessStatus {
        IDLE,
        PLAYING,
        STOP
    }

    private ProcessStatus mProcessStatus = ProcessStatus.IDLE;
    private final static int LEFT_CIRCLE_COUNT = 8;
    private final static int RIGHT_CIRCLE_COUNT = 7;
    /**
     * Dots 1 to 8 and 17 to 23 form the two outer groups; the 8 dots numbered 9 to 16 between them
     * are blanked whenever the status is not PLAYING.
     */
    private final static int TOTAL_CIRCLE_COUNT = 23;
    /**
     * Frames in one cycle: (5 + 23 + 1) * 5 + (8 + 7 + 5) = 165. The last dot starts at frame 115
     * and its fade ends at frame 135, which leaves a pause before the sweep restarts.
     */
    private final static int TOTAL_FRAME_COUNT = ((ACTIVE_CIRCLE_STATES.length + TOTAL_CIRCLE_COUNT + 1) * UPDATE_PRE_FRAME
            + (LEFT_CIRCLE_COUNT + RIGHT_CIRCLE_COUNT + 5));
    private int mScreenW;
    private int mScreenH;
    private Paint mCirclePaint;
    private Paint mTextPaint;
    private static int DEFAULT_CIRCLE_ALPHA = 0x26;
    private int mFrameDrawTime = 0;
    /**
     * Sweep position; -1 means no dot is active, and it makes every dot use its resting color.
     */
    private int mCurrentCircleIndex = DEFAULT_CIRCLE_INDEX;
    private boolean mIsInitialized = false;
    private int mDensityDpi = -1;
    private Bitmap mIconPhone = null;
    private Bitmap mIconDevice = null;
    // icon shown in the center while idle
    private Bitmap mIconWait = null;
    private Paint mBitPaint;
    private List<CircleObject> mList = new ArrayList<CircleObject>();
    private OnLayoutCallback mOnLayoutCallback = null;
    private int mLinkType;
    private Point mCenterPoint = null;
    private static final int PHONE_X = 4;

    public LinkDeviceView(Context context) {
        super(context);
    }

    public LinkDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbackListener(OnLayoutCallback l) {
        mOnLayoutCallback = l;
    }

    /**
     * PLAYING restarts the sweep from frame 0 and dot 1. IDLE and STOP keep the frame counter
     * running, and drawCircle pins the index at -1 for them.
     */
    public void setStatus(ProcessStatus status) {
        switch (status) {
            case PLAYING:
                resetToPlay();
                break;
            default:
                break;
        }
        mProcessStatus = status;
        invalidate();
    }

    public void setLinkType(int type) {
        mLinkType = type;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Initialization is guarded, so sizes, icons and dot positions come from the first layout
        // only, and setLinkType must be called before then to choose the device icon. The callback
        // still fires on every layout pass.
        super.onLayout(changed, left, top, right, bottom);
        initDrawParameter();
        if (null != mOnLayoutCallback) {
            mOnLayoutCallback.onLayoutComplete();
        }
    }

    private void initDrawParameter() {
        if (mIsInitialized) {
            return;
        }
        mIsInitialized = true;
        mScreenW = getWidth();
        mScreenH = getHeight();
        mDensityDpi = getResources().getDisplayMetrics().densityDpi;
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.RED);
        mTextPaint.setStyle(Style.STROKE);
        mTextPaint.setTextSize(40);
        mTextPaint.setAntiAlias(true);
        mCirclePaint = new Paint();
        mCirclePaint.setColor(DEFAULT_CIRCLE_COLOR);
        mCirclePaint.setStyle(Style.FILL);
        mCirclePaint.setAntiAlias(true);
        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setColor(Color.GREEN);
        mBitPaint.setStrokeWidth(1);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);
        mBitPaint.setStyle(Paint.Style.STROKE);
        mIconPhone = ((BitmapDrawable) getResources().getDrawable(R.drawable
                .link_device_anim_phone)).getBitmap();
        // Link type 1 picks the air purifier icon; any other value, including the default 0, picks
        // the humidifier icon.
        if (mLinkType == 1) {
            mIconDevice = ((BitmapDrawable) getResources().getDrawable(R.drawable
                    .link_device_anim_air_purifier)).getBitmap();
        } else {
            mIconDevice = ((BitmapDrawable) getResources().getDrawable(R.drawable
                    .link_device_anim_humidifier)).getBitmap();
        }

        mIconWait = ((BitmapDrawable) getResources().getDrawable(R.drawable
            .link_device_wait)).getBitmap();
        mCenterPoint = new Point(mScreenW / 2, mScreenH / 2);

        final int CIRCLE_Y = mScreenH / 2;
        // The free width between the two icons is split into 45 equal units, 23 for dots and 22
        // for gaps, so each dot's diameter is one unit.
        final float CIRCLE_SPACING = (float) (mScreenW - mIconPhone.getWidth() - mIconDevice
                .getWidth()) / (TOTAL_CIRCLE_COUNT * 2 - 1);
        final float CIRCLE_R = CIRCLE_SPACING / 2;
        int circleX = mIconPhone.getWidth() + PHONE_X;


        final double TEMP_FACTOR = 0.5;
        for (int i = 1; i <= TOTAL_CIRCLE_COUNT; i++) {
            final Point p = new Point();
            // Dot i is centered 0.5 + 2(i - 1) units to the right of the phone width plus PHONE_X.
            // Example: width 1080 with two 200-pixel icons gives a unit of 680 / 45 ≈ 15.1 and a
            // radius of ≈ 7.6; dot 1 sits at x = 204 + 7 = 211 and dot 2 at 204 + 37 = 241.
            p.x = circleX + (int) ((double) CIRCLE_SPACING * (TEMP_FACTOR + 2 * (i - 1)));
            p.y = CIRCLE_Y;
            boolean isCollsionWithRect = false;
            // circles 9 to 16 sit in the middle and are blanked out while idle
            if (i > LEFT_CIRCLE_COUNT && i <= TOTAL_CIRCLE_COUNT - RIGHT_CIRCLE_COUNT) {
                isCollsionWithRect = true;
            }
            CircleObject obj = new CircleObject(i, p, CIRCLE_R, isCollsionWithRect);
            LogUtil.d("wdebug index:" + i + "; isCollsionWithRect:" + isCollsionWithRect);
            mList.add(obj);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRunning) {
            clearCanvas(canvas);
            drawBitmap(canvas);
            drawCircle(canvas, mFrameDrawTime);
            // The wait icon is drawn after the dots, so the centered icon covers whatever lies
            // beneath it.
            if(mProcessStatus == ProcessStatus.IDLE){
                drawWait(canvas);
            }
            // Requesting the next frame from inside onDraw keeps the animation running
            // continuously while isRunning is true.
            invalidate();
            mFrameDrawTime++;
            // The counter runs from 0 to 165 and wraps to 0 after frame 165 is drawn, so one cycle
            // is 166 frames. The index resets with it, so the next sweep starts again from dot 1.
            if (mFrameDrawTime > TOTAL_FRAME_COUNT) {
                resetToPlay();
            }
        }
    }

    private void drawWait(Canvas canvas) {
        canvas.drawBitmap(mIconWait, mCenterPoint.x - mIconWait.getWidth()
                / 2, mCenterPoint.y - mIconWait.getHeight() / 2, mBitPaint);
    }

    private void drawTest(Canvas canvas) {
        Rect rect = new Rect();
        rect.set(PHONE_X, (mScreenH - mIconPhone.getHeight()) / 2, mIconPhone.getWidth(),
                mIconPhone.getHeight());
        canvas.drawRect(rect, mBitPaint);
        rect.set(mScreenW - mIconDevice.getWidth(), (mScreenH - mIconDevice.getHeight()) / 2,
                mScreenW, mScreenH);
        canvas.drawRect(rect, mBitPaint);
    }

    private void drawBitmap(Canvas canvas) {
        canvas.drawBitmap(mIconPhone, PHONE_X, (mScreenH - mIconPhone.getHeight()) / 2, mBitPaint);
        canvas.drawBitmap(mIconDevice, mScreenW - mIconDevice.getWidth(),
                (mScreenH - mIconDevice.getHeight()) / 2, mBitPaint);
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(CANVAS_BACKGROUND);
    }

    long mStartTime = System.currentTimeMillis();

    private void resetToPlay() {
        mFrameDrawTime = 0;
        mCurrentCircleIndex = DEFAULT_CIRCLE_INDEX;
    }

    private void drawCircle(Canvas canvas, int time) {
        // In PLAYING, the index steps up on frames 0, 5, 10 and so on, so after a reset it is 0 on
        // frame 0 and reaches dot 1 on frame 5. It keeps rising past 23 until the counter wraps,
        // and those values match no dot.
        if (mProcessStatus == ProcessStatus.PLAYING) {
            if (time % UPDATE_PRE_FRAME == 0) {
                mCurrentCircleIndex++;
            }
        } else {
            mCurrentCircleIndex = DEFAULT_CIRCLE_INDEX;
        }
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).runIndex(mCurrentCircleIndex, canvas, mCirclePaint, time);
        }
    }

    private void drawFPS(Canvas canvas) {
        long tem = System.currentTimeMillis();
        long all = tem - mStartTime;
        String fpsString = "FPS:" + 1000 / (all == 0 ? 1 : all) + "; " + mProcessStatus;
        Rect r = new Rect();
        mTextPaint.getTextBounds(fpsString, 0, fpsString.length(),
                r);
        float x = mScreenW - r.width();
        float y = mScreenH - r.height();
        canvas.drawText(fpsString, x, y, mTextPaint);
        mStartTime = tem;
    }

    /**
     * One dot: its 1-based position, center, radius, whether it is one of the middle dots, and its
     * fade progress.
     */
    private static class CircleObject {
        private int mSelfIndex = -1;
        private Point mCenter = null;
        private int mCurrentState = -1;
        private boolean mStartPlay = false;
        private float mRadius = -1;
        private boolean mBlocked = false;

        public CircleObject(int selfIndex, Point p, float r, boolean blocked) {
            mSelfIndex = selfIndex;
            mCenter = p;
            mRadius = r;
            mBlocked = blocked;
        }

        /**
         * Called once per frame for every dot with the shared sweep index; the dot whose number
         * equals the index starts its fade at step 0. The paint is shared by all dots, so each
         * call sets color and alpha before drawing.
         */
        public void runIndex(int index, Canvas canvas, Paint paint, int time) {
            if (index == mSelfIndex) {
                mCurrentState = 0;
                mStartPlay = true;
            }
            if (index == DEFAULT_CIRCLE_INDEX) {
                mStartPlay = false;
                // With no active index, the middle dots take the background color and vanish
                // against the cleared canvas, while the outer dots keep the faint default color.
                paint.setColor(mBlocked ? CANVAS_BACKGROUND : DEFAULT_CIRCLE_COLOR);
            } else {
                paint.setColor(DEFAULT_CIRCLE_COLOR);
            }
            if (!mStartPlay) {
                paint.setAlpha(DEFAULT_CIRCLE_ALPHA);
                canvas.drawCircle(mCenter.x, mCenter.y, mRadius, paint);
            }
            if (mStartPlay) {
                paint.setColor(ACTIVE_CIRCLE_COLOR);
                // Trace from the start frame: alpha 255 on that frame, then 204, 153, 102 and 51
                // for five frames each. On the fifth frame at 51 the step count reaches 5 and the
                // highlight ends, 21 frames in all.
                if (time % UPDATE_PRE_FRAME == 0) {
                    paint.setAlpha(ACTIVE_CIRCLE_STATES[mCurrentState++]);
                } else {
                    paint.setAlpha(ACTIVE_CIRCLE_STATES[mCurrentState]);
                }
                canvas.drawCircle(mCenter.x, mCenter.y, mRadius, paint);
                if (mCurrentState == ACTIVE_CIRCLE_STATES.length) {
                    mStartPlay = false;
                }
            }
        }
    }

    private boolean isCollsionWithRect(int x, int y, int w, int h, int rx, int ry, int rw, int rh) {
        if (x < rx || x < rx + rw) {
            if (x > rx || x + w > rx) {
                if (y < ry || y < ry + rh) {
                    if (y > ry || y + h > ry) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
