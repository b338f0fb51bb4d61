/*
 * Logging wrapper around android.util.Log under one shared tag. Two static switches gate the
 * output: d and w follow the debug switch, and both e overloads follow the error switch.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SmartHome";
    private static boolean ENABLE_DEBUG = true;
    private static boolean ENABLE_ERROR = true;

    public static void enableDebug(boolean enable) {
        ENABLE_DEBUG = enable;
    }

    public static void enableError(boolean enable) {
        ENABLE_ERROR = enable;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (ENABLE_DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (ENABLE_DEBUG) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (ENABLE_ERROR) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (ENABLE_ERROR) Log.e(TAG, String.valueOf(msg), tr);
    }
}
