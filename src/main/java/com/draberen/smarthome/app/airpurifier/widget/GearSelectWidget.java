/*
 * A vertical tick-mark selector for six fan gears, labelled from gear 6 down to gear 1 in marker
 * order, with the thumb starting at the bottom of its track.
 */
package com.draberen.smarthome.app.airpurifier.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.widget.TickMarkVerticalView;

public class GearSelectWidget extends TickMarkVerticalView {
    private boolean drawSpinner = true;

    /**
     * Field initializers run after the superclass constructor, so mResources is already set when
     * these strings are read.
     */
    private final String[] mLabels =
            {getString(R.string.gear_select_6), getString(R.string.gear_select_5), getString(R.string.gear_select_4), getString(R.string.gear_select_3), getString(R.string.gear_select_2), getString(R.string.gear_select_1)};


    public GearSelectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMarkerLabels(mLabels);
        invalidate();
    }

    public GearSelectWidget(Context context) {
        this(context, null, 0);
    }

    public GearSelectWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int getColor(int id) {
        return mResources.getColor(id);
    }

    private String getString(int id) {
        return mResources.getString(id);
    }

    @SuppressWarnings("deprecation")
    private Drawable getDrawable(int id) {
        return mResources.getDrawable(id);
    }

    public void setMarkerLabels(String[] labels) {
        // The marker count follows the array length, so the six labels here give six markers.
        mMarkerLabels = labels;
        mMarkerSize = mMarkerLabels.length;
    }

    @Override
    protected void initThumbCenterRange() {
        // The thumb centre can travel from half a thumb height below the top to half a thumb
        // height above the bottom, which keeps the whole thumb inside the view; it starts at the
        // bottom end.
        mThumbCenterYMin = mThumbDrawableHeight / 2;
        mThumbCenterYMax = mHeight - mThumbDrawableHeight / 2;
        mThumbCenterY = mThumbCenterYMax;
        mThumbCenterX = mContext.getResources().getDimensionPixelSize(
                R.dimen.main_gear_select_thumbCenterX);
        mLabelX = mContext.getResources().getDimensionPixelSize(
                R.dimen.main_gear_select_labelX);
    }
}
