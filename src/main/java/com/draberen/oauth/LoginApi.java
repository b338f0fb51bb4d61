/*
 * Launches an account activity in a separate cloud-sync app to request an OAuth authorization
 * code, and queries that app's content provider about OAuth support and login state. The
 * constructor reads the app id from manifest meta-data. sendRequest then builds an explicit intent
 * carrying the app id, the caller's state, a response type, an optional scope and a signature
 * value, and starts it for a result. The CLOUD_RESPONSE_ keys name the result fields, and
 * isCloudSyncSupport lets a caller check for the app before sending.
 */
package com.draberen.oauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class LoginApi {
    /**
     * sendRequest targets this component directly instead of resolving an action.
     */
    private static final String CLOUD_SYNC_PACKAGE = "com.mitara.cloudsync";
    private static final String CLOUD_SYNC_CLASS = "com.mitara.accounts.AccountsActivity";

    private static final String CLOUD_EXTRA_KEY = "smartisan_origin_app_tag";
    private static final String CLOUD_EXTRA_VALUE = "to_oauth";
    private static final String ACCOUNT_TYPE = "com.draberen";
    private static final String CLOUD_EXTRA_APPID = "appid";
    private static final String CLOUD_EXTRA_TYPE = "response_type";

    private static final String CLOUD_EXTRA_SIGN = "sign";

    public static final String CLOUD_RESPONSE_CODE = "code";
    public static final String CLOUD_RESPONSE_STATE = "state";
    public static final String CLOUD_RESPONSE_SCOPE = "scope";

    private String mAppKey;

    /**
     * Calling packages listed here send response_type 1; all others send 0.
     */
    private static final ArrayList<String> OAUTH_TOKEN_LIST = new ArrayList<String>(
            Arrays.asList("com.draberen.reader",
                    "com.draberen.smarthome"));

    /**
     * Reads the app id from the SMARTISAN_APPID meta-data of the calling package.
     */
    public LoginApi(Context context) {
        initAppKey(context);
    }

    public int sendRequest(Activity activity, String state, int requestCode) {
        return sendRequest(activity, state, requestCode, null);
    }

    public int sendRequest(Activity activity, String state, int requestCode, String pageJson) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setComponent(new ComponentName(CLOUD_SYNC_PACKAGE, CLOUD_SYNC_CLASS));
        intent.putExtra(CLOUD_EXTRA_KEY, CLOUD_EXTRA_VALUE);

        // Returns -1 without launching when no app id was read; returns 0 after starting the
        // activity.
        if (TextUtils.isEmpty(mAppKey))
            return -1;

        intent.putExtra(CLOUD_EXTRA_APPID, mAppKey);
        intent.putExtra(CLOUD_RESPONSE_STATE, state);
        intent.putExtra(CLOUD_EXTRA_TYPE,
                OAUTH_TOKEN_LIST.contains(activity.getPackageName()) ? 1 : 0);

        if (!TextUtils.isEmpty(pageJson)) {
            intent.putExtra(CLOUD_RESPONSE_SCOPE, pageJson);
        }

        // The sign extra is the uppercase hex SHA-256 of the package name followed by the
        // lowercase hex MD5 of the first signing certificate.
        String origin = activity.getPackageName() + getSignatureMd5(activity);
        intent.putExtra(CLOUD_EXTRA_SIGN, MD5.bin2hex(origin));

        activity.startActivityForResult(intent, requestCode);
        return 0;
    }

    public static boolean isCloudSyncSupport(Context context) {
        // The provider is queried only when the cloud-sync package appears among installed
        // packages.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(CLOUD_SYNC_PACKAGE)) {
                return isSupportOAuth(context);
            }
        }
        return false;
    }

    private static boolean isSupportOAuth(Context context) {
        Uri uri = Uri
                .parse("content://com.mitara.cloudsync.accountcenter");
        try {
            Bundle bundle = context.getContentResolver().call(uri,
                    "request_support_oauth", null, null);
            if (bundle != null) {
                // Only a result of exactly 1 counts as support; a null bundle or any exception
                // yields false.
                int versionCode = bundle.getInt("result", 0);
                if (versionCode == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initAppKey(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object appId = ai.metaData.get("SMARTISAN_APPID");
            // String.valueOf accepts numeric or string meta-data; if the key or the meta-data
            // bundle is missing, mAppKey stays null and sendRequest returns -1.
            mAppKey = appId == null ? null : String.valueOf(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRandomString() {
        // (int)(Math.random() * 12) is 0..11, so the length is 16..27 characters.
        int len = (int) (Math.random() * 12) + 16;
        String str = "";
        Random random = new SecureRandom();
        for (int i = 0; i < len; i++) {
            if (random.nextBoolean()) {
                // nextInt(26) + 65 gives 'A'..'Z'; the other branch adds a digit 0..9, each chosen
                // with equal chance.
                str = str + (char) (random.nextInt(26) + 65);
            } else {
                str = str + String.valueOf(random.nextInt(10));
            }
        }
        return str;
    }

    private static String getSignatureMd5(Context context) {
        byte[] sign = getInstalledSignatures(context);
        if (sign == null) {
            return null;
        }
        return MD5.toMd5(sign);
    }

    private static byte[] getInstalledSignatures(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm
                .getInstalledPackages(PackageManager.GET_SIGNATURES);

        // Returns the first signature of this app's own package, or null when it is not listed.
        for (PackageInfo pi : packageInfoList) {
            if (pi.packageName.equals(context.getPackageName())) {
                return pi.signatures[0].toByteArray();
            }
        }
        return null;
    }

    public static boolean isSmartisanCloudLogin(Context context) {
        Uri uri = Uri
                .parse("content://com.mitara.cloudsync.accountcenter");
        try {
            Bundle bundle = context.getContentResolver().call(uri,
                    "request_account_islogin", null, null);
            if (bundle != null) {
                // Reports the provider's login flag, and false when the call fails or returns
                // nothing.
                return bundle.getBoolean("result", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
