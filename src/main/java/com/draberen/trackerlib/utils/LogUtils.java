package com.draberen.trackerlib.utils;

import android.util.Log;

/**
 * The tracker library's log, under one tag.
 */
public class LogUtils {
    private static final String TAG = "Tracker";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
