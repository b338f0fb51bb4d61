/*
 * Moves the person icon along a precomputed path, outward in Scene1 and back in Scene3, and
 * exposes its centre and radius for the home's collision test. Callers must call setPathPoint,
 * setScene and buildPath in that order after construction. buildPath reads the targets and the
 * Scene1 length, and invalidate indexes the list that buildPath fills. Each invalidate sets
 * mCurrentPoint from the frame number and draws the icon around that point.
 */
package com.draberen.smarthome.app.airpurifier.anim.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.draberen.smarthome.app.airpurifier.anim.SPAnimConstants;

import java.util.ArrayList;
import java.util.List;

public class SPAnimPeopleObject extends SPAnimBaseObject {

    private static final float OFFSET_Y_DP = 12f;
    private static final float TARGET_RADIUS_DP = 18f;

    private Rect mIconRect;
    private Paint mBitmapPaint;
    private float mOffsetYEdge; // 图片底部相对当前坐标的Y轴偏移;
    private float mRadius; // 碰撞判定半径;
    private Point mCurrentPoint; // 当前坐标

    private int mSceneTime1;
    private int mSceneTime2;
    private int mSceneTime3;

    private Point mTargetPoint1 = new Point();  // 第一个目标点，已按density换算成像素
    private Point mTargetPoint2 = new Point();  // 第二个目标点，已按density换算成像素

    /**
     * Holds one point per Scene1 frame, with index 0 at the start position. Scene1 plays the list
     * forward and Scene3 plays it backward.
     */
    private List<PointFloat> patchList = new ArrayList<>();

    public SPAnimPeopleObject(float x, float y, float density, Bitmap mSelfIcon) {
        super(x, y, density, mSelfIcon);
        init();
    }

    private void init() {
        mOffsetYEdge = OFFSET_Y_DP * this.mDensity;
        mRadius = TARGET_RADIUS_DP * this.mDensity;
        mIconRect = new Rect(0, 0, mSelfIcon.getWidth(), mSelfIcon.getHeight());
        mCurrentPoint = new Point(mPosition.x, mPosition.y);

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(Color.RED);  // default color
        mBitmapPaint.setStrokeWidth(1);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Converts the dp targets to pixels. The first target is the bend in the path and the second
     * is its end.
     */
    public SPAnimPeopleObject setPathPoint(Point target1, Point target2) {
        this.mTargetPoint1.set((int) (target1.x * mDensity), (int) (target1.y * mDensity));
        this.mTargetPoint2.set((int) (target2.x * mDensity), (int) (target2.y * mDensity));
        return this;
    }

    public SPAnimPeopleObject setScene(int sceneSecond1, int sceneSecond2, int sceneSecond3) {
        this.mSceneTime1 = sceneSecond1;
        this.mSceneTime2 = sceneSecond2;
        this.mSceneTime3 = sceneSecond3;
        return this;
    }

    public void buildPath() {
        patchList.clear();  // 清空所有path
        // The 55 here mirrors FRAMES_PRE_SECOND, and the path only spans Scene1 while the two
        // match. X moves in equal steps from the start toward the second target, e.g. (126 - 276)
        // / 220 ≈ -0.68 px per frame at density 1.
        float stepX = (mTargetPoint2.x - super.mPosition.x) / (mSceneTime1 * 55f);  // 场景1每帧在X方向上的步长
        float maxFrame = mSceneTime1 * 55;

        float baseAbsX = Float.MAX_VALUE;
        float diff = 0;
        int cutPoint = 1;
        // 找到X方向上最接近第一个目标点的帧，作为路径的拐点
        for (int i = 1; i <= maxFrame; i++) {
            float nextX = super.mPosition.x + i * stepX;
            diff = Math.abs(Math.abs(mTargetPoint1.x) - Math.abs(nextX));

            if (diff < baseAbsX) {
                baseAbsX = diff;
            } else {
                cutPoint = i - 1;
                break;  //跳过
            }
        }

        // Y then moves linearly to each target in turn: (115 - 76) / 157 ≈ 0.25 px per frame up to
        // cutPoint, then (112 - 115) / (220 - 157) ≈ -0.05 px per frame to the end.
        float stepY1 = (float) (this.mTargetPoint1.y - super.mPosition.y) / cutPoint;
        float stepY2 = (float) (this.mTargetPoint2.y - this.mTargetPoint1.y) / (maxFrame - cutPoint);

        // Fills exactly maxFrame points (220 by default), with index i at i frames of travel, so
        // the last point lies one step short of the second target.
        for (int i = 0; i < maxFrame; i++) {
            float floatX = super.mPosition.x + stepX * i;
            PointFloat nextPoint;
            if (i <= cutPoint) {
                float floatY = super.mPosition.y + i * stepY1;
                nextPoint = new PointFloat(floatX, floatY);
            } else {
                float floatY = mTargetPoint1.y + (i - cutPoint) * stepY2;
                nextPoint = new PointFloat(floatX, floatY);
            }
            patchList.add(nextPoint);
        }
    }

    public void invalidate(Canvas canvas, int frameIndex) {
        mScene = SPAnimConstants.getScene(frameIndex);

        switch (mScene) {
            case Scene1:
                // Frames 1 to 220 map to indices 0 to 219.
                PointFloat point1 = patchList.get(frameIndex - 1);
                mCurrentPoint.set((int) point1.x, (int) point1.y);
                break;
            case Scene2:
                mCurrentPoint.set(mTargetPoint2.x, mTargetPoint2.y);
                break;
            case Scene3:
                // gap runs from 1 at frame 276 to 220 at frame 495, so the index falls from the
                // last point back to index 0 and retraces the path.
                int gap = (frameIndex - (mSceneTime1 + mSceneTime2) * 55);
                PointFloat point2 = patchList.get(patchList.size() - gap);
                mCurrentPoint.set((int) point2.x, (int) point2.y);
                break;
            case Stay:
                mCurrentPoint.set(super.mPosition.x, super.mPosition.y);
                break;
        }
        canvas.drawBitmap(mSelfIcon, mIconRect, getIconRect(), mBitmapPaint);
    }

    /**
     * Debug aid that outlines the collision circle and icon bounds and draws red crosses at the
     * start and at both targets.
     */
    public void drawReferenceLine(Canvas canvas) {
        drawCollide(canvas);
        canvas.drawRect(getIconRect(), mBitmapPaint);
        drawTargetPoint(canvas, super.mPosition);
        drawTargetPoint(canvas, mTargetPoint1);
        drawTargetPoint(canvas, mTargetPoint2);
    }

    private void drawCollide(Canvas canvas) {
        // draw collide circle
        Point targetCenter = getCenterPoint();
        canvas.drawCircle(targetCenter.x, targetCenter.y, mRadius, mBitmapPaint);
    }

    public void drawTargetPoint(Canvas canvas, Point targetPoint) {
        // draw target point
        canvas.drawLine(targetPoint.x - 20, targetPoint.y, targetPoint.x + 20, targetPoint.y, mBitmapPaint);
        canvas.drawLine(targetPoint.x, targetPoint.y - 20, targetPoint.x, targetPoint.y + 20, mBitmapPaint);
    }

    /**
     * Centres the icon horizontally on mCurrentPoint with its bottom edge mOffsetYEdge below it;
     * getCenterPoint is the middle of this rectangle.
     */
    private Rect getIconRect() {
        Rect rect = new Rect();
        rect.set(
                (int) (mCurrentPoint.x - mSelfIcon.getWidth() / 2f),
                (int) (mCurrentPoint.y + mOffsetYEdge - mSelfIcon.getHeight()),
                (int) (mCurrentPoint.x + mSelfIcon.getWidth() / 2f),
                (int) (mCurrentPoint.y + mOffsetYEdge)
        );
        return rect;
    }

    public Point getCenterPoint() {
        return new Point(mCurrentPoint.x, (int) (mCurrentPoint.y - mSelfIcon.getHeight() / 2f + mOffsetYEdge));
    }

    public float getRadius() {
        return mRadius;
    }

    private static class PointFloat {
        public float x;
        public float y;

        public PointFloat(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
