package com.draberen.smarthome.libcommonutil.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 5 gives "05". */
    public static String convertTimeTO2Digit(int time) {
        return String.format(Locale.US, "%02d", time);
    }

    public static String getDateFormat(long time) {
        return getDateFormat(DEFAULT_FORMAT, time);
    }

    public static String getDateFormat(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The time moved on by the given hours and minutes, formatted in UTC (time plans are kept by
     * the cloud in UTC).
     */
    public static String getDateFormatForTimePlan(String pattern, long time, int hours, int minutes) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time + hours * 3600000L + minutes * 60000L));
    }

    /** Weekday name of a date such as "20240115" or "2024-01-15"; "" when it does not parse. */
    public static String getWeekOfDate(String date) {
        String digits = date == null ? "" : date.replaceAll("\\D", "");
        if (digits.length() < 8) return "";
        try {
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(digits.substring(0, 8));
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(d);
        } catch (ParseException e) {
            LogUtil.e("getWeekOfDate failed: " + date, e);
            return "";
        }
    }
}
