/*
 * Holds one forecast entry, a time label and an index value, and derives from the value a degree
 * label, a text color resource and a background drawable resource. init runs once from the
 * constructor, so the getters only return precomputed fields. The isLong flag picks between the
 * big and small drawable variants of the same band, while the color does not depend on it.
 */
package com.draberen.smarthome.app.airpurifier.weather;

import com.draberen.smarthome.app.airpurifier.R;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherInfoHelper;

public class ForecastItem {
    private int mValue;
    private String mDegree;
    private int mBackGroundResId;
    private String mTime;
    private boolean isLongDegree;
    private int mTextColor;

    ForecastItem(String time, int value, boolean isLong) {
        mTime = time;
        mValue = value;
        isLongDegree = isLong;
        init();
    }

    public int getValue() {
        return mValue;
    }

    public String getDegree() {
        return mDegree;
    }

    public int getBackGroundResId() {
        return mBackGroundResId;
    }

    public String getTime() {
        return mTime;
    }

    public int getTextColor() {
        LogUtil.d("textColor : " + mTextColor);
        return mTextColor;
    }

    /**
     * Bands include their upper bound: 0–50, 51–100, 101–150, 151–200, 201–300, then above 300.
     * For example, 120 passes the 50 and 100 checks and lands in the mild band, getting
     * weather_big_mild when isLong is true and weather_small_mild otherwise.
     */
    private void init() {
        if (mValue < 0) {
            // A negative value aborts construction, so callers must pass values of zero or more.
            throw new IllegalArgumentException();
        } else if (mValue <= 50) {
            mBackGroundResId = isLongDegree ? R.drawable.weather_big_excellent : R.drawable.weather_small_excellent;
            mTextColor = R.color.weather_excellent_textColor;
        } else if (mValue <= 100) {
            mBackGroundResId = isLongDegree ? R.drawable.weather_big_well : R.drawable.weather_small_well;
            mTextColor = R.color.weather_well_textColor;
        } else if (mValue <= 150) {
            mBackGroundResId = isLongDegree ? R.drawable.weather_big_mild : R.drawable.weather_small_mild;
            mTextColor = R.color.weather_mild_textColor;
        } else if (mValue <= 200) {
            mBackGroundResId = isLongDegree ? R.drawable.weather_big_medium : R.drawable.weather_small_medium;
            mTextColor = R.color.weather_medium_textColor;
        } else if (mValue <= 300) {
            mBackGroundResId = isLongDegree ? R.drawable.weather_big_severe : R.drawable.weather_small_severe;
            mTextColor = R.color.weather_severe_textColor;
        } else {
            mBackGroundResId = isLongDegree ? R.drawable.weather_big_severity : R.drawable.weather_small_severity;
            mTextColor = R.color.weather_severity_textColor;
        }

        // Runs after the band checks, so a negative value throws before it reaches the helper.
        mDegree = WeatherInfoHelper.getHelper().getAQIDegree(mValue, true);
    }
}
