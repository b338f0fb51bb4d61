package com.draberen.smarthome.libcommonutil.bugly;

import android.content.Context;

import com.draberen.smarthome.libcommonutil.utils.LogUtil;

/**
 * Stand-in for the crash reporting service (no such service here): written from its callers, it
 * keeps the report settings and the user data in the private preferences file "bugly".
 */
public class BuglyHelper {
    private static final String PREF_FILE_NAME = "bugly";

    public static void initCrashReport(Context context, boolean enable, boolean isDebug) {
        LogUtil.d("BuglyHelper initCrashReport enable:" + enable + " debug:" + isDebug);
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("enable", enable).putBoolean("debug", isDebug).apply();
    }

    public static void setUserData(Context context, String key, String value) {
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_" + key, value).apply();
    }
}
