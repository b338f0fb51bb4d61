/*
 * Turns one PM2.5 reading into what a row shows: the number, a level word, a text colour and a
 * badge background. covertLevel maps the reading to a level, and that level drives covertColor,
 * covertBackground and getLevelDescribe. The owner fills the public text views before calling
 * setPM25Value.
 */
package com.draberen.smarthome.app.main.device.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import com.draberen.smarthome.app.main.R;

public class AirPurifierHolderObject {
    /**
     * Given to any negative reading; none of the switches has a case for it, so each falls back to
     * its default.
     */
    private static final int LEVEL_ERROR               = -1;

    private static final int LEVEL_GOOD                = 0;
    /** 良*/
    private static final int LEVEL_MODERATE            = 1;
    /** 轻度污染*/
    private static final int LEVEL_LIGHTLY_POLLUTED    = 2;
    /** 中度污染*/
    private static final int LEVEL_MODERATELY_POLLUTED = 3;
    /** 重度污染*/
    private static final int LEVEL_HEAVILY_POLLUTED    = 4;
    /** 严重污染*/
    private static final int LEVEL_SEVERELY_POLLUTED   = 5;
    private static final int LEVEL_DEFAULT             = -1;

    /** 固定值，表示获取数据失败*/
    public static final int FAILURE_VALUE = -1;

    private Context mContext = null;

    /**
     * Assigned directly by the owning holder; only mPM25Value and mPM25Info are read here, and
     * both must be set before setPM25Value.
     */
    public TextView mTitle = null;
    public TextView mPM_Name = null;
    public TextView mPM25Value = null;
    public TextView mPM25Info = null;

    public AirPurifierHolderObject(Context context) {
        mContext = context;
    }

    /**
     * For 80, covertLevel gives LEVEL_LIGHTLY_POLLUTED: both views take the mild colour, the value
     * shows "80" and the info shows the lightly-polluted string on the small mild badge.
     * FAILURE_VALUE gives LEVEL_ERROR: the default colour, the level_default string as the value,
     * an empty info text and no background.
     */
    public void setPM25Value(int data) {
        int level =covertLevel(data);
        int textColor = covertColor(level);
        mPM25Value.setTextColor(textColor);
        mPM25Info.setTextColor(textColor);
        mPM25Value.setText(data == FAILURE_VALUE? mContext.getString(R.string.level_default) : String.valueOf(data));
        mPM25Info.setText(getLevelDescribe(level));
        // Only -1 counts as failure; another negative reading such as -5 prints "-5" with an empty
        // level word and the quality_level_5 background from covertBackground's default.
        if (data == FAILURE_VALUE) {
            mPM25Info.setBackground(null);
        } else {
            mPM25Info.setBackgroundResource(covertBackground(level));
        }
    }

    /**
     * Returns "" for LEVEL_ERROR, since no case matches it.
     */
    private String getLevelDescribe(int level) {
        switch(level) {
            case LEVEL_GOOD:
                return mContext.getString(R.string.level_good);
            case LEVEL_MODERATE:
                return mContext.getString(R.string.level_moderate);
            case LEVEL_LIGHTLY_POLLUTED:
                return mContext.getString(R.string.level_lightly_polluted);
            case LEVEL_MODERATELY_POLLUTED:
                return mContext.getString(R.string.level_moderately_polluted);
            case LEVEL_HEAVILY_POLLUTED:
                return mContext.getString(R.string.level_heavily_polluted);
            case LEVEL_SEVERELY_POLLUTED:
                return mContext.getString(R.string.level_severely_polluted);
        }
        return "";
    }

    /**
     * LEVEL_ERROR keeps the default text colour.
     */
    private int covertColor(int level) {
        int colorId = R.color.weather_default_textColor;
        switch (level) {
            case LEVEL_GOOD:
                colorId = R.color.weather_excellent_textColor;
                break;
            case LEVEL_MODERATE:
                colorId = R.color.weather_well_textColor;
                break;
            case LEVEL_LIGHTLY_POLLUTED:
                colorId = R.color.weather_mild_textColor;
                break;
            case LEVEL_MODERATELY_POLLUTED:
                colorId = R.color.weather_medium_textColor;
                break;
            case LEVEL_HEAVILY_POLLUTED:
                colorId = R.color.weather_severe_textColor;
                break;
            case LEVEL_SEVERELY_POLLUTED:
                colorId = R.color.weather_severity_textColor;;
                break;
        }
        return mContext.getResources().getColor(colorId);
    }

    /**
     * The initial drawable applies only to LEVEL_ERROR.
     */
    private int covertBackground(int level) {
        int bgid = R.drawable.quality_level_5;
        switch(level) {
            case LEVEL_GOOD:
                bgid = R.drawable.weather_small_excellent;
                break;
            case LEVEL_MODERATE:
                bgid = R.drawable.weather_small_well;
                break;
            case LEVEL_LIGHTLY_POLLUTED:
                bgid = R.drawable.weather_small_mild;
                break;
            case LEVEL_MODERATELY_POLLUTED:
                bgid = R.drawable.weather_small_medium;
                break;
            case LEVEL_HEAVILY_POLLUTED:
                bgid = R.drawable.weather_big_severe;
                break;
            case LEVEL_SEVERELY_POLLUTED:
                bgid = R.drawable.weather_big_severity;
                break;
        }
        return bgid;
    }

    /**
     * Each upper bound is inclusive: 35 is good, 36 moderate, 250 heavily polluted and 251
     * severely polluted.
     */
    private int covertLevel(int data) {
        if (data < 0) {
            return LEVEL_ERROR;
        } else if (data <= 35) {     //优: 0~35
            return LEVEL_GOOD;
        } else if (data <= 74) {     //良: 36~74
            return LEVEL_MODERATE;
        } else if (data <= 115) {    //轻度污染: 75~115
            return LEVEL_LIGHTLY_POLLUTED;
        } else if (data <= 150) {    //中度污染: 116~150
            return LEVEL_MODERATELY_POLLUTED;
        } else if (data <= 250) {    //重度污染: 151~250
            return LEVEL_HEAVILY_POLLUTED;
        } else {
            return LEVEL_SEVERELY_POLLUTED;     //严重污染: 251~
        }
    }
}
