/*
 * Wraps Android SharedPreferences behind a lazily created singleton so callers can read and write
 * typed values in a preference file named on each call. Every accessor resolves its file through
 * getPreferences, which falls back to a fixed default file name when the given prefix is null or
 * empty, so calls with "" and with null share one store. Writes go through commit and return its
 * synchronous success flag, and each getter supplies its own default when the key is absent. The
 * singleton holds no other state; the Context passed on each call decides whose storage is used.
 */
package com.draberen.trackerlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class SharePreferenceManager {
    private static final String perferencename = "com.mitara.realtrack";
    public static SharePreferenceManager sharedPreferences;

    private SharePreferenceManager(){
    }

    /**
     * Synchronized so two threads making the first call at the same time cannot each create an
     * instance.
     */
    public static synchronized SharePreferenceManager getInstance(){
        if (sharedPreferences == null){
            sharedPreferences = new SharePreferenceManager();
        }
        return sharedPreferences;
    }

    /**
     * The prefix argument is used as the whole file name, not prepended to the default;
     * MODE_PRIVATE limits the file to the calling app.
     */
    private SharedPreferences getPreferences(String name, Context context) {
        return context.getSharedPreferences(TextUtils.isEmpty(name) ? perferencename : name, Context.MODE_PRIVATE);
    }

    /**
     * commit writes on the calling thread and returns false if the write failed.
     */
    public boolean putString(String key, String value, String prefix,Context context) {
        return getPreferences(prefix,context).edit().putString(key, value).commit();
    }

    public String getString(String key, String prefix,Context context) {
       return getString(key, prefix, context, "");
    }

    /**
     * When the key is missing, the caller's default is returned, for example "" from the
     * three-argument overload.
     */
    public String getString(String key, String prefix,Context context,String value) {
        String stringValue = value;
        SharedPreferences pereferences = getPreferences(prefix,context);
        if (null != pereferences) {
            stringValue = pereferences.getString(key, value);
        }
        return stringValue;
    }

    /**
     * Gives the same result as contains, with parameters in Context, prefix, key order.
     */
    public boolean containKey(Context context, String prefix,String key) {
        SharedPreferences pereferences = getPreferences(prefix, context);
        if (pereferences != null){
            return pereferences.contains(key);
        }
        return false;
    }

    public boolean putBoolean(String key, boolean value, String prefix,Context context) {
        return getPreferences(prefix,context).edit().putBoolean(key, value).commit();
    }

    public Boolean getBoolean(String key, String prefix,Context context) {
        return getBoolean(key, prefix, context,false);
    }

    public Boolean getBoolean(String key, String prefix,Context context,boolean value) {
        return getPreferences(prefix,context).getBoolean(key, value);
    }

    /**
     * The Float is unboxed for putFloat, so a null value throws NullPointerException.
     */
    public boolean putFloat(String key, Float value, String prefix,Context context) {
        return getPreferences(prefix,context).edit().putFloat(key, value).commit();
    }

    public Float getFloat(String key, String prefix,Context context) {
        return getPreferences(prefix, context).getFloat(key, 0);
    }

    public boolean putInt(String key, int value, String prefix,Context context) {
        return getPreferences(prefix,context).edit().putInt(key, value).commit();
    }

    /**
     * A missing key reads as -1, so a stored -1 looks the same as absence; use contains to tell
     * them apart.
     */
    public int getInt(String key, String prefix,Context context) {
        return getPreferences(prefix,context).getInt(key, -1);
    }

    public boolean putLong(String key, Long value, String prefix,Context context) {
        return getPreferences(prefix,context).edit().putLong(key, value).commit();
    }

    /**
     * A missing key reads as 0.
     */
    public long getLong(String key, String prefix,Context context) {
        return getPreferences(prefix, context).getLong(key, 0);
    }

    /**
     * Removes every key in the chosen file; the commit result is discarded.
     */
    public void clear(String prefix,Context context){
        getPreferences(prefix, context).edit().clear().commit();
    }

    public boolean remove(String key, String prefix,Context context){
        return getPreferences(prefix,context).edit().remove(key).commit();
    }

    public boolean contains(String key, String prefix, Context context) {
        return getPreferences(prefix, context).contains(key);
    }

    public Map<String,?> getAll(String prefix,Context context){
        return getPreferences(prefix,context).getAll();
    }

}
