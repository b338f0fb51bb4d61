/*
 * Shows the geofence distance choices as a single-choice check list, pairing each label from one
 * resource array with the number at the same index in a second array. Setup builds the items with
 * only the first one checked and records its distance. A tap updates the stored position and
 * distance, then tells the registered listener. setCheckedDistance works the other way, finding
 * the position whose value matches a given distance.
 */
package com.draberen.smarthome.app.airpurifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.lib.style.bean.ItemCheck;
import com.draberen.smarthome.lib.style.widget.SingleItemCheckList;

import java.util.ArrayList;
import java.util.List;

public class DistanceCheckList extends SingleItemCheckList {

    public interface OnCheckChangeListener {
        void onCheckChange(int distance, int position);
    }

    private List<ItemCheck> mItemChecks;
    private int mCheckedPosition;
    private int mCheckedDistance;
    private int[] mValues;
    private OnCheckChangeListener mCheckChangeListener;

    public DistanceCheckList(Context context) {
        this(context, null);
    }

    public DistanceCheckList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCheckList();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30 size bits of a MeasureSpec can hold,
        // so with AT_MOST the height the parent offers does not cap the list.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    private void initCheckList() {
        mValues = getResources().getIntArray(R.array.geofence_distances_value);
        String[] labels = getResources().getStringArray(R.array.geofence_distances);
        if (labels == null || labels.length < 1) {
            return;
        }

        mItemChecks = new ArrayList<ItemCheck>();
        boolean checked = true;
        for (String label : labels) {
            mItemChecks.add(new ItemCheck(label, checked));
            // Once checked is false it stays false, so only the first item starts checked: true
            // for the first label, then false for every later one.
            checked = !checked ? checked : false;
        }

        mCheckedPosition = 0;
        // Reads the value paired with the starting position 0, so the value array needs at least
        // one entry here.
        mCheckedDistance = mValues[mCheckedPosition];

        init(mItemChecks, new OnItemCheckListener() {
            @Override
            public void onItemCheck(ItemCheck itemCheck, int position) {
                mCheckedDistance = mValues[position];
                mCheckedPosition = position;
                if (mCheckChangeListener != null) {
                    mCheckChangeListener.onCheckChange(mCheckedDistance, mCheckedPosition);
                }
            }
        });
    }

    public int getCheckedDistance() {
        return mCheckedDistance;
    }

    public int getCheckedPosition() {
        return mCheckedPosition;
    }

    public void setCheckedDistance(int distance) {
        // Position 0 is the fallback when no value equals the distance, so an unmatched distance
        // selects the first entry.
        int position = 0;
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i] == distance) {
                position = i;
                break;
            }
        }
        setCheckedPosition(position);
        mCheckedDistance = mValues[position];
        mCheckedPosition = position;

    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        mCheckChangeListener = listener;
    }

}
