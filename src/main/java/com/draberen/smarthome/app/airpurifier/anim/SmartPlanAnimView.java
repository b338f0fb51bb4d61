/*
 * Draws a looping animation in which a person icon walks toward a home icon and back, over a
 * stretched map background. Each onDraw, while isRunning is true, clears the canvas and paints the
 * background. It then lets the home and person objects draw themselves for the current frame
 * number, advances that number and requests the next draw. Both objects are built once in
 * initDrawParameter from drawable resources and fixed dp coordinates, and the person's path is
 * precomputed there.
 */
package com.draberen.smarthome.app.airpurifier.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.app.airpurifier.anim.object.SPAnimHomeObject;
import com.draberen.smarthome.app.airpurifier.anim.object.SPAnimPeopleObject;
import com.draberen.smarthome.lib.style.animator.callback.OnLayoutCallback;
import com.draberen.smarthome.lib.style.widget.BaseAnimView;

public class SmartPlanAnimView extends BaseAnimView {
    private final static float HOME_POSITION_X_DP = 126f;
    private final static float HOME_POSITION_Y_DP = 99.3f;
    private final static float PEOPLE_POSITION_X_DP = 276.7f;
    private final static float PEOPLE_POSITION_Y_DP = 76.7f;
    private final static float HOME_RADIUS_DP = 62.2f;
    private final static Point TARGET_1_DP = new Point(169, 115);
    private final static Point TARGET_2_DP = new Point(126, 112);

    // 包含三个场景之后的停留帧
    private final static int TOTAL_FRAMES_COUNT = 550;
    private OnLayoutCallback mOnLayoutCallback = null;
    /**
     * Setting this to false stops both the drawing and the invalidate call that schedules the next
     * frame.
     */
    public boolean isRunning = true;

    private SPAnimHomeObject mHome = null;
    private SPAnimPeopleObject mPeople = null;
    private Bitmap mBitmapHome = null;
    private Bitmap mBitmapPeople = null;
    private Bitmap mBitmapBG = null;
    private int mCurrentFrameIndex = 1;  // 当前绘制的帧序号，从1开始


    private Rect mBgBitmapRect = null;  // 底图原有图片大小
    private Rect mBgRect = null;  // 底图在手机上要展示出来的大小(逻辑)
    private Paint mBitmapPaint;


    public SmartPlanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallbackListener(OnLayoutCallback onLayoutCallback) {
        this.mOnLayoutCallback = onLayoutCallback;
    }

    @Override
    protected void initDrawParameter() {
        super.initDrawParameter();

        // The whole background bitmap is drawn into this mScreenW by mScreenH rectangle, so it is
        // stretched to fit whatever its own aspect ratio.
        mBgRect = new Rect(0, 0, mScreenW, mScreenH);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(Color.GREEN);  // default color
        mBitmapPaint.setStrokeWidth(1);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setStyle(Paint.Style.STROKE);

        mBitmapHome = ((BitmapDrawable) getResources().getDrawable(R.drawable.anim_home)).getBitmap();
        mBitmapPeople = ((BitmapDrawable) getResources().getDrawable(R.drawable.anim_people)).getBitmap();
        mBitmapBG = ((BitmapDrawable) getResources().getDrawable(R.drawable.location_map)).getBitmap();
        mBgBitmapRect = new Rect(0, 0, mBitmapBG.getWidth(), mBitmapBG.getHeight());
        mHome = new SPAnimHomeObject(HOME_POSITION_X_DP, HOME_POSITION_Y_DP, mDensity, mBitmapHome);
        mHome.setRadius(HOME_RADIUS_DP);

        mPeople = new SPAnimPeopleObject(PEOPLE_POSITION_X_DP, PEOPLE_POSITION_Y_DP, mDensity, mBitmapPeople);
        // These scene lengths must match SPAnimConstants, because the person builds one path point
        // per Scene1 frame and replays the points by frame number.
        mPeople
                .setPathPoint(TARGET_1_DP, TARGET_2_DP)
                .setScene(SPAnimConstants.SCENE_SECOND_1, SPAnimConstants.SCENE_SECOND_2, SPAnimConstants.SCENE_SECOND_3)
                .buildPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRunning) {
            clearCanvas(canvas);
            drawBackground(canvas);
            drawObject(canvas);
            // Requesting a redraw from inside onDraw keeps the animation advancing frame after
            // frame without a separate timer.
            invalidate();
        }
    }

    private void drawObject(Canvas canvas) {
        // The home is updated first, so its collision test sees the person's position from the
        // previous frame. Drawing the home first also leaves the person on top.
        mHome.invalidate(canvas, mCurrentFrameIndex, mPeople);
        mPeople.invalidate(canvas, mCurrentFrameIndex);

        mCurrentFrameIndex++;
        if (mCurrentFrameIndex > TOTAL_FRAMES_COUNT) {
            mCurrentFrameIndex = 1;
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawBitmap(mBitmapBG, mBgBitmapRect, mBgRect, mBitmapPaint);
    }
}
