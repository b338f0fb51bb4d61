package com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean;

/**
 * Age bands of log entries, newest first; str is the header title.
 */
public enum Period {
    PERIOD_TODAY("今天"),
    PERIOD_YESTERDAY("昨天"),
    PERIOD_WEEK("最近一周"),
    PERIOD_EARLIER("更早");

    public final String str;

    Period(String str) {
        this.str = str;
    }
}
