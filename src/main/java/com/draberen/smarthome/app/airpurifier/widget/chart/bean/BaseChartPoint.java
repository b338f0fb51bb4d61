/*
 * Holds one chart point's y value together with an optional icon and an arbitrary payload object,
 * all changeable through setters, while subclasses add the x coordinate. Each constructor calls
 * the y-only one first and then fills only the fields it was given, so the rest stay at 0 or null.
 */
package com.draberen.smarthome.app.airpurifier.widget.chart.bean;

import android.graphics.drawable.Drawable;

public abstract class BaseChartPoint {
    private float y = 0;

    private Object mData = null;

    private Drawable mIcon = null;

    public BaseChartPoint() {
    }

    public BaseChartPoint(float y) {
        this.y = y;
    }

    public BaseChartPoint(float y, Object data) {
        this(y);
        this.mData = data;
    }

    public BaseChartPoint(float y, Drawable icon) {
        this(y);
        this.mIcon = icon;
    }

    public BaseChartPoint(float y, Drawable icon, Object data) {
        this(y);
        this.mIcon = icon;
        this.mData = data;
    }

    public float getY() {
        return y;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
    }
}
