/*
 * Log entry row whose time drives both its sort order and its period header. sortTime returns
 * logTime, so entries sort newest first under BaseLogItem's compare. getPeriod puts the time into
 * today, yesterday, the six days before that, or earlier, counted from local midnight. Content and
 * read flag can be changed; content starts as an empty string and read as false.
 */
package com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A log entry of one user about one device, logged at logTime (ms). contentType tells the kind of
 * entry (1: device error).
 */
public abstract class LogItem extends BaseLogItem {

    private final String mUserId;
    private final long mLogTime;
    private final int mContentType;
    private final int mDeviceId;
    private String mContent = "";
    private boolean mRead;

    public LogItem(String userId, long logTime, int contentType, int deviceId) {
        super(TYPE_ITEM);
        mUserId = userId;
        mLogTime = logTime;
        mContentType = contentType;
        mDeviceId = deviceId;
    }

    public String getUserId() {
        return mUserId;
    }

    public long getLogTime() {
        return mLogTime;
    }

    /**
     * The log time as shown to the user.
     */
    public String getDate() {
        // A new formatter on each call, in the default locale and time zone, with minute
        // precision.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(mLogTime));
    }

    public int getContentType() {
        return mContentType;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public Period getPeriod() {
        // Example, with today's midnight as M: an entry at M+1h is today, at M−5h yesterday, at
        // M−3 days the week band, and at M−8 days earlier. Anything at or after M, future times
        // included, is today.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (mLogTime >= day.getTimeInMillis()) {
            return Period.PERIOD_TODAY;
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (mLogTime >= day.getTimeInMillis()) {
            return Period.PERIOD_YESTERDAY;
        }
        day.add(Calendar.DAY_OF_MONTH, -6);
        return mLogTime >= day.getTimeInMillis() ? Period.PERIOD_WEEK : Period.PERIOD_EARLIER;
    }

    @Override
    protected long sortTime() {
        return mLogTime;
    }
}
