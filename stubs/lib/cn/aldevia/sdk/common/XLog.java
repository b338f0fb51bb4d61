// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common;

import android.util.Log;

public class XLog {
    public static void d(String tag, String msg) {
        BaseLog.log(Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        BaseLog.log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        BaseLog.log(Log.ERROR, tag, msg);
    }
}
