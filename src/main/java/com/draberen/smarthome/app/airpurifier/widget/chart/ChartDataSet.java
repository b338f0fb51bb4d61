package com.draberen.smarthome.app.airpurifier.widget.chart;

import com.draberen.smarthome.app.airpurifier.widget.chart.bean.ChartPoint;

import java.util.List;

/**
 * Points and style of one chart line. CubicChartView creates the point lists empty.
 */
public class ChartDataSet {

    List<ChartPoint> mChartPointList;

    // Chart line color
    int mColor;

    // Radius of point
    int mPointRadius;

}
