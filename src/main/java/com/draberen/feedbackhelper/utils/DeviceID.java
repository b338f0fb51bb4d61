/*
 * Returns one id per install: the singleton caches it in mId, loads it from the "feedback"
 * preferences, and only when absent there makes a new one and stores it.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the app's preferences, sent with each report.
 */
public class DeviceID {
    private static final String PREF_NAME = "feedback";
    private static final String KEY_ID = "device_id";
    private static DeviceID sInstance;
    private String mId;

    public static synchronized DeviceID getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceID();
        }
        return sInstance;
    }

    public synchronized String getId(Context context) {
        if (mId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            mId = prefs.getString(KEY_ID, null);
            if (mId == null) {
                // A UUID without dashes, i.e. 32 hex characters; apply() writes in the background,
                // but mId already serves later calls.
                mId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, mId).apply();
            }
        }
        return mId;
    }
}
