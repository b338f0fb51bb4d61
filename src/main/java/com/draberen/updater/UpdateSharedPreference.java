/*
 * Stores update-check state in a private "version_update" preference file: last check time,
 * pending download ID, whether to show the update dialog, last checked version code and an
 * uploaded MD5. getInstance creates the single instance on its first call using that call's
 * Context, and later Contexts are ignored. A change listener on the file forwards changes to the
 * need_update key to one OnUpdateChangeListener. No setter here writes that key, so the callback
 * fires only when it is written elsewhere in the same file.
 */
package com.draberen.updater;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSharedPreference {

    private static final String PREF_NAME = "version_update";
    private static final String KEY_UPDATE_TIME = "update_time";
    private static final String KEY_DOWNLOAD_ID = "download_id";
    private static final String KEY_SHOW_DIALOG = "show_dialog";
    private static final String KEY_NEED_UPDATE = "need_update";
    private static final String KEY_CHECK_VERSION = "check_version";
    private static final String KEY_UPLOAD_MD5 = "upload_md5";

    private SharedPreferences mSharedPreferences;

    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;

    private OnUpdateChangeListener mOnUpdateChangeListener;

    private static UpdateSharedPreference instance;

    private UpdateSharedPreference() {}

    /**
     * Preferences and the listener are set up only in the call that creates the instance.
     */
    public static UpdateSharedPreference getInstance(Context context) {
        if(instance == null) {
            instance = new UpdateSharedPreference();
            instance.initSharedPreferences(context);
        }

        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    private void initSharedPreferences(final Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Kept in a field because SharedPreferences holds registered listeners weakly, and an
        // unreferenced listener could be garbage collected and stop firing.
        mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (KEY_NEED_UPDATE.equals(key) &&
                        mOnUpdateChangeListener != null) {
                    // Reads the new value with default false, so removing the key reports false.
                    mOnUpdateChangeListener.onUpdateChange(sharedPreferences.getBoolean(key, false));
                }
            }
        };
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    public long getCheckTime() {
        return getSharedPreferences().getLong(KEY_UPDATE_TIME, 0);
    }

    public void setLastCheckTime(long time) {
        getSharedPreferences().edit().putLong(KEY_UPDATE_TIME, time).commit();
    }

    public boolean needShowDialog() {
        // Defaults to true, so the dialog shows until showDialog(false) is stored.
        return getSharedPreferences().getBoolean(KEY_SHOW_DIALOG, true);
    }

    public void showDialog(boolean isShow) {
        getSharedPreferences().edit().putBoolean(KEY_SHOW_DIALOG, isShow).commit();
    }

    public void setDownloadId(long downloadId) {
        getSharedPreferences().edit().putLong(KEY_DOWNLOAD_ID, downloadId).commit();
    }

    public long getDownloadId() {
        // -1 means no download has been recorded.
        return getSharedPreferences().getLong(KEY_DOWNLOAD_ID, -1);
    }
    public void setOnUpdateChangeListener(OnUpdateChangeListener l) {
        mOnUpdateChangeListener = l;
    }

    public void setCheckVersion(int versionCode) {
        getSharedPreferences().edit().putInt(KEY_CHECK_VERSION, versionCode).commit();
    }

    public int getCheckVersion() {
        return getSharedPreferences().getInt(KEY_CHECK_VERSION, 0);
    }

    public String getUploadMd5() {
        return getSharedPreferences().getString(KEY_UPLOAD_MD5 , "");
    }

    public void setUploadMd5(String md5) {
        // Unlike the other setters, apply writes asynchronously and reports no result.
        getSharedPreferences().edit().putString(KEY_UPLOAD_MD5, md5).apply();
    }

    public interface OnUpdateChangeListener {
        void onUpdateChange(boolean isUpdate);
    }
}
