/*
 * Draws the home icon with a translucent circle around it, and enlarges the icon while the walking
 * person overlaps that circle. Each frame, invalidate takes the scene from the frame number and
 * tests collision against the person's centre and radius. It then colours the circle green or
 * faint black and picks the icon rectangle for the scene. The frame of the first collision is
 * stored once and fixes the scale step, so the icon grows to MAX_ICON_SCALE by the end of Scene1,
 * holds that size through Scene2 and shrinks back during Scene3.
 */
package com.draberen.smarthome.app.airpurifier.anim.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.draberen.smarthome.app.airpurifier.anim.SPAnimConstants;

public class SPAnimHomeObject extends SPAnimBaseObject {

    private static final float MAX_ICON_SCALE = 1.3f;
    private static final int DEFAULT_STROKE_WIDTH = 1;
    private static final float COLLISION_ALPHA_RATE = 0.2f;
    private static final float NOT_COLLISION_ALPHA_RATE = 0.1f;
    private static final int COLLISION_COLOR = Color.parseColor("#49CC29");
    private static final int NOT_COLLISION_COLOR = Color.parseColor("#000000");

    private static final float OFFSET_Y_DP = 12.3f;
    /**
     * 0.2 × 255 gives alpha 51, and 0.1 × 255 gives 25 after truncation.
     */
    private static final int COLLISION_ALPHA = (int) (COLLISION_ALPHA_RATE * 255);
    private static final int NOT_COLLISION_ALPHA = (int) (NOT_COLLISION_ALPHA_RATE * 255);

    private Rect mIconRect;
    private Paint mBitmapPaint;
    private Paint mCirclePaint;
    private float mOffsetY; // 图片底部相对坐标点的Y轴偏移;
    private float mRadius = 1f; // 光圈半径;
    /**
     * Holds the first frame with a collision. It is set once and never reset, so every later loop
     * reuses the value from the first loop.
     */
    private int mCollisionIntoIndex = -1;
    private int mCollisionOutIndex = -1;
    /**
     * Holds the scale added per frame after the first collision, and stays negative until that
     * collision computes it.
     */
    private float mScaleStep = -1;
    private int EXCESSIVE_FRAME_COUNT = 11; // 期望数据，并没有实际使用

    public SPAnimHomeObject(float x, float y, float density, Bitmap mSelfIcon) {
        super(x, y, density, mSelfIcon);
        init();
    }

    private void init() {
        mOffsetY = OFFSET_Y_DP * this.mDensity;
        mIconRect = new Rect(0, 0, mSelfIcon.getWidth(), mSelfIcon.getHeight());

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(Color.BLUE);  // default color
        mBitmapPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setStyle(Paint.Style.STROKE);

        // setup circle style
        mCirclePaint = new Paint();
        mCirclePaint.setColor(COLLISION_COLOR);
        mCirclePaint.setAlpha(COLLISION_ALPHA);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        mCirclePaint.setAntiAlias(true);
    }

    public void invalidate(Canvas canvas, int frameIndex, SPAnimPeopleObject people) {
        mScene = SPAnimConstants.getScene(frameIndex);
        Point pointCenterHome = getCenterPoint();
        boolean collide = hasCollision(people);

        if (collide) {
            if (mCollisionIntoIndex < 0) mCollisionIntoIndex = frameIndex;
            if (mScaleStep < 0)
                mScaleStep = (MAX_ICON_SCALE - 1) / (SPAnimConstants.getScene1FrameCount() - mCollisionIntoIndex);
            // setColor replaces the alpha as well, so setAlpha has to follow it on every switch.
            mCirclePaint.setColor(COLLISION_COLOR);
            mCirclePaint.setAlpha(COLLISION_ALPHA);
        } else {
            if (frameIndex >= SPAnimConstants.getScene1FrameCount() + SPAnimConstants.getScene2FrameCount() && mCollisionOutIndex < 0) {
                mCollisionOutIndex = frameIndex;
            }
            mCirclePaint.setColor(NOT_COLLISION_COLOR);
            mCirclePaint.setAlpha(NOT_COLLISION_ALPHA);
        }

        // The circle is drawn before the icon so the icon covers it.
        canvas.drawCircle(pointCenterHome.x, pointCenterHome.y, mRadius, mCirclePaint);

        Rect homeRect = null;
        switch (mScene) {
            case Scene1:
                if (collide) {
                    float scale = 1f + (frameIndex - mCollisionIntoIndex) * mScaleStep;
                    homeRect = getIconScaleRect(scale);
                } else {
                    homeRect = getIconRect();
                }

                break;
            case Scene2:
                homeRect = getIconScaleRect(MAX_ICON_SCALE);
                break;
            case Scene3:
                // The icon is only scaled while the person still overlaps; once the person leaves
                // the circle, the plain rectangle is used.
                if (collide) {
                    // currentFrame is 0 at frame 276, the first Scene3 frame, and closeFrame
                    // counts the remaining growth frames down. With a first collision at frame
                    // 120, the scale falls from 1.3 at frame 276 to 1.0 at frame 376 and is
                    // clamped there.
                    int currentFrame = frameIndex - SPAnimConstants.getScene1FrameCount() - SPAnimConstants.getScene2FrameCount() - 1;
                    int closeFrame = SPAnimConstants.getScene3FrameCount() - mCollisionIntoIndex;
                    closeFrame -= currentFrame;
                    if (closeFrame < 0) closeFrame = 0;
                    float scale = 1f + (closeFrame) * mScaleStep;

                    homeRect = getIconScaleRect(scale);
                } else {
                    homeRect = getIconRect();
                }
                break;
            case Stay:
                homeRect = getIconRect();
                break;
        }


        canvas.drawBitmap(mSelfIcon, mIconRect, homeRect, mBitmapPaint);
    }

    public boolean hasCollision(SPAnimPeopleObject peopleObject) {
        // 采用 距离相比较方式来判断是否碰撞
        Point targetCenter = peopleObject.getCenterPoint();
        // A collision holds when the centres are no farther apart than the two radii combined:
        // 62.2 dp plus 18 dp, so 80.2 dp times the density.
        float distance = getDistance(getCenterPoint(), targetCenter);
        float collideDistance = peopleObject.getRadius() + mRadius;
        return distance <= collideDistance;
    }

    /**
     * 计算两点间的距离
     */
    private float getDistance(Point starPoint, Point endPoint) {
        return (float) Math.sqrt(Math.pow((starPoint.x - endPoint.x), 2)
                + Math.pow((starPoint.y - endPoint.y), 2));
    }

    /**
     * Debug aid that outlines the collision circle and icon bounds and marks the anchor and centre
     * with crosses, all drawn with the blue stroke paint.
     */
    public void drawReferenceLine(Canvas canvas) {
        drawCollide(canvas, super.mPosition);
        canvas.drawRect(getIconRect(), mBitmapPaint);
        drawTargetPoint(canvas, super.mPosition);
        drawTargetPoint(canvas, getCenterPoint());
    }

    private void drawCollide(Canvas canvas, Point point) {
        // draw collide circle
        Point targetCenter = getCenterPoint();
        canvas.drawCircle(targetCenter.x, targetCenter.y, mRadius, mBitmapPaint);
    }

    private Point getCenterPoint() {
        // The centre sits half the icon height above the icon's bottom edge at mPosition.y +
        // mOffsetY, so it is the middle of getIconRect.
        return new Point(mPosition.x, (int) (mPosition.y - mSelfIcon.getHeight() / 2f + mOffsetY));
    }

    /**
     * Draws a cross 40 px wide and 40 px high, centred on the point.
     */
    public void drawTargetPoint(Canvas canvas, Point targetPoint) {
        // draw target point
        canvas.drawLine(targetPoint.x - 20, targetPoint.y, targetPoint.x + 20, targetPoint.y, mBitmapPaint);
        canvas.drawLine(targetPoint.x, targetPoint.y - 20, targetPoint.x, targetPoint.y + 20, mBitmapPaint);
    }

    public void setRadius(float radius) {
        // Takes dp and stores pixels, so it relies on mDensity already being set by the
        // constructor; until this is called the radius is 1 px.
        this.mRadius = radius * mDensity;
    }

    private Rect getIconRect() {
        Rect rect = new Rect();
        // The icon is centred horizontally on the anchor, with its bottom edge mOffsetY below it.
        // Bitmap pixel sizes are used without density scaling.
        rect.set(
                (int) (mPosition.x - mSelfIcon.getWidth() / 2f),
                (int) (mPosition.y + mOffsetY - mSelfIcon.getHeight()),
                (int) (mPosition.x + mSelfIcon.getWidth() / 2f),
                (int) (mPosition.y + mOffsetY)
        );
        return rect;
    }

    private Rect getIconScaleRect(float scale) {
        // Scales around the same centre as getIconRect, so a scale of 1 gives about the same
        // rectangle and growth spreads evenly in every direction.
        Point centerPoint = getCenterPoint();
        float halfWidth = mSelfIcon.getWidth() * scale / 2f;
        float halfHeight = mSelfIcon.getHeight() * scale / 2f;
        Rect rect = new Rect();
        rect.set(
                (int) (centerPoint.x - halfWidth),
                (int) (centerPoint.y - halfHeight),
                (int) (centerPoint.x + halfWidth),
                (int) (centerPoint.y + halfHeight)
        );
        return rect;
    }
}
