package com.draberen.trackerlib.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Event ids of the tracker's own events: the app's product id (manifest meta-data
 * TRACKER_PRODUCT_ID) followed by 0000 (new user) or 0001 (launch).
 */
public class CommonUtil {
    private static final String KEY_DEVICE_ID = "device_id";

    public static String getNewStartEventId(Application app) {
        return getProductId(app) + "0000";
    }

    public static String getLaunchEventId(Application app) {
        return getProductId(app) + "0001";
    }

    /** The launch event's data: the system the app runs on. */
    public static String getLaunchEvent() throws JSONException {
        return new JSONObject().put("os", Build.VERSION.RELEASE).put("brand", Build.BRAND).toString();
    }

    /** A random id made once per install. */
    public static synchronized String getDeviceId(Context context) {
        SharePreferenceManager prefs = SharePreferenceManager.getInstance();
        String id = prefs.getString(KEY_DEVICE_ID, null, context);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.putString(KEY_DEVICE_ID, id, null, context);
        }
        return id;
    }

    private static String getProductId(Application app) {
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("TRACKER_PRODUCT_ID", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
