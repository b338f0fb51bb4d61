/*
 * Collects device and app helpers: package metadata and version lookups, soft-keyboard control, a
 * user-agent string, reflective telephony queries, a tap debounce, and bitmap and StrictMode
 * setup. The main path is getDeviceID. It tries hidden TelephonyManager methods by reflection,
 * then the public service, then a value cached in private preferences, completes short IDs with a
 * Luhn check digit and writes any new ID back to the cache. mLastClickTimestamp is the shared
 * mutable state, read and written only by isUserJustClicked.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class AndroidUtil {
    /**
     * Private preference file and key where getDeviceID caches the last ID it returned.
     */
    private static final String USER_SHARED_PREFERENCE = "user_shared";
    private static final String DEVICE_ID_KEY = "device_id_key";
    /**
     * Time of the last accepted tap in milliseconds; starting at 0 lets the first call through.
     */
    private static long mLastClickTimestamp = 0;
    /**
     * Debounce window in milliseconds for isUserJustClicked.
     */
    private static final int CLICK_DELAY_TIME = 1000;

    public static String getChannelID(Context context) {
        String channelId = null;

        try {
            // GET_META_DATA is needed, or metaData stays null even when the manifest declares it.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent, and so does a manifest without
            // meta-data. The method returns null only if the package lookup fails.
            int channelInt = appInfo.metaData == null ? 0 : appInfo.metaData.getInt("AppChannel");
            channelId = String.valueOf(channelInt);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channelId;
    }

    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Only an exception clears the flag, so a null return from open still reports the
            // camera as usable. An opened camera is released at once so other code can open it.
            mCamera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse && mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        return canUse;
    }

    public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Both version getters throw instead of returning a default when the package lookup fails.
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pi.versionName;
    }

    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return pi.versionCode;
    }

    public static void hiddenSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static String getLanguage() {
        // Joins language and country, e.g. "en-US"; with no country set the result ends in a bare
        // hyphen, such as "en-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    public static String getUserAgent(final Context context) {
        String userAgent;
        try {
            userAgent = String.format("ChangHuXi Client/%s (Android, %s, %s)", getAppVersionName(context),
                    Build.MODEL, Build.VERSION.RELEASE);
        } catch (PackageManager.NameNotFoundException e) {
            Log.getStackTraceString(e);
            // The fallback keeps the model and release but puts "error" where the version name
            // would go.
            userAgent = String.format("ChangHuXi/%s (Android; %s; %s)", "error", Build.MODEL, Build.VERSION.RELEASE);
        }

        return userAgent;
    }

    /**
     * 判断当前设备是否是双卡双待
     */

    public static boolean isMultiSimEnabled() {
        boolean isMultiSimEnabled = false;

        try {
            // getDefault and getPhoneCount are looked up by reflection, and any of the four caught
            // reflection failures reports a single-SIM device.
            Class<?> c = Class.forName("android.telephony.TelephonyManager");

            Method getDefault = c.getMethod("getDefault");
            Object telephonyManager = getDefault.invoke(c);

            Method getPhoneCount = c.getMethod("getPhoneCount");
            int numPhones = (Integer) getPhoneCount.invoke(telephonyManager);
            isMultiSimEnabled = numPhones > 1 ? true : false;

        } catch (ClassNotFoundException e) {
            isMultiSimEnabled = false;
            LogUtil.e("isMultiSimEnabled ClassNotFoundException:" + Log.getStackTraceString(e));
        } catch (NoSuchMethodException e) {
            isMultiSimEnabled = false;
            LogUtil.e("isMultiSimEnabled NoSuchMethodException:" + Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            isMultiSimEnabled = false;
            LogUtil.e("isMultiSimEnabled InvocationTargetException:" + Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            isMultiSimEnabled = false;
            LogUtil.e("isMultiSimEnabled IllegalAccessException:" + Log.getStackTraceString(e));
        }
        return isMultiSimEnabled;
    }

    public static void setStatusBarColorForce(Window window, int color) {
        try {
            // PhoneWindow is an internal class, so on builds without it or without this method the
            // call only logs and leaves the status bar unchanged.
            Class<?> windowClz = Class.forName("com.android.internal.policy.PhoneWindow");
            Method setStatusBarColorForce = windowClz.getMethod("setStatusBarColorForce", int.class);
            setStatusBarColorForce.setAccessible(true);
            setStatusBarColorForce.invoke(window, color);
        } catch (ClassNotFoundException e) {
            LogUtil.e("setStatusBarColorForce ClassNotFoundException:" + Log.getStackTraceString(e));
        } catch (NoSuchMethodException e) {
            LogUtil.e("setStatusBarColorForce NoSuchMethodException:" + Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            LogUtil.e("setStatusBarColorForce IllegalAccessException:" + Log.getStackTraceString(e));
        } catch (InvocationTargetException e) {
            LogUtil.e("setStatusBarColorForce InvocationTargetException:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Appends a Luhn check digit. Digits at odd indexes are doubled, and the two digits of any
     * result of 10 or more are added together; every other digit is added as is. For "12": 1 + 2*2
     * = 5, so 5 is appended, giving "125". For "17": 1 + (1+4) = 6, so 4 is appended, giving
     * "174".
     */
    private static String appendSumToIMEI14(String imei) {
        char[] digits = imei.toCharArray();
        int sum = 0;
        for (int i = 0; i < digits.length; i++) {
            try {
                if (i % 2 != 0) {
                    int doubled = Integer.valueOf(String.valueOf(digits[i])) * 2;
                    if (doubled >= 10) {
                        int s0 = doubled / 10;
                        int s1 = doubled % 10;
                        sum += s0 + s1;
                    } else {
                        sum += doubled;
                    }
                } else {
                    sum += Integer.valueOf(String.valueOf(digits[i]));
                }
            } catch (Exception e) {
                LogUtil.e("parser error " + e.getMessage());
                break;
            }
        }
        int k = sum % 10;
        String IMEI14 = "";
        if (k != 0) {
            int i = 10 - k;
            IMEI14 = imei + String.valueOf(i);
        } else {
            IMEI14 = imei + String.valueOf(k);
        }

        return IMEI14;
    }

    /**
     * Accepts only 15-character IDs other than "0"; a cached ID that fails this check is replaced
     * by a generated one.
     */
    private static boolean isValidDeviceId(final String deviceId) {
        return !TextUtils.isEmpty(deviceId) && !deviceId.equals("0") && deviceId.length() == 15;
    }

    /**
     * Returns null only for a null context. Otherwise the result is never empty, because a missing
     * ID is replaced by the cached or a generated value.
     */
    public static String getDeviceID(final Context context) {
        if (context == null) {
            return null;
        }
        String deviceId = "";
        try {
            Class<?> c = Class.forName("android.telephony.TelephonyManager");
            Method getDefault = c.getMethod("getDefault");
            Object manager = getDefault.invoke(c);

            // On multi-SIM devices the overload that takes a slot index is called with slot 0.
            if (isMultiSimEnabled()) {
                Method getDeviceId = c.getMethod("getDeviceId", int.class);
                deviceId = (String) getDeviceId.invoke(manager, 0);
            } else {
                Method getDeviceId = c.getMethod("getDeviceId");
                deviceId = (String) getDeviceId.invoke(manager);
            }
        } catch (Exception e) {
            LogUtil.d("Fail to get device ID, ex:" + e.toString());
        }

        // The public TelephonyManager is the second source. A SecurityException, thrown without
        // the phone-state permission, is logged and leaves the ID empty.
        if (TextUtils.isEmpty(deviceId) && context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                LogUtil.d("Fail to get device ID, ex:" + e.toString());
            }
        }

        SharedPreferences shared = context.getSharedPreferences(USER_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        String deviceIdInPref = shared.getString(DEVICE_ID_KEY, "");
        // IMEI is NULL, use cached value
        if (TextUtils.isEmpty(deviceId) || TextUtils.equals("0", deviceId)) {
            if (!isValidDeviceId(deviceIdInPref)) {
                // With no usable cached ID, the current time in milliseconds is zero-padded to 15
                // digits, e.g. 1234567890123 becomes "001234567890123".
                deviceId = String.format(Locale.ENGLISH, "%015d", System.currentTimeMillis());
            } else {
                deviceId = deviceIdInPref;
            }
        } else {
            int length = deviceId.length();
            // A shorter ID gets one Luhn digit appended, so a 14-digit value reaches 15. A longer
            // one is only logged and kept as is.
            if (length < 15) {
                deviceId = appendSumToIMEI14(deviceId);
            } else if (length > 15) {
                LogUtil.e("IMEI large than 15");
            }
        }

        // cache deviceID to preferences if deviceID is changed
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(deviceIdInPref)) {
            // Writing only on change avoids a preference write on every call; apply saves
            // asynchronously.
            SharedPreferences.Editor editor = shared.edit();
            editor.putString(DEVICE_ID_KEY, deviceId);
            editor.apply();
        }

        return deviceId;
    }

    public static void dumpPhoneInfo(Context context) {
        // Logs at error level under the tag "CHX", so the dump still shows when only errors are
        // shown. Both version lines are left out if the package lookup fails.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        StringBuilder info = new StringBuilder();
        info.append("========== Begin ==========");
        info.append(String.format("%nScreen W: %s; H: %s;%n", dm.widthPixels, dm.heightPixels));
        info.append(String.format("densityDpi: %s;%n", dm.densityDpi));
        info.append(String.format("scaledDensity: %s;%n", dm.scaledDensity));
        info.append(String.format("density: %s;%n", dm.density));
        info.append(String.format("scaledDensity: %s;%n", dm.scaledDensity));
        info.append(String.format("SystemInfo: %s;%n", AdaptationUtil.getSystemInfo()));
        info.append(String.format("ProductModule: %s;%n", AdaptationUtil.getProductModule()));
        info.append(String.format("ProductInfo: %s;%n", AdaptationUtil.getProductInfo()));
        info.append(String.format("BuildProduct: %s;%n", AdaptationUtil.getBuildProduct()));

        try {
            info.append(String.format("CHX VerName: %s;%n", AndroidUtil.getAppVersionName(context)));
            info.append(String.format("CHX VerCode: %s;%n", AndroidUtil.getAppVersionCode(context)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.append("========== End ==========");
        Log.e("CHX", info.toString());
    }

    /**
     * Returns true when called within CLICK_DELAY_TIME ms of the last accepted tap, including
     * exactly 1000 ms later. The stamp moves only on a false result, so a burst of taps cannot
     * extend the window. With the last tap at 5000, a call at 5600 returns true and the stamp
     * stays 5000; a call at 6200 returns false and sets it to 6200.
     */
    public static boolean isUserJustClicked() {
        long now = System.currentTimeMillis();
        boolean result = now - mLastClickTimestamp > CLICK_DELAY_TIME;
        if (!result) {
            return true;
        }

        mLastClickTimestamp = now;
        return false;
    }

    /**
     * Recycles the bitmap but leaves the drawable on the view, so the caller must set another
     * image or hide the view before it draws again.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        // Scans the running processes for this pid; if none matches, the result stays an empty
        // string.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static void setStrictMode(boolean isDebug) {
        // Applied only when isDebug is true. The thread policy reports every detectable violation
        // with a dialog, a log, a drop-box entry and a screen flash; the VM policy only logs
        // leaked SQLite and closeable objects.
        if (isDebug) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyDialog().penaltyLog()
                    .penaltyDropBox().penaltyFlashScreen().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects().penaltyLog().build());
        }
    }

    public static boolean isSupportChangeAP() {
        return Build.VERSION.SDK_INT < 29;
    }
}
