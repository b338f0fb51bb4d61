/*
 * A custom View that draws a decorative chart: an x-axis line with tick dots and day labels, plus
 * two fixed wavy curves that each end in a dot and a text tag. Its width comes from the label
 * count times a fixed marker spacing, and its height is a fixed label band plus a content band.
 * The constructor must compute the size defaults, copy them into the spec fields, build the
 * paints, and then fill the data sets and labels. onDraw paints the axis first and the curves
 * last, so the curves sit on top. Each curve routine briefly changes the shared paints and then
 * rebuilds them.
 */
package com.draberen.smarthome.app.airpurifier.widget.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class CubicChartView extends View {

    private Context mContext;
    private Resources mResources;

    /**
     * These are computed in the constructor from dp values because the conversion needs the
     * Context, so they cannot be static.
     */
    private final int DEFAULT_MARK_DISTANCE;
    private final int DEFAULT_LABEL_HEIGHT;
    private final int DEFAULT_CHART_CONTENT_HEIGHT;
    private final int DEFAULT_WIDTH;
    private final int DEFAULT_HEIGHT;

    /**
     * The constructor adds two entries, inside first and outside second, each with an empty point
     * list.
     */
    private final ArrayList<ChartDataSet> mChartDataSets = new ArrayList<>();
    private final List<String> mXAxisLabels = new ArrayList<>();

    private Paint mXAxisLinePaint, mXAxisPointPaint;
    private Paint mLineOutsidePaint, mLineInsidePaint;
    private Paint mXAxisLabelPaint;

    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;

    // Chart容器宽高
    private int mWidth;
    /**
     * Fixed at DEFAULT_HEIGHT by initSpec. mWidth, by contrast, is only assigned in onMeasure.
     */
    private int mHeight;

    // Chart几座标之间的距离
    private int mMarkerDistance;

    // Chart Content部分高度
    private int mChartContentHeight;

    // X Label Index部分
    private int mLabelHeight;

    private int mXAxisLineWidth;
    private int mXAxisLineColor;

    private int mXAxisPointRadius;
    private int mXAxisPointColor;

    private int mLineOutsideWidth;
    private int mLineOutsideColor;

    private int mLineInsideWidth;
    private int mLineInsideColor;

    private int mXAxisLabelTextColor;
    private int mXAxisLabelTextSize;

    private Paint.FontMetrics mXAxisLabelFontMetrics;

    public CubicChartView(Context context) {
        this(context, null);
    }

    public CubicChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CubicChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        mResources = context.getResources();

        DEFAULT_MARK_DISTANCE = UIUtil.dp2px(mContext, 65);
        DEFAULT_LABEL_HEIGHT = UIUtil.dp2px(mContext, 34);
        DEFAULT_CHART_CONTENT_HEIGHT = UIUtil.dp2px(mContext, 85);
        DEFAULT_WIDTH = UIUtil.dp2px(mContext, 360);
        DEFAULT_HEIGHT = DEFAULT_LABEL_HEIGHT + DEFAULT_CHART_CONTENT_HEIGHT;

        // initSpec copies the DEFAULT_* values, so it must run after they are assigned above.
        initSpec();

        initXAxisLinePaint();
        initXAxisPointPaint();
        initXAxisLabelPaint();

        initLines();

        initDataSet();

        // fixed x axis anchor names
        initXAxisLabels();

    }

    /**
     * Builds new stroke paints for both curves. It is also called after a curve's end dot is drawn
     * with FILL style, to bring the STROKE style back.
     */
    private void initLines() {
        mLineOutsideWidth = 4;
        mLineOutsideColor = mContext.getResources().getColor(R.color.chart_line_color_grey);
        mLineOutsidePaint = new Paint();
        mLineOutsidePaint.setAntiAlias(true);
        mLineOutsidePaint.setColor(mLineOutsideColor);
        mLineOutsidePaint.setStyle(Paint.Style.STROKE);
        mLineOutsidePaint.setStrokeWidth(mLineOutsideWidth);

        mLineInsideWidth = 4;
        mLineInsideColor = mContext.getResources().getColor(R.color.chart_line_color_green);
        mLineInsidePaint = new Paint();
        mLineInsidePaint.setAntiAlias(true);
        mLineInsidePaint.setColor(mLineInsideColor);
        mLineInsidePaint.setStyle(Paint.Style.STROKE);
        mLineInsidePaint.setStrokeWidth(mLineInsideWidth);
    }

    /**
     * Produces the 20 labels "1日" through "20日". Their count drives the view width, the number of
     * curve segments and the tick count.
     */
    private void initXAxisLabels() {
        for (int i = 1; i <= 20; i++) {
            mXAxisLabels.add(i + "日");
        }
    }

    private void initDataSet() {
        ChartDataSet insideDataSet = new ChartDataSet();
        insideDataSet.mChartPointList = new ArrayList<>();

        ChartDataSet outsideDataSet = new ChartDataSet();
        outsideDataSet.mChartPointList = new ArrayList<>();

        mChartDataSets.add(insideDataSet);
        mChartDataSets.add(outsideDataSet);
    }

    private void initSpec() {
        mPaddingLeft = 0;
        mPaddingRight = 0;
        mPaddingTop = 0;
        mPaddingBottom = 0;
        mHeight = DEFAULT_HEIGHT;

        mMarkerDistance = DEFAULT_MARK_DISTANCE;
        mChartContentHeight = DEFAULT_CHART_CONTENT_HEIGHT;
        mLabelHeight = DEFAULT_LABEL_HEIGHT;
    }

    /**
     * The stroke width of 2 is in raw pixels and is not converted from dp.
     */
    private void initXAxisLinePaint() {
        // line
        mXAxisLineWidth = 2;
        mXAxisLineColor = mResources.getColor(R.color.xAxis_line_color);
        mXAxisLinePaint = new Paint();
        mXAxisLinePaint.setAntiAlias(true);
        mXAxisLinePaint.setColor(mXAxisLineColor);
        mXAxisLinePaint.setStrokeWidth(mXAxisLineWidth);
    }

    private void initXAxisPointPaint() {
        // line point
        mXAxisPointRadius = UIUtil.dp2px(mContext, 1);
        mXAxisPointColor = mResources.getColor(R.color.xAxis_point_color);
        mXAxisPointPaint = new Paint();
        mXAxisPointPaint.setAntiAlias(true);
        mXAxisPointPaint.setColor(mXAxisPointColor);
        // stroke width set to the point radius
        mXAxisPointPaint.setStrokeWidth(mXAxisPointRadius);
    }

    private void initXAxisLabelPaint() {
        // label
        mXAxisLabelTextColor = mContext.getResources().getColor(R.color.xAxis_label_color);
        mXAxisLabelTextSize = UIUtil.sp2px(mContext, 10.0F);

        if (mXAxisLabelPaint == null) {
            mXAxisLabelPaint = new Paint();
        }
        // Resetting the reused paint also clears the color that the curve routines set for their
        // end tags.
        mXAxisLabelPaint.reset();
        mXAxisLabelPaint.setTextSize(mXAxisLabelTextSize);
        mXAxisLabelPaint.setStyle(Paint.Style.FILL);
        mXAxisLabelPaint.setAntiAlias(true);
        mXAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mXAxisLabelPaint.setColor(mXAxisLabelTextColor);
        mXAxisLabelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mXAxisLabelFontMetrics = mXAxisLabelPaint.getFontMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Width is spacing times label count, for example 65dp × 20 labels = 1300dp in pixels. The
        // parent's width mode and size are only logged.
        mWidth = mMarkerDistance * mXAxisLabels.size();

        LogUtil.d("mWidth:" + mWidth + "  widthSize:" + widthSize + "  widthMode:" + widthMode + "  mHeight:" + mHeight);
        // The parent's constraints are overridden. Height is always 34dp + 85dp = 119dp in pixels.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls paint over earlier ones, so the two curves are drawn over the axis and its
        // labels.
        super.onDraw(canvas);

        // 1. draw x axis line
        drawXAxisLine(canvas);

        // 2. draw x axis point
        drawXAxisPoint(canvas);

        // 3. draw x axis label
        drawXAxisLabel(canvas);

        // 4. draw inSide
        drawFakeLineInSide(canvas);

        // 5. draw outSide
        drawFakeLineOutSide(canvas);
    }

    /**
     * Draws one quadratic segment per gap between anchors, from x = i·d to (i+1)·d. Both ends sit
     * on a baseline at one third of the content height, and the control point alternates between
     * below and above it. With 20 labels, segments i = 0..18 are drawn, and index 19 only places
     * the end dot and tag at x = 19·d.
     */
    private void drawFakeLineInSide(Canvas canvas) {
        // draw fake line, ending with a dot and a label at the last anchor
        for (int i = 0; i < mXAxisLabels.size(); i++) {

            int startPointX;
            int controlPointX;
            int endPointX;

            int startPointY;
            int controlPointY;
            int endPointY;

            // The last index marks where the line ends. A 3dp filled dot goes on the baseline, and
            // the tag text is centered 1.5 text sizes to the right. The tag is lowered by a third
            // of the text size so that it sits roughly level with the dot.
            if (i == mXAxisLabels.size() - 1) {
                mLineInsidePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(i * mMarkerDistance, mChartContentHeight / 3,
                        UIUtil.dp2px(mContext, 3), mLineInsidePaint);

                // Without this rebuild, the paint would stay in FILL style, and the next onDraw
                // would fill the closed areas under the curves instead of stroking them.
                initLines();


                mXAxisLabelPaint.setColor(mLineInsideColor);
                canvas.drawText("室外", i * mMarkerDistance + 1.5f * mXAxisLabelTextSize,
                        mChartContentHeight / 3 + mXAxisLabelTextSize / 3, mXAxisLabelPaint);

                // This restores the label color so the next onDraw draws the axis labels in their
                // own color.
                initXAxisLabelPaint();

                break;
            }

            // Canvas y grows downward, so on even segments the control point at 1/2 of the height
            // pulls the curve below the 1/3 baseline. On odd segments, 1/6 pulls it above. For an
            // 85dp content height, the baseline is about 28dp and the controls are about 42dp and
            // 14dp.
            if (i % 2 == 0) {
                startPointX = i * mMarkerDistance;
                controlPointX = i * mMarkerDistance + mMarkerDistance / 2;
                endPointX = i * mMarkerDistance + mMarkerDistance;

                startPointY = mChartContentHeight / 3;
                controlPointY = mChartContentHeight / 2;
                endPointY = mChartContentHeight / 3;

            } else {
                startPointX = i * mMarkerDistance;
                controlPointX = i * mMarkerDistance + mMarkerDistance / 2;
                endPointX = i * mMarkerDistance + mMarkerDistance;

                startPointY = mChartContentHeight / 3;
                controlPointY = mChartContentHeight / 6;
                endPointY = mChartContentHeight / 3;
            }

            // The inside curve is not shifted. The outside curve reuses the same shape with a
            // downward offset.
            int offset = 0;

            Path insidePath = new Path();
            insidePath.moveTo(startPointX, startPointY - offset);
            insidePath.quadTo(controlPointX, controlPointY - offset, endPointX,
                    endPointY - offset);

            canvas.drawPath(insidePath, mLineInsidePaint);
        }
    }

    /**
     * Mirrors the inside routine, with the same segments and end-dot logic, but every y value is
     * shifted down by half the marker spacing.
     */
    private void drawFakeLineOutSide(Canvas canvas) {
        // draw fake line, ending with a dot and a label at the last anchor
        for (int i = 0; i < mXAxisLabels.size(); i++) {

            if (i == mXAxisLabels.size() - 1) {
                mLineOutsidePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(i * mMarkerDistance, mChartContentHeight / 3 + mMarkerDistance / 2,
                        UIUtil.dp2px(mContext, 3), mLineOutsidePaint);

                initLines();
                mXAxisLabelPaint.setColor(mLineOutsideColor);
                canvas.drawText("室内", i * mMarkerDistance + 1.5f * mXAxisLabelTextSize,
                        mChartContentHeight / 3 + mXAxisLabelTextSize / 3 + mMarkerDistance / 2, mXAxisLabelPaint);

                initXAxisLabelPaint();

                break;
            }

            int startPointX;
            int controlPointX;
            int endPointX;

            int startPointY;
            int controlPointY;
            int endPointY;

            if (i % 2 == 0) {
                startPointX = i * mMarkerDistance;
                controlPointX = i * mMarkerDistance + mMarkerDistance / 2;
                endPointX = i * mMarkerDistance + mMarkerDistance;

                startPointY = mChartContentHeight / 3;
                controlPointY = mChartContentHeight / 2;
                endPointY = mChartContentHeight / 3;

            } else {
                startPointX = i * mMarkerDistance;
                controlPointX = i * mMarkerDistance + mMarkerDistance / 2;
                endPointX = i * mMarkerDistance + mMarkerDistance;

                startPointY = mChartContentHeight / 3;
                controlPointY = mChartContentHeight / 6;
                endPointY = mChartContentHeight / 3;
            }

            // The vertical shift is taken from the horizontal spacing: 65dp / 2 is about 32dp,
            // integer-divided in pixels. That places this baseline near 60dp, still above the axis
            // at 85dp.
            int offset = mMarkerDistance / 2;

            Path outsidePath = new Path();
            outsidePath.moveTo(startPointX, startPointY + offset);
            outsidePath.quadTo(controlPointX, controlPointY + offset, endPointX,
                    endPointY + offset);

            canvas.drawPath(outsidePath, mLineOutsidePaint);
        }

    }


    /**
     * The axis runs along the bottom of the content band, across the full measured width.
     */
    private void drawXAxisLine(Canvas canvas) {
        canvas.drawLine(0, mChartContentHeight, mWidth, mChartContentHeight, mXAxisLinePaint);
    }

    private void drawXAxisPoint(Canvas canvas) {
        // Index 0 is skipped, so 19 dots are drawn at x = d through 19·d, and none at the left
        // edge.
        for (int i = 1; i < mXAxisLabels.size(); i++) {
            canvas.drawCircle(i * mMarkerDistance, mChartContentHeight, mXAxisPointRadius, mXAxisPointPaint);
        }
    }

    private void drawXAxisLabel(Canvas canvas) {
        // The text baseline sits one text size plus 10dp below the axis, inside the 34dp label
        // band.
        int yLablePos = mChartContentHeight + mXAxisLabelTextSize + UIUtil.dp2px(mContext, 10);
        // Starting at 1 means "1日" is never drawn. The first visible label is "2日" at x = d,
        // centered under its tick because the paint aligns text to the center.
        for (int i = 1; i < mXAxisLabels.size(); i++) {
            canvas.drawText(mXAxisLabels.get(i), i * mMarkerDistance, yLablePos, mXAxisLabelPaint);
        }
    }
}
