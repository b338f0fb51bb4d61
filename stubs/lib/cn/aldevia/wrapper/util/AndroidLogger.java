// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.wrapper.util;

import android.util.Log;

import cn.aldevia.sdk.task.Logger;

/** Sends the SDK's log lines to android.util.Log. */
public class AndroidLogger implements Logger.ILogger {
    @Override public int d(String tag, String msg) { return Log.d(tag, msg); }
    @Override public int d(String tag, String msg, Throwable tr) { return Log.d(tag, msg, tr); }
    @Override public int e(String tag, String msg) { return Log.e(tag, msg); }
    @Override public int e(String tag, String msg, Throwable tr) { return Log.e(tag, msg, tr); }
    @Override public int i(String tag, String msg) { return Log.i(tag, msg); }
    @Override public int i(String tag, String msg, Throwable tr) { return Log.i(tag, msg, tr); }
    @Override public int v(String tag, String msg) { return Log.v(tag, msg); }
    @Override public int v(String tag, String msg, Throwable tr) { return Log.v(tag, msg, tr); }
    @Override public int w(String tag, Throwable tr) { return Log.w(tag, tr); }
    @Override public int w(String tag, String msg) { return Log.w(tag, msg); }
    @Override public int w(String tag, String msg, Throwable tr) { return Log.w(tag, msg, tr); }
}
