/*
 * Stores and reads a single boolean reload flag in the app's default shared preferences.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceUtil {
    private static final String MALL_RELOAD = "mall_reload";

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored.
     */
    public static void saveMallReload(Context ctx, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.edit().putBoolean(MALL_RELOAD, value).commit();
    }

    /**
     * Gives false when the flag was never saved.
     */
    public static boolean getMallReload(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getBoolean(MALL_RELOAD, false);
    }
}
