/*
 * Thin Gson wrappers that convert between JSON text and objects, with each call building its own
 * Gson instance.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtil {

    /**
     * Returns null for null or empty input and when Gson throws. On failure the raw text is logged
     * and nothing is thrown to the caller.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                t = new Gson().fromJson(json, classOfT);
            } catch (Exception e) {
                LogUtil.e("fromJson exception, raw:" + json);
            }
        }
        return t;
    }

    public static String toJson(Object src) {
        Gson gson = new Gson();
        return gson.toJson(src);
    }

}
