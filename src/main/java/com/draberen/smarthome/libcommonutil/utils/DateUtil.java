/*
 * Formats epoch milliseconds as text with a SimpleDateFormat pattern. If no pattern is given, it
 * uses year/month/day with 24-hour time.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static final String DEFAULT_FORMAT = "yyyy/MM/dd HH:mm:ss";

    public static String longToDate(long timeInMills) {
        return longToDate(timeInMills, null);
    }

    /**
     * A null or empty format falls back to DEFAULT_FORMAT. A new SimpleDateFormat is built on each
     * call with the default locale and time zone, so the pattern yyyy-MM-dd gives a ten-character
     * day stamp.
     */
    public static String longToDate(long timeInMills, String format) {
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_FORMAT;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(timeInMills));
    }
}
