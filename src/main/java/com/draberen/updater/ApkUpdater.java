/*
 * Runs the update check in three stages. checkUpdate fetches the version file on a background
 * thread and posts the parsed JSON to the main thread. onVersionInfo compares versions and decides
 * whether to show the dialog. download saves and checks the apk on another thread before
 * broadcasting its path. The stored md5-plus-version key and the show-dialog flag in
 * UpdateSharedPreference carry the user's decline from one check to the next.
 */
package com.draberen.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Checks the version file at updateUrl ({"version":"1.2.3","uri":apk address,"md5":...}) against
 * the installed version name. A newer one is offered in a dialog; the downloaded apk is handed to
 * the app's install receiver (action INSTALL_ACTION, extra "FileName"). A check with
 * showNoUpdateToast false is silent: it tells nothing and does not offer again an apk the user
 * declined.
 */
public class ApkUpdater {
    public static final String INSTALL_ACTION = "android.intent.extra.INSTALLER_PACKAGE_NAME";
    public static final String EXTRA_FILE_NAME = "FileName";

    private final Activity mActivity;
    private final String mUpdateUrl;
    private final boolean mShowNoUpdateToast;
    private final String mTitle;
    private final int mKeyResource;
    /**
     * Text shown before the version number in the dialog; it is read only when the dialog is
     * built, so setVerisonMessage must be called before the result arrives.
     */
    private int mVersionMessage = R.string.check_update;
    /**
     * Bound to the main looper so the background thread can hand the result to onVersionInfo,
     * which shows toasts and the dialog.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * keyResource: the dialog theme, used when it names a style of this build.
     */
    public ApkUpdater(Activity activity, String updateUrl, boolean showNoUpdateToast, String title, int keyResource) {
        mActivity = activity;
        mUpdateUrl = updateUrl;
        mShowNoUpdateToast = showNoUpdateToast;
        mTitle = title;
        mKeyResource = keyResource;
    }

    public void setVerisonMessage(int resId) {
        mVersionMessage = resId;
    }

    public void checkUpdate() {
        if (TextUtils.isEmpty(mUpdateUrl)) {
            tell(R.string.no_updated_version);
            return;
        }
        if (!isNetworkConnected(mActivity)) {
            tell(R.string.no_network);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject info = null;
                InputStream input = new HttpGetData().executeHttpGetWithRetry(mUpdateUrl);
                try {
                    // Any failure while reading or parsing leaves info null, which onVersionInfo
                    // reports as a failed check.
                    info = new JSONObject(HttpGetData.getDataFrom(input, "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    HttpGetData.close(input);
                }
                final JSONObject result = info;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVersionInfo(result);
                    }
                });
            }
        }, "apk-updater").start();
    }

    private void onVersionInfo(JSONObject info) {
        UpdateSharedPreference pref = UpdateSharedPreference.getInstance(mActivity);
        // A missing or empty uri counts as no update, while null info means the fetch itself
        // failed.
        if (info == null || TextUtils.isEmpty(info.optString("uri"))) {
            tell(info == null ? R.string.check_update_fail : R.string.no_updated_version);
            return;
        }
        // The check time is recorded only when the version file names an apk.
        pref.setLastCheckTime(System.currentTimeMillis());
        final String version = info.optString("version");
        final String uri = info.optString("uri");
        final String md5 = info.optString("md5");
        // An installed version of null compares as "0", so any numbered remote version counts as
        // newer.
        if (compareVersion(version, installedVersion(mActivity)) <= 0) {
            tell(R.string.no_updated_version);
            return;
        }
        // A silent check leaves alone the apk the user declined last time.
        if (!TextUtils.equals(md5 + version, pref.getUploadMd5())) {
            // A new key, e.g. stored "ab1.2.3" against md5 "ab" and version "1.2.4", is saved and
            // the dialog is re-armed, so a newer apk is offered even after an earlier one was
            // declined.
            pref.setUploadMd5(md5 + version);
            pref.showDialog(true);
        } else if (!mShowNoUpdateToast && !pref.needShowDialog()) {
            return;
        }
        // The result arrives later than the call, so an activity that is finishing by then gets no
        // dialog.
        if (mActivity.isFinishing()) {
            return;
        }
        // isStyle guards the themed constructor, so an id that is 0 or not a style falls back to
        // the default theme.
        AlertDialog.Builder builder = isStyle(mKeyResource)
                ? new AlertDialog.Builder(mActivity, mKeyResource) : new AlertDialog.Builder(mActivity);
        builder.setTitle(mTitle)
                .setMessage(mActivity.getString(mVersionMessage) + " " + version)
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(uri, md5, version);
                    }
                })
                .setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the decline, so later silent checks skip this same apk until its
                        // md5 or version changes.
                        UpdateSharedPreference.getInstance(mActivity).showDialog(false);
                    }
                })
                .create().show();
    }

    private void download(final String uri, final String md5, final String version) {
        // The application context is used because the download thread may outlive the activity.
        final Context context = mActivity.getApplicationContext();
        ToastUtils.showToast(context, R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getCacheDir(), "update");
                // The version is part of the file name, so each version gets its own file in the
                // cache directory's update folder.
                File apk = new File(dir, "update-" + version + ".apk");
                InputStream input = new HttpGetData().executeHttpGetWithRetry(uri);
                boolean ok = false;
                try {
                    // When there is no stream or the folder can't be made, nothing is written and
                    // ok stays false.
                    if (input != null && (dir.isDirectory() || dir.mkdirs())) {
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        try (OutputStream out = new FileOutputStream(apk)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = input.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                                // The MD5 is computed in the same pass that writes the file, so
                                // the download is read only once.
                                digest.update(buffer, 0, n);
                            }
                        }
                        // Signum 1 makes the digest a positive number, and %032x pads it with
                        // leading zeros to the full 32 hex digits.
                        String sum = String.format("%032x", new BigInteger(1, digest.digest()));
                        // An empty md5 in the version file skips the check; otherwise the
                        // comparison ignores case.
                        ok = TextUtils.isEmpty(md5) || sum.equalsIgnoreCase(md5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    HttpGetData.close(input);
                }
                if (!ok) {
                    // Removes a partial or mismatching file so it is never handed on for install.
                    apk.delete();
                    ToastUtils.showToast(context, R.string.system_downloader_err);
                    return;
                }
                Intent install = new Intent(INSTALL_ACTION);
                // setPackage keeps the broadcast inside this app, and the receiver gets the apk's
                // absolute path.
                install.setPackage(context.getPackageName());
                install.putExtra(EXTRA_FILE_NAME, apk.getAbsolutePath());
                context.sendBroadcast(install);
            }
        }, "apk-download").start();
    }

    private void tell(int resId) {
        // A silent check reports nothing, failures included.
        if (mShowNoUpdateToast) {
            ToastUtils.showToast(mActivity, resId);
        }
    }

    private boolean isStyle(int resId) {
        try {
            // getResourceTypeName throws for an id that names no resource, such as 0, which then
            // counts as not a style.
            return "style".equals(mActivity.getResources().getResourceTypeName(resId));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. 1.10 > 1.9 and 1.2 = 1.2.0; anything
     * from the first '-' on is left out, a part that is not a number counts 0, and null is "0".
     */
    public static int compareVersion(String a, String b) {
        // Example: "1.10-beta" becomes ["1","10"] and "1.9" becomes ["1","9"]; the second parts
        // compare 10 > 9, so the result is 1.
        String[] x = (a == null ? "0" : a.split("-")[0]).split("\\.");
        String[] y = (b == null ? "0" : b.split("-")[0]).split("\\.");
        // Loops to the longer array's length; part reads 0 past the end, so "1.2" and "1.2.0"
        // compare equal.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
