/*
 * Forwards each log level to android.util.Log while a shared static flag is on. When the flag is
 * off, every call skips logging and returns 0 instead of Log's byte count.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.util.Log;

public class ChxLogUtils {
    /**
     * Starts true, so logging is on until enableDebug(false) is called; the flag is process-wide
     * and is read on every call.
     */
    private static boolean ENABLE_DEBUG = true;

    /**
     * Affects all later calls from any class, not only from the caller.
     */
    public static void enableDebug(boolean enable) {
        ENABLE_DEBUG = enable;
    }

    public static int v(String tag, String msg) {
        return ENABLE_DEBUG ? Log.v(tag, msg) : 0;
    }

    /**
     * log interface
     *
     * @param tag The used tag
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static int v(String tag, String msg, Throwable tr) {
        return ENABLE_DEBUG ? Log.v(tag, msg, tr) : 0;
    }

    public static int d(String tag, String msg) {
        return ENABLE_DEBUG ? Log.d(tag, msg) : 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return ENABLE_DEBUG ? Log.d(tag, msg, tr) : 0;
    }

    public static int i(String tag, String msg) {
        return ENABLE_DEBUG ? Log.i(tag, msg) : 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return ENABLE_DEBUG ? Log.i(tag, msg, tr) : 0;
    }

    public static int w(String tag, String msg) {
        return ENABLE_DEBUG ? Log.w(tag, msg) : 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return ENABLE_DEBUG ? Log.w(tag, msg, tr) : 0;
    }

    public static int e(String tag, String msg) {
        return ENABLE_DEBUG ? Log.e(tag, msg) : 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return ENABLE_DEBUG ? Log.e(tag, msg, tr) : 0;
    }

}
