package com.draberen.updater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Update helpers of the vendor's apps.
 */
public final class UpdateUtils {

    private UpdateUtils() {
    }

    /**
     * The vendor's id of this app, the SMARTISAN_APPID meta-data of its manifest; "" when it has none.
     */
    public static String getSmartisanAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("SMARTISAN_APPID");
            return id == null ? "" : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
