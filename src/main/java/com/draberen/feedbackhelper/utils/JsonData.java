/*
 * Builds the JSON that creates a report from a ComplainReport plus facts about the device: model,
 * OS release, the reported app's version name and the current time.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the request that creates a report on the feedback server.
 */
public class JsonData {

    public static JSONObject toCreateReportRequest(Context context, ComplainReport report) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("app", report.getAppName());
        json.put("package", report.getPackageName());
        json.put("version", versionName(context, report.getPackageName()));
        json.put("model", Build.MODEL);
        json.put("os", Build.VERSION.RELEASE);
        json.put("description", report.getDescription());
        json.put("email", report.getEmail());
        // Only the number of screenshots goes into this request, not the files themselves.
        json.put("screenshots", report.getScreenShots().size());
        json.put("time", System.currentTimeMillis());
        return json;
    }

    private static String versionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package not installed on this device gives an empty version instead of failing the
            // whole request.
            return "";
        }
    }
}
