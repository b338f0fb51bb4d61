package com.draberen.smarthome.crash;

import android.content.Context;

/**
 * The app's crash handling: installs the SDK's cn.aldevia.sdk.common.CrashHandler (crash report
 * file, then the previous handler) as the default handler. A later init replaces the earlier one
 * instead of chaining to it.
 */
public class CrashHandler {
    private static final CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mPrevious;
    private boolean mInstalled;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (!mInstalled) {
            mPrevious = Thread.getDefaultUncaughtExceptionHandler();
            mInstalled = true;
        }
        Thread.setDefaultUncaughtExceptionHandler(mPrevious);
        Thread.setDefaultUncaughtExceptionHandler(
                new cn.aldevia.sdk.common.CrashHandler(context.getApplicationContext(), null));
    }
}
