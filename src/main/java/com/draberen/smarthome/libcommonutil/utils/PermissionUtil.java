/*
 * Static helpers for Android runtime permissions: they find which of a given set of permissions
 * the app still lacks, ask the system for them, explain a missing one in a dialog, and open the
 * app's system details page. The class also has several logging routines that print the grant
 * state of a long list of platform permissions. The methods can be chained: getDeniedPermissions
 * on APP_MUST_HAVE_PERMISSIONS feeds requestPermission, and showPermissionDialog's positive button
 * leads to startApplicationDetailSettings. Every member is static, and no state is kept between
 * calls beyond the constant arrays. The dump methods differ mainly in which platform check they
 * call, so their numbers come from ContextCompat, Context, PackageManager or AppOpsManager
 * respectively.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.draberen.smarthome.libcommonutil.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure utility holder: every member is static, nothing is cached between calls, and each method
 * works only on the Context or Activity and arrays handed to it. It can therefore be called from
 * any screen without setup, but methods that show UI or start activities must run where the given
 * Activity or Context is still valid.
 */
public class PermissionUtil {

    /**
     * Evaluates to 10001, written with the literal 10000 rather than REQUEST_BASE. Callers pass it
     * to requestPermission and match it again in the Activity's onRequestPermissionsResult to tell
     * this request apart from others. The value fits in the lower 16 bits, which the support
     * library's FragmentActivity requires of permission request codes, so keep any new code
     * derived from it below 65536.
     */
    public static final int REQUEST_CODE_CHECK_MUST_PERMISSION = 10000 + 1;
    /**
     * Holds the same 10000 that REQUEST_CODE_CHECK_MUST_PERMISSION adds one to. Because that
     * constant uses its own literal instead of this field, changing this value alone does not move
     * the must-have request code; keep the two in step if either is edited.
     */
    public static final int REQUEST_BASE = 10000;

    /**
     * The five permissions the app treats as required, written as raw strings instead of Manifest
     * constants. getPermissionDes has a branch for exactly these five strings, so a denied entry
     * from this list gets a readable label in showPermissionDialog. Adding a permission here
     * without a matching branch there makes the dialog show the raw permission name.
     * getDeniedPermissions keeps this order, so the system request prompts follow it too.
     */
    public static final String[] APP_MUST_HAVE_PERMISSIONS = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CHANGE_WIFI_STATE"
    };

    /**
     * Location permissions kept apart from the must-have list, so they are requested and checked
     * separately. getPermissionDes has no branch for either string, so passing one to
     * showPermissionDialog puts the full permission name into the message.
     */
    public static final String[] APP_NEED_LOCATION_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * Returns the subset of permissions that the activity has not been granted, in the same order
     * as the input. An empty input gives an empty array, and a null array throws
     * NullPointerException at permissions.length. Duplicate names are checked and returned once
     * per occurrence: for {READ_PHONE_STATE, READ_PHONE_STATE} with the permission denied, the
     * result has two entries. The result can go straight into requestPermission, which skips the
     * system call when nothing is denied.
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // ContextCompat.checkSelfPermission yields PackageManager.PERMISSION_GRANTED (0) or
            // PERMISSION_DENIED (-1). Testing for "not granted" instead of "equals denied" makes
            // any non-zero result count as missing. Example: with storage granted and phone state
            // refused, the five must-have checks give 0, 0, 0, -1, 0, and only READ_PHONE_STATE is
            // added.
            if (ContextCompat.checkSelfPermission(activity, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        // Passing an array already sized to the list lets toArray fill it in place and return it
        // typed as String[]. A plain toArray() would return Object[], which cannot be cast to
        // String[].
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Convenience overload for one permission. It wraps the name in a one-element array, so the
     * length guard in the array overload always passes. A null name is placed in the array and
     * reaches ActivityCompat.requestPermissions unchanged.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermission(activity, new String[]{permission}, requestCode);
    }

    /**
     * Starts the system permission prompt for the given names. The call returns at once; the
     * user's answers arrive later in the activity's onRequestPermissionsResult, tagged with
     * requestCode, so any follow-up (such as showPermissionDialog for a refusal) belongs in that
     * callback and not after this call.
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        // An empty array, for example the output of getDeniedPermissions when everything is
        // granted, is skipped, so callers need no separate "all granted" check before calling. A
        // null array throws NullPointerException here.
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Logs the app-ops mode of a fixed list of operations for this app, one "NAME: mode" line
     * each, between two banner lines. App-ops modes can differ from the manifest or runtime grant:
     * a permission can be granted while its operation is set to ignored. The numbers are
     * AppOpsManager modes (0 allowed, 1 ignored, 2 errored, 3 default), not the 0/-1 grant values
     * the other dump methods print.
     */
    public static void dumpAllPermissionV4(Context context, String tag) {
        // The app-ops service is fetched once and reused for every check below. Each check passes
        // this app's own uid and package name. checkOp throws SecurityException when the uid does
        // not own the package, so the two arguments must keep coming from the same Context.
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Log.d(tag, ">>>>> Dump all Permission begin V4.");
        // Each line repeats the same pattern: the operation's string constant, the app uid from
        // getApplicationInfo and the package name. A log line such as "OPSTR_FINE_LOCATION: 0"
        // means the operation is allowed, while 1 means calls are silently ignored for this app.
        Log.d(tag, " OPSTR_COARSE_LOCATION: " + aom.checkOp(AppOpsManager.OPSTR_COARSE_LOCATION, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_FINE_LOCATION: " + aom.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_MONITOR_LOCATION: " + aom.checkOp(AppOpsManager.OPSTR_MONITOR_LOCATION, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_MONITOR_HIGH_POWER_LOCATION: " + aom.checkOp(AppOpsManager.OPSTR_MONITOR_HIGH_POWER_LOCATION, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_GET_USAGE_STATS: " + aom.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_READ_CONTACTS: " + aom.checkOp(AppOpsManager.OPSTR_READ_CONTACTS, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_WRITE_CONTACTS: " + aom.checkOp(AppOpsManager.OPSTR_WRITE_CONTACTS , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_READ_CALL_LOG: " + aom.checkOp(AppOpsManager.OPSTR_READ_CALL_LOG , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_WRITE_CALL_LOG: " + aom.checkOp(AppOpsManager.OPSTR_WRITE_CALL_LOG , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_READ_CALENDAR: " + aom.checkOp(AppOpsManager.OPSTR_READ_CALENDAR , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_WRITE_CALENDAR: " + aom.checkOp(AppOpsManager.OPSTR_WRITE_CALENDAR , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_CALL_PHONE: " + aom.checkOp(AppOpsManager.OPSTR_CALL_PHONE , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_READ_SMS: " + aom.checkOp(AppOpsManager.OPSTR_READ_SMS , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_RECEIVE_SMS: " + aom.checkOp(AppOpsManager.OPSTR_RECEIVE_SMS , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_RECEIVE_MMS: " + aom.checkOp(AppOpsManager.OPSTR_RECEIVE_MMS , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_RECEIVE_WAP_PUSH: " + aom.checkOp(AppOpsManager.OPSTR_RECEIVE_WAP_PUSH , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_SEND_SMS: " + aom.checkOp(AppOpsManager.OPSTR_SEND_SMS , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_CAMERA: " + aom.checkOp(AppOpsManager.OPSTR_CAMERA , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_RECORD_AUDIO: " + aom.checkOp(AppOpsManager.OPSTR_RECORD_AUDIO, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_READ_PHONE_STATE: " + aom.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_ADD_VOICEMAIL: " + aom.checkOp(AppOpsManager.OPSTR_ADD_VOICEMAIL, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_USE_SIP: " + aom.checkOp(AppOpsManager.OPSTR_USE_SIP, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_USE_FINGERPRINT: " + aom.checkOp(AppOpsManager.OPSTR_USE_FINGERPRINT, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_BODY_SENSORS: " + aom.checkOp(AppOpsManager.OPSTR_BODY_SENSORS, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_READ_CELL_BROADCASTS: " + aom.checkOp(AppOpsManager.OPSTR_READ_CELL_BROADCASTS, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_READ_EXTERNAL_STORAGE: " + aom.checkOp(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_WRITE_EXTERNAL_STORAGE: " + aom.checkOp(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_SYSTEM_ALERT_WINDOW: " + aom.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW , context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, " OPSTR_WRITE_SETTINGS: " + aom.checkOp(AppOpsManager.OPSTR_WRITE_SETTINGS, context.getApplicationInfo().uid, context.getPackageName()));
        Log.d(tag, "<<<<< Dump all Permission begin V4.");
    }

    /**
     * Logs, for a long fixed list of platform permissions, the value from checkPermissionByPM.
     * That value reflects whether the package as installed holds the permission, regardless of
     * which process or binder call is running. Output is grouped under "Permission block" header
     * lines. Each value is 0 for granted or -1 for denied, so privileged or signature-level names
     * in this list will normally print -1 for an ordinary app.
     */
    public static void dumpAllPermissionV3(Context context, String tag) {
        Log.d(tag, ">>>>> Dump all Permission begin V3.");
        Log.d(tag, "Permission block 1");
        // Goes through checkPermissionByPM instead of calling PackageManager directly, so every
        // line in this method shares one lookup path. Editing that helper changes all of them at
        // once. A line like "ACCESS_FINE_LOCATION: -1" means the package has not been granted the
        // permission.
        Log.d(tag, "ACCESS_CHECKIN_PROPERTIES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCESS_CHECKIN_PROPERTIES));
        Log.d(tag, "ACCESS_COARSE_LOCATION: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCESS_COARSE_LOCATION));
        Log.d(tag, "ACCESS_FINE_LOCATION: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCESS_FINE_LOCATION));
        Log.d(tag, "ACCESS_LOCATION_EXTRA_COMMANDS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS));
        Log.d(tag, "ACCESS_NETWORK_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCESS_NETWORK_STATE));
        Log.d(tag, "ACCESS_NOTIFICATION_POLICY: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCESS_NOTIFICATION_POLICY));
        Log.d(tag, "ACCESS_WIFI_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCESS_WIFI_STATE));
        Log.d(tag, "ACCOUNT_MANAGER: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ACCOUNT_MANAGER));
        Log.d(tag, "ADD_VOICEMAIL: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.ADD_VOICEMAIL));
        Log.d(tag, "BATTERY_STATS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BATTERY_STATS));
        Log.d(tag, "BIND_ACCESSIBILITY_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE));
        Log.d(tag, "BIND_APPWIDGET: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_APPWIDGET));
        Log.d(tag, "Permission block 2");
        Log.d(tag, "BIND_CARRIER_MESSAGING_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_CARRIER_MESSAGING_SERVICE));
        Log.d(tag, "BIND_CARRIER_SERVICES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_CARRIER_SERVICES));
        Log.d(tag, "BIND_CHOOSER_TARGET_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_CHOOSER_TARGET_SERVICE));
        Log.d(tag, "BIND_CONDITION_PROVIDER_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_CONDITION_PROVIDER_SERVICE));
        Log.d(tag, "BIND_DEVICE_ADMIN: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_DEVICE_ADMIN));
        Log.d(tag, "BIND_DREAM_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_DREAM_SERVICE));
        Log.d(tag, "BIND_INCALL_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_INCALL_SERVICE));
        Log.d(tag, "BIND_INPUT_METHOD: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_INPUT_METHOD));
        Log.d(tag, "BIND_MIDI_DEVICE_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_MIDI_DEVICE_SERVICE));
        Log.d(tag, "BIND_NFC_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_NFC_SERVICE));
        Log.d(tag, "BIND_NOTIFICATION_LISTENER_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE));
        Log.d(tag, "BIND_PRINT_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_PRINT_SERVICE));
        Log.d(tag, "BIND_QUICK_SETTINGS_TILE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_QUICK_SETTINGS_TILE));
        Log.d(tag, "BIND_REMOTEVIEWS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_REMOTEVIEWS));
        Log.d(tag, "BIND_SCREENING_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_SCREENING_SERVICE));
        Log.d(tag, "BIND_TELECOM_CONNECTION_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_TELECOM_CONNECTION_SERVICE));
        Log.d(tag, "BIND_TEXT_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_TEXT_SERVICE));
        Log.d(tag, "BIND_TV_INPUT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_TV_INPUT));
        Log.d(tag, "BIND_VOICE_INTERACTION: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_VOICE_INTERACTION));
        Log.d(tag, "BIND_VPN_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_VPN_SERVICE));
        Log.d(tag, "BIND_VR_LISTENER_SERVICE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_VR_LISTENER_SERVICE));
        Log.d(tag, "BIND_WALLPAPER: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BIND_WALLPAPER));
        Log.d(tag, "BLUETOOTH: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BLUETOOTH));
        Log.d(tag, "BLUETOOTH_ADMIN: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BLUETOOTH_ADMIN));
        Log.d(tag, "BLUETOOTH_PRIVILEGED: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BLUETOOTH_PRIVILEGED));
        Log.d(tag, "BODY_SENSORS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BODY_SENSORS));
        Log.d(tag, "BROADCAST_PACKAGE_REMOVED: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BROADCAST_PACKAGE_REMOVED));
        Log.d(tag, "BROADCAST_SMS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BROADCAST_SMS));
        Log.d(tag, "BROADCAST_STICKY: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BROADCAST_STICKY));
        Log.d(tag, "BROADCAST_WAP_PUSH: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.BROADCAST_WAP_PUSH));
        Log.d(tag, "CALL_PHONE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CALL_PHONE));
        Log.d(tag, "CALL_PRIVILEGED: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CALL_PRIVILEGED));
        Log.d(tag, "CAMERA: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CAMERA));
        Log.d(tag, "CAPTURE_AUDIO_OUTPUT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CAPTURE_AUDIO_OUTPUT));
        Log.d(tag, "CAPTURE_SECURE_VIDEO_OUTPUT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CAPTURE_SECURE_VIDEO_OUTPUT));
        Log.d(tag, "CAPTURE_VIDEO_OUTPUT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CAPTURE_VIDEO_OUTPUT));
        Log.d(tag, "CHANGE_COMPONENT_ENABLED_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CHANGE_COMPONENT_ENABLED_STATE));
        Log.d(tag, "CHANGE_CONFIGURATION: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CHANGE_CONFIGURATION));
        Log.d(tag, "CHANGE_NETWORK_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CHANGE_NETWORK_STATE));
        Log.d(tag, "CHANGE_WIFI_MULTICAST_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE));
        Log.d(tag, "CHANGE_WIFI_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CHANGE_WIFI_STATE));
        Log.d(tag, "CLEAR_APP_CACHE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CLEAR_APP_CACHE));
        Log.d(tag, "CONTROL_LOCATION_UPDATES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.CONTROL_LOCATION_UPDATES));
        Log.d(tag, "DELETE_CACHE_FILES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.DELETE_CACHE_FILES));
        Log.d(tag, "DELETE_PACKAGES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.DELETE_PACKAGES));
        Log.d(tag, "DIAGNOSTIC: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.DIAGNOSTIC));
        Log.d(tag, "DISABLE_KEYGUARD: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.DISABLE_KEYGUARD));
        Log.d(tag, "DUMP: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.DUMP));
        Log.d(tag, "EXPAND_STATUS_BAR: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.EXPAND_STATUS_BAR));
        Log.d(tag, "FACTORY_TEST: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.FACTORY_TEST));
        Log.d(tag, "GET_ACCOUNTS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.GET_ACCOUNTS));
        Log.d(tag, "GET_ACCOUNTS_PRIVILEGED: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.GET_ACCOUNTS_PRIVILEGED));
        Log.d(tag, "GET_PACKAGE_SIZE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.GET_PACKAGE_SIZE));
        Log.d(tag, "Permission block 2");
        Log.d(tag, "GET_TASKS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.GET_TASKS));
        Log.d(tag, "GLOBAL_SEARCH: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.GLOBAL_SEARCH));
        Log.d(tag, "INSTALL_LOCATION_PROVIDER: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.INSTALL_LOCATION_PROVIDER));
        Log.d(tag, "INSTALL_PACKAGES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.INSTALL_PACKAGES));
        Log.d(tag, "INSTALL_SHORTCUT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.INSTALL_SHORTCUT));
        Log.d(tag, "INTERNET: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.INTERNET));
        Log.d(tag, "KILL_BACKGROUND_PROCESSES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.KILL_BACKGROUND_PROCESSES));
        Log.d(tag, "LOCATION_HARDWARE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.LOCATION_HARDWARE));
        Log.d(tag, "MANAGE_DOCUMENTS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.MANAGE_DOCUMENTS));
        Log.d(tag, "MASTER_CLEAR: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.MASTER_CLEAR));
        Log.d(tag, "MEDIA_CONTENT_CONTROL: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.MEDIA_CONTENT_CONTROL));
        Log.d(tag, "MODIFY_AUDIO_SETTINGS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.MODIFY_AUDIO_SETTINGS));
        Log.d(tag, "MODIFY_PHONE_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.MODIFY_PHONE_STATE));
        Log.d(tag, "MOUNT_FORMAT_FILESYSTEMS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.MOUNT_FORMAT_FILESYSTEMS));
        Log.d(tag, "MOUNT_UNMOUNT_FILESYSTEMS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS));
        Log.d(tag, "NFC: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.NFC));
        Log.d(tag, "PACKAGE_USAGE_STATS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.PACKAGE_USAGE_STATS));
        Log.d(tag, "Permission block 3");
        Log.d(tag, "PERSISTENT_ACTIVITY: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.PERSISTENT_ACTIVITY));
        Log.d(tag, "PROCESS_OUTGOING_CALLS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.PROCESS_OUTGOING_CALLS));
        Log.d(tag, "READ_CALENDAR: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_CALENDAR));
        Log.d(tag, "READ_CALL_LOG: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_CALL_LOG));
        Log.d(tag, "READ_CONTACTS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_CONTACTS));
        Log.d(tag, "READ_EXTERNAL_STORAGE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_EXTERNAL_STORAGE));
        Log.d(tag, "READ_FRAME_BUFFER: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_FRAME_BUFFER));
        Log.d(tag, "Permission block 4");
        // This permission is given as a plain string instead of a Manifest constant, but it is
        // checked the same way. A name the platform does not know is reported as denied (-1), not
        // as an error, so this line prints -1 rather than failing.
        Log.d(tag, "READ_INPUT_STATE: " + PermissionUtil.checkPermissionByPM(context, "android.permission.READ_INPUT_STATE"));
        Log.d(tag, "READ_LOGS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_LOGS));
        Log.d(tag, "READ_PHONE_STATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_PHONE_STATE));
        Log.d(tag, "READ_SMS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_SMS));
        Log.d(tag, "READ_SYNC_SETTINGS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_SYNC_SETTINGS));
        Log.d(tag, "READ_SYNC_STATS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_SYNC_STATS));
        Log.d(tag, "READ_VOICEMAIL: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.READ_VOICEMAIL));
        Log.d(tag, "REBOOT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.REBOOT));
        Log.d(tag, "RECEIVE_BOOT_COMPLETED: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.RECEIVE_BOOT_COMPLETED));
        Log.d(tag, "RECEIVE_MMS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.RECEIVE_MMS));
        Log.d(tag, "RECEIVE_SMS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.RECEIVE_SMS));
        Log.d(tag, "RECEIVE_WAP_PUSH: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.RECEIVE_WAP_PUSH));
        Log.d(tag, "RECORD_AUDIO: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.RECORD_AUDIO));
        Log.d(tag, "REORDER_TASKS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.REORDER_TASKS));
        Log.d(tag, "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        Log.d(tag, "REQUEST_INSTALL_PACKAGES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.REQUEST_INSTALL_PACKAGES));
        Log.d(tag, "Permission block 5");
        Log.d(tag, "RESTART_PACKAGES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.RESTART_PACKAGES));
        Log.d(tag, "SEND_RESPOND_VIA_MESSAGE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SEND_RESPOND_VIA_MESSAGE));
        Log.d(tag, "SEND_SMS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SEND_SMS));
        Log.d(tag, "SET_ALARM: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_ALARM));
        Log.d(tag, "SET_ALWAYS_FINISH: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_ALWAYS_FINISH));
        Log.d(tag, "SET_ANIMATION_SCALE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_ANIMATION_SCALE));
        Log.d(tag, "SET_DEBUG_APP: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_DEBUG_APP));
        Log.d(tag, "Permission block 6");
        Log.d(tag, "SET_PREFERRED_APPLICATIONS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_PREFERRED_APPLICATIONS));
        Log.d(tag, "SET_PROCESS_LIMIT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_PROCESS_LIMIT));
        Log.d(tag, "SET_TIME: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_TIME));
        Log.d(tag, "SET_TIME_ZONE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_TIME_ZONE));
        Log.d(tag, "SET_WALLPAPER: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_WALLPAPER));
        Log.d(tag, "SET_WALLPAPER_HINTS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SET_WALLPAPER_HINTS));
        Log.d(tag, "SIGNAL_PERSISTENT_PROCESSES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SIGNAL_PERSISTENT_PROCESSES));
        Log.d(tag, "STATUS_BAR: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.STATUS_BAR));
        Log.d(tag, "SYSTEM_ALERT_WINDOW: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.SYSTEM_ALERT_WINDOW));
        Log.d(tag, "TRANSMIT_IR: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.TRANSMIT_IR));
        Log.d(tag, "UNINSTALL_SHORTCUT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.UNINSTALL_SHORTCUT));
        Log.d(tag, "UPDATE_DEVICE_STATS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.UPDATE_DEVICE_STATS));
        Log.d(tag, "USE_FINGERPRINT: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.USE_FINGERPRINT));
        Log.d(tag, "USE_SIP: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.USE_SIP));
        Log.d(tag, "VIBRATE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.VIBRATE));
        Log.d(tag, "WAKE_LOCK: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WAKE_LOCK));
        Log.d(tag, "WRITE_APN_SETTINGS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_APN_SETTINGS));
        Log.d(tag, "WRITE_CALENDAR: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_CALENDAR));
        Log.d(tag, "WRITE_CALL_LOG: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_CALL_LOG));
        Log.d(tag, "WRITE_CONTACTS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_CONTACTS));
        Log.d(tag, "WRITE_EXTERNAL_STORAGE: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Log.d(tag, "WRITE_GSERVICES: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_GSERVICES));
        Log.d(tag, "WRITE_SECURE_SETTINGS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_SECURE_SETTINGS));
        Log.d(tag, "WRITE_SETTINGS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_SETTINGS));
        Log.d(tag, "WRITE_SYNC_SETTINGS: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_SYNC_SETTINGS));
        Log.d(tag, "WRITE_VOICEMAIL: " + PermissionUtil.checkPermissionByPM(context, android.Manifest.permission.WRITE_VOICEMAIL));
        Log.d(tag, "<<<<< Dump all Permission end.");
    }

    /**
     * Asks PackageManager whether the app's own package, named by context.getPackageName(), holds
     * the permission. The result is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). Because the
     * lookup is by package, not by calling process, it gives the same answer inside and outside a
     * binder call. This makes it differ from Context.checkCallingOrSelfPermission, which
     * dumpAllPermissionV2 uses.
     */
    public static int checkPermissionByPM(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName());
    }

    /**
     * Logs the same permission list and block layout as dumpAllPermissionV3, but each value comes
     * from Context.checkCallingOrSelfPermission. Outside an incoming binder call this checks the
     * app's own process. Inside one, it grants only if the caller or the app holds the permission,
     * so the output can depend on the thread it runs on. Values are again 0 for granted and -1 for
     * denied.
     */
    public static void dumpAllPermissionV2(Context context, String tag) {
        Log.d(tag, ">>>>> Dump all Permission begin V2.");
        Log.d(tag, "Permission block 1");
        // Each line checks one Manifest permission and appends the int result to its name.
        // Comparing this output with dumpAllPermissionV3 for the same name, for example "CAMERA:
        // 0" here against "CAMERA: -1" there, shows where the process-level and package-level
        // checks disagree.
        Log.d(tag, "ACCESS_CHECKIN_PROPERTIES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_CHECKIN_PROPERTIES));
        Log.d(tag, "ACCESS_COARSE_LOCATION: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION));
        Log.d(tag, "ACCESS_FINE_LOCATION: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION));
        Log.d(tag, "ACCESS_LOCATION_EXTRA_COMMANDS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS));
        Log.d(tag, "ACCESS_NETWORK_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE));
        Log.d(tag, "ACCESS_NOTIFICATION_POLICY: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NOTIFICATION_POLICY));
        Log.d(tag, "ACCESS_WIFI_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE));
        Log.d(tag, "ACCOUNT_MANAGER: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ACCOUNT_MANAGER));
        Log.d(tag, "ADD_VOICEMAIL: " + context.checkCallingOrSelfPermission(android.Manifest.permission.ADD_VOICEMAIL));
        Log.d(tag, "BATTERY_STATS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BATTERY_STATS));
        Log.d(tag, "BIND_ACCESSIBILITY_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE));
        Log.d(tag, "BIND_APPWIDGET: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_APPWIDGET));
        Log.d(tag, "Permission block 2");
        Log.d(tag, "BIND_CARRIER_MESSAGING_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_CARRIER_MESSAGING_SERVICE));
        Log.d(tag, "BIND_CARRIER_SERVICES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_CARRIER_SERVICES));
        Log.d(tag, "BIND_CHOOSER_TARGET_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_CHOOSER_TARGET_SERVICE));
        Log.d(tag, "BIND_CONDITION_PROVIDER_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_CONDITION_PROVIDER_SERVICE));
        Log.d(tag, "BIND_DEVICE_ADMIN: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_DEVICE_ADMIN));
        Log.d(tag, "BIND_DREAM_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_DREAM_SERVICE));
        Log.d(tag, "BIND_INCALL_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_INCALL_SERVICE));
        Log.d(tag, "BIND_INPUT_METHOD: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_INPUT_METHOD));
        Log.d(tag, "BIND_MIDI_DEVICE_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_MIDI_DEVICE_SERVICE));
        Log.d(tag, "BIND_NFC_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_NFC_SERVICE));
        Log.d(tag, "BIND_NOTIFICATION_LISTENER_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE));
        Log.d(tag, "BIND_PRINT_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_PRINT_SERVICE));
        Log.d(tag, "BIND_QUICK_SETTINGS_TILE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_QUICK_SETTINGS_TILE));
        Log.d(tag, "BIND_REMOTEVIEWS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_REMOTEVIEWS));
        Log.d(tag, "BIND_SCREENING_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_SCREENING_SERVICE));
        Log.d(tag, "BIND_TELECOM_CONNECTION_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_TELECOM_CONNECTION_SERVICE));
        Log.d(tag, "BIND_TEXT_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_TEXT_SERVICE));
        Log.d(tag, "BIND_TV_INPUT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_TV_INPUT));
        Log.d(tag, "BIND_VOICE_INTERACTION: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_VOICE_INTERACTION));
        Log.d(tag, "BIND_VPN_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_VPN_SERVICE));
        Log.d(tag, "BIND_VR_LISTENER_SERVICE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_VR_LISTENER_SERVICE));
        Log.d(tag, "BIND_WALLPAPER: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BIND_WALLPAPER));
        Log.d(tag, "BLUETOOTH: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH));
        Log.d(tag, "BLUETOOTH_ADMIN: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN));
        Log.d(tag, "BLUETOOTH_PRIVILEGED: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_PRIVILEGED));
        Log.d(tag, "BODY_SENSORS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BODY_SENSORS));
        Log.d(tag, "BROADCAST_PACKAGE_REMOVED: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BROADCAST_PACKAGE_REMOVED));
        Log.d(tag, "BROADCAST_SMS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BROADCAST_SMS));
        Log.d(tag, "BROADCAST_STICKY: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BROADCAST_STICKY));
        Log.d(tag, "BROADCAST_WAP_PUSH: " + context.checkCallingOrSelfPermission(android.Manifest.permission.BROADCAST_WAP_PUSH));
        Log.d(tag, "CALL_PHONE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE));
        Log.d(tag, "CALL_PRIVILEGED: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PRIVILEGED));
        Log.d(tag, "CAMERA: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA));
        Log.d(tag, "CAPTURE_AUDIO_OUTPUT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CAPTURE_AUDIO_OUTPUT));
        Log.d(tag, "CAPTURE_SECURE_VIDEO_OUTPUT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CAPTURE_SECURE_VIDEO_OUTPUT));
        Log.d(tag, "CAPTURE_VIDEO_OUTPUT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CAPTURE_VIDEO_OUTPUT));
        Log.d(tag, "CHANGE_COMPONENT_ENABLED_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_COMPONENT_ENABLED_STATE));
        Log.d(tag, "CHANGE_CONFIGURATION: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_CONFIGURATION));
        Log.d(tag, "CHANGE_NETWORK_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_NETWORK_STATE));
        Log.d(tag, "CHANGE_WIFI_MULTICAST_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE));
        Log.d(tag, "CHANGE_WIFI_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CHANGE_WIFI_STATE));
        Log.d(tag, "CLEAR_APP_CACHE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CLEAR_APP_CACHE));
        Log.d(tag, "CONTROL_LOCATION_UPDATES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.CONTROL_LOCATION_UPDATES));
        Log.d(tag, "DELETE_CACHE_FILES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.DELETE_CACHE_FILES));
        Log.d(tag, "DELETE_PACKAGES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.DELETE_PACKAGES));
        Log.d(tag, "DIAGNOSTIC: " + context.checkCallingOrSelfPermission(android.Manifest.permission.DIAGNOSTIC));
        Log.d(tag, "DISABLE_KEYGUARD: " + context.checkCallingOrSelfPermission(android.Manifest.permission.DISABLE_KEYGUARD));
        Log.d(tag, "DUMP: " + context.checkCallingOrSelfPermission(android.Manifest.permission.DUMP));
        Log.d(tag, "EXPAND_STATUS_BAR: " + context.checkCallingOrSelfPermission(android.Manifest.permission.EXPAND_STATUS_BAR));
        Log.d(tag, "FACTORY_TEST: " + context.checkCallingOrSelfPermission(android.Manifest.permission.FACTORY_TEST));
        Log.d(tag, "GET_ACCOUNTS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.GET_ACCOUNTS));
        Log.d(tag, "GET_ACCOUNTS_PRIVILEGED: " + context.checkCallingOrSelfPermission(android.Manifest.permission.GET_ACCOUNTS_PRIVILEGED));
        Log.d(tag, "GET_PACKAGE_SIZE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.GET_PACKAGE_SIZE));
        Log.d(tag, "Permission block 2");
        Log.d(tag, "GET_TASKS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.GET_TASKS));
        Log.d(tag, "GLOBAL_SEARCH: " + context.checkCallingOrSelfPermission(android.Manifest.permission.GLOBAL_SEARCH));
        Log.d(tag, "INSTALL_LOCATION_PROVIDER: " + context.checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_LOCATION_PROVIDER));
        Log.d(tag, "INSTALL_PACKAGES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_PACKAGES));
        Log.d(tag, "INSTALL_SHORTCUT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_SHORTCUT));
        Log.d(tag, "INTERNET: " + context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET));
        Log.d(tag, "KILL_BACKGROUND_PROCESSES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.KILL_BACKGROUND_PROCESSES));
        Log.d(tag, "LOCATION_HARDWARE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.LOCATION_HARDWARE));
        Log.d(tag, "MANAGE_DOCUMENTS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.MANAGE_DOCUMENTS));
        Log.d(tag, "MASTER_CLEAR: " + context.checkCallingOrSelfPermission(android.Manifest.permission.MASTER_CLEAR));
        Log.d(tag, "MEDIA_CONTENT_CONTROL: " + context.checkCallingOrSelfPermission(android.Manifest.permission.MEDIA_CONTENT_CONTROL));
        Log.d(tag, "MODIFY_AUDIO_SETTINGS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS));
        Log.d(tag, "MODIFY_PHONE_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.MODIFY_PHONE_STATE));
        Log.d(tag, "MOUNT_FORMAT_FILESYSTEMS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.MOUNT_FORMAT_FILESYSTEMS));
        Log.d(tag, "MOUNT_UNMOUNT_FILESYSTEMS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS));
        Log.d(tag, "NFC: " + context.checkCallingOrSelfPermission(android.Manifest.permission.NFC));
        Log.d(tag, "PACKAGE_USAGE_STATS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS));
        Log.d(tag, "Permission block 3");
        Log.d(tag, "PERSISTENT_ACTIVITY: " + context.checkCallingOrSelfPermission(android.Manifest.permission.PERSISTENT_ACTIVITY));
        Log.d(tag, "PROCESS_OUTGOING_CALLS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.PROCESS_OUTGOING_CALLS));
        Log.d(tag, "READ_CALENDAR: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CALENDAR));
        Log.d(tag, "READ_CALL_LOG: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CALL_LOG));
        Log.d(tag, "READ_CONTACTS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS));
        Log.d(tag, "READ_EXTERNAL_STORAGE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE));
        Log.d(tag, "READ_FRAME_BUFFER: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_FRAME_BUFFER));
        Log.d(tag, "Permission block 4");
        // Plain-string permission name again, checked through the same call as the lines around
        // it. An unknown name comes back as PERMISSION_DENIED (-1) here as well.
        Log.d(tag, "READ_INPUT_STATE: " + context.checkCallingOrSelfPermission("android.permission.READ_INPUT_STATE"));
        Log.d(tag, "READ_LOGS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_LOGS));
        Log.d(tag, "READ_PHONE_STATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE));
        Log.d(tag, "READ_SMS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_SMS));
        Log.d(tag, "READ_SYNC_SETTINGS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_SYNC_SETTINGS));
        Log.d(tag, "READ_SYNC_STATS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_SYNC_STATS));
        Log.d(tag, "READ_VOICEMAIL: " + context.checkCallingOrSelfPermission(android.Manifest.permission.READ_VOICEMAIL));
        Log.d(tag, "REBOOT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.REBOOT));
        Log.d(tag, "RECEIVE_BOOT_COMPLETED: " + context.checkCallingOrSelfPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED));
        Log.d(tag, "RECEIVE_MMS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.RECEIVE_MMS));
        Log.d(tag, "RECEIVE_SMS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.RECEIVE_SMS));
        Log.d(tag, "RECEIVE_WAP_PUSH: " + context.checkCallingOrSelfPermission(android.Manifest.permission.RECEIVE_WAP_PUSH));
        Log.d(tag, "RECORD_AUDIO: " + context.checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO));
        Log.d(tag, "REORDER_TASKS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.REORDER_TASKS));
        Log.d(tag, "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        Log.d(tag, "REQUEST_INSTALL_PACKAGES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.REQUEST_INSTALL_PACKAGES));
        Log.d(tag, "Permission block 5");
        Log.d(tag, "RESTART_PACKAGES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.RESTART_PACKAGES));
        Log.d(tag, "SEND_RESPOND_VIA_MESSAGE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SEND_RESPOND_VIA_MESSAGE));
        Log.d(tag, "SEND_SMS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS));
        Log.d(tag, "SET_ALARM: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_ALARM));
        Log.d(tag, "SET_ALWAYS_FINISH: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_ALWAYS_FINISH));
        Log.d(tag, "SET_ANIMATION_SCALE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_ANIMATION_SCALE));
        Log.d(tag, "SET_DEBUG_APP: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_DEBUG_APP));
        Log.d(tag, "Permission block 6");
        Log.d(tag, "SET_PREFERRED_APPLICATIONS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_PREFERRED_APPLICATIONS));
        Log.d(tag, "SET_PROCESS_LIMIT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_PROCESS_LIMIT));
        Log.d(tag, "SET_TIME: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_TIME));
        Log.d(tag, "SET_TIME_ZONE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_TIME_ZONE));
        Log.d(tag, "SET_WALLPAPER: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_WALLPAPER));
        Log.d(tag, "SET_WALLPAPER_HINTS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SET_WALLPAPER_HINTS));
        Log.d(tag, "SIGNAL_PERSISTENT_PROCESSES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SIGNAL_PERSISTENT_PROCESSES));
        Log.d(tag, "STATUS_BAR: " + context.checkCallingOrSelfPermission(android.Manifest.permission.STATUS_BAR));
        Log.d(tag, "SYSTEM_ALERT_WINDOW: " + context.checkCallingOrSelfPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW));
        Log.d(tag, "TRANSMIT_IR: " + context.checkCallingOrSelfPermission(android.Manifest.permission.TRANSMIT_IR));
        Log.d(tag, "UNINSTALL_SHORTCUT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.UNINSTALL_SHORTCUT));
        Log.d(tag, "UPDATE_DEVICE_STATS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.UPDATE_DEVICE_STATS));
        Log.d(tag, "USE_FINGERPRINT: " + context.checkCallingOrSelfPermission(android.Manifest.permission.USE_FINGERPRINT));
        Log.d(tag, "USE_SIP: " + context.checkCallingOrSelfPermission(android.Manifest.permission.USE_SIP));
        Log.d(tag, "VIBRATE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE));
        Log.d(tag, "WAKE_LOCK: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK));
        Log.d(tag, "WRITE_APN_SETTINGS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_APN_SETTINGS));
        Log.d(tag, "WRITE_CALENDAR: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CALENDAR));
        Log.d(tag, "WRITE_CALL_LOG: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CALL_LOG));
        Log.d(tag, "WRITE_CONTACTS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CONTACTS));
        Log.d(tag, "WRITE_EXTERNAL_STORAGE: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Log.d(tag, "WRITE_GSERVICES: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_GSERVICES));
        Log.d(tag, "WRITE_SECURE_SETTINGS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_SECURE_SETTINGS));
        Log.d(tag, "WRITE_SETTINGS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_SETTINGS));
        Log.d(tag, "WRITE_SYNC_SETTINGS: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_SYNC_SETTINGS));
        Log.d(tag, "WRITE_VOICEMAIL: " + context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_VOICEMAIL));
        Log.d(tag, "<<<<< Dump all Permission end.");
    }

    /**
     * Logs the grant state of a short list of permissions in three labelled sections: location,
     * network and Wi-Fi. It uses ContextCompat.checkSelfPermission, the same check
     * getDeniedPermissions uses, so its output matches what that method would report for these
     * names. Values are 0 for granted and -1 for denied.
     */
    public static void dumpLocationPermission(Context context, String tag) {
        Log.d(tag, "===== Location Permission =====");
        // LOCATION_HARDWARE, CONTROL_LOCATION_UPDATES and INSTALL_LOCATION_PROVIDER are
        // system-level permissions. An ordinary app normally sees -1 for them even when both of
        // APP_NEED_LOCATION_PERMISSIONS print 0.
        Log.d(tag, "LOCATION_HARDWARE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.LOCATION_HARDWARE));
        Log.d(tag, "ACCESS_COARSE_LOCATION: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        Log.d(tag, "ACCESS_FINE_LOCATION: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        Log.d(tag, "ACCESS_LOCATION_EXTRA_COMMANDS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS));
        Log.d(tag, "CONTROL_LOCATION_UPDATES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CONTROL_LOCATION_UPDATES));
        Log.d(tag, "INSTALL_LOCATION_PROVIDER: " + ContextCompat.checkSelfPermission(context, Manifest.permission.INSTALL_LOCATION_PROVIDER));
        // Only a header line is logged between sections, so a reader of the log can tell which
        // group each following value belongs to. Moving a check across a header changes the
        // section it appears under.
        Log.d(tag, "===== Network Permission =====");
        Log.d(tag, "ACCESS_NETWORK_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE));
        Log.d(tag, "CHANGE_NETWORK_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE));
        Log.d(tag, "INTERNET: " + ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET));
        Log.d(tag, "===== Wifi Permission =====");
        Log.d(tag, "ACCESS_WIFI_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE));
        Log.d(tag, "CHANGE_WIFI_MULTICAST_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE));
        Log.d(tag, "CHANGE_WIFI_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE));
    }

    /**
     * Logs the same permission list and block layout as dumpAllPermissionV2 and
     * dumpAllPermissionV3, here through ContextCompat.checkSelfPermission, the check that
     * getDeniedPermissions relies on. Running this alongside the other dump methods shows how the
     * compat check, the calling-or-self check and the package-manager check each report every
     * name. Values are 0 for granted and -1 for denied.
     */
    public static void dumpAllPermission(Context context, String tag) {
        Log.d(tag, ">>>>> Dump all Permission end.");
        Log.d(tag, "Permission block 1");
        // The Context passed in is used for every check below. For the app's own process, an
        // Activity and an application context give the same answer, since the check is by this
        // process's pid and uid.
        Log.d(tag, "ACCESS_CHECKIN_PROPERTIES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_CHECKIN_PROPERTIES));
        Log.d(tag, "ACCESS_COARSE_LOCATION: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        Log.d(tag, "ACCESS_FINE_LOCATION: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        Log.d(tag, "ACCESS_LOCATION_EXTRA_COMMANDS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS));
        Log.d(tag, "ACCESS_NETWORK_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE));
        Log.d(tag, "ACCESS_NOTIFICATION_POLICY: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NOTIFICATION_POLICY));
        Log.d(tag, "ACCESS_WIFI_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE));
        Log.d(tag, "ACCOUNT_MANAGER: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCOUNT_MANAGER));
        Log.d(tag, "ADD_VOICEMAIL: " + ContextCompat.checkSelfPermission(context, Manifest.permission.ADD_VOICEMAIL));
        Log.d(tag, "BATTERY_STATS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BATTERY_STATS));
        Log.d(tag, "BIND_ACCESSIBILITY_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_ACCESSIBILITY_SERVICE));
        Log.d(tag, "BIND_APPWIDGET: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_APPWIDGET));
        Log.d(tag, "Permission block 2");
        Log.d(tag, "BIND_CARRIER_MESSAGING_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_CARRIER_MESSAGING_SERVICE));
        Log.d(tag, "BIND_CARRIER_SERVICES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_CARRIER_SERVICES));
        Log.d(tag, "BIND_CHOOSER_TARGET_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_CHOOSER_TARGET_SERVICE));
        Log.d(tag, "BIND_CONDITION_PROVIDER_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_CONDITION_PROVIDER_SERVICE));
        Log.d(tag, "BIND_DEVICE_ADMIN: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_DEVICE_ADMIN));
        Log.d(tag, "BIND_DREAM_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_DREAM_SERVICE));
        Log.d(tag, "BIND_INCALL_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_INCALL_SERVICE));
        Log.d(tag, "BIND_INPUT_METHOD: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_INPUT_METHOD));
        Log.d(tag, "BIND_MIDI_DEVICE_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_MIDI_DEVICE_SERVICE));
        Log.d(tag, "BIND_NFC_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_NFC_SERVICE));
        Log.d(tag, "BIND_NOTIFICATION_LISTENER_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE));
        Log.d(tag, "BIND_PRINT_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_PRINT_SERVICE));
        Log.d(tag, "BIND_QUICK_SETTINGS_TILE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_QUICK_SETTINGS_TILE));
        Log.d(tag, "BIND_REMOTEVIEWS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_REMOTEVIEWS));
        Log.d(tag, "BIND_SCREENING_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_SCREENING_SERVICE));
        Log.d(tag, "BIND_TELECOM_CONNECTION_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_TELECOM_CONNECTION_SERVICE));
        Log.d(tag, "BIND_TEXT_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_TEXT_SERVICE));
        Log.d(tag, "BIND_TV_INPUT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_TV_INPUT));
        Log.d(tag, "BIND_VOICE_INTERACTION: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_VOICE_INTERACTION));
        Log.d(tag, "BIND_VPN_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_VPN_SERVICE));
        Log.d(tag, "BIND_VR_LISTENER_SERVICE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_VR_LISTENER_SERVICE));
        Log.d(tag, "BIND_WALLPAPER: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BIND_WALLPAPER));
        Log.d(tag, "BLUETOOTH: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH));
        Log.d(tag, "BLUETOOTH_ADMIN: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN));
        Log.d(tag, "BLUETOOTH_PRIVILEGED: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_PRIVILEGED));
        Log.d(tag, "BODY_SENSORS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BODY_SENSORS));
        Log.d(tag, "BROADCAST_PACKAGE_REMOVED: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BROADCAST_PACKAGE_REMOVED));
        Log.d(tag, "BROADCAST_SMS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BROADCAST_SMS));
        Log.d(tag, "BROADCAST_STICKY: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BROADCAST_STICKY));
        Log.d(tag, "BROADCAST_WAP_PUSH: " + ContextCompat.checkSelfPermission(context, Manifest.permission.BROADCAST_WAP_PUSH));
        Log.d(tag, "CALL_PHONE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE));
        Log.d(tag, "CALL_PRIVILEGED: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PRIVILEGED));
        Log.d(tag, "CAMERA: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA));
        Log.d(tag, "CAPTURE_AUDIO_OUTPUT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CAPTURE_AUDIO_OUTPUT));
        Log.d(tag, "CAPTURE_SECURE_VIDEO_OUTPUT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CAPTURE_SECURE_VIDEO_OUTPUT));
        Log.d(tag, "CAPTURE_VIDEO_OUTPUT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CAPTURE_VIDEO_OUTPUT));
        Log.d(tag, "CHANGE_COMPONENT_ENABLED_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_COMPONENT_ENABLED_STATE));
        Log.d(tag, "CHANGE_CONFIGURATION: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_CONFIGURATION));
        Log.d(tag, "CHANGE_NETWORK_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE));
        Log.d(tag, "CHANGE_WIFI_MULTICAST_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE));
        Log.d(tag, "CHANGE_WIFI_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE));
        Log.d(tag, "CLEAR_APP_CACHE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CLEAR_APP_CACHE));
        Log.d(tag, "CONTROL_LOCATION_UPDATES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.CONTROL_LOCATION_UPDATES));
        Log.d(tag, "DELETE_CACHE_FILES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.DELETE_CACHE_FILES));
        Log.d(tag, "DELETE_PACKAGES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.DELETE_PACKAGES));
        Log.d(tag, "DIAGNOSTIC: " + ContextCompat.checkSelfPermission(context, Manifest.permission.DIAGNOSTIC));
        Log.d(tag, "DISABLE_KEYGUARD: " + ContextCompat.checkSelfPermission(context, Manifest.permission.DISABLE_KEYGUARD));
        Log.d(tag, "DUMP: " + ContextCompat.checkSelfPermission(context, Manifest.permission.DUMP));
        Log.d(tag, "EXPAND_STATUS_BAR: " + ContextCompat.checkSelfPermission(context, Manifest.permission.EXPAND_STATUS_BAR));
        Log.d(tag, "FACTORY_TEST: " + ContextCompat.checkSelfPermission(context, Manifest.permission.FACTORY_TEST));
        Log.d(tag, "GET_ACCOUNTS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS));
        Log.d(tag, "GET_ACCOUNTS_PRIVILEGED: " + ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS_PRIVILEGED));
        Log.d(tag, "GET_PACKAGE_SIZE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.GET_PACKAGE_SIZE));
        Log.d(tag, "Permission block 2");
        Log.d(tag, "GET_TASKS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.GET_TASKS));
        Log.d(tag, "GLOBAL_SEARCH: " + ContextCompat.checkSelfPermission(context, Manifest.permission.GLOBAL_SEARCH));
        Log.d(tag, "INSTALL_LOCATION_PROVIDER: " + ContextCompat.checkSelfPermission(context, Manifest.permission.INSTALL_LOCATION_PROVIDER));
        Log.d(tag, "INSTALL_PACKAGES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.INSTALL_PACKAGES));
        Log.d(tag, "INSTALL_SHORTCUT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.INSTALL_SHORTCUT));
        Log.d(tag, "INTERNET: " + ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET));
        Log.d(tag, "KILL_BACKGROUND_PROCESSES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.KILL_BACKGROUND_PROCESSES));
        Log.d(tag, "LOCATION_HARDWARE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.LOCATION_HARDWARE));
        Log.d(tag, "MANAGE_DOCUMENTS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.MANAGE_DOCUMENTS));
        Log.d(tag, "MASTER_CLEAR: " + ContextCompat.checkSelfPermission(context, Manifest.permission.MASTER_CLEAR));
        Log.d(tag, "MEDIA_CONTENT_CONTROL: " + ContextCompat.checkSelfPermission(context, Manifest.permission.MEDIA_CONTENT_CONTROL));
        Log.d(tag, "MODIFY_AUDIO_SETTINGS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS));
        Log.d(tag, "MODIFY_PHONE_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_PHONE_STATE));
        Log.d(tag, "MOUNT_FORMAT_FILESYSTEMS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.MOUNT_FORMAT_FILESYSTEMS));
        Log.d(tag, "MOUNT_UNMOUNT_FILESYSTEMS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS));
        Log.d(tag, "NFC: " + ContextCompat.checkSelfPermission(context, Manifest.permission.NFC));
        Log.d(tag, "PACKAGE_USAGE_STATS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.PACKAGE_USAGE_STATS));
        Log.d(tag, "Permission block 3");
        Log.d(tag, "PERSISTENT_ACTIVITY: " + ContextCompat.checkSelfPermission(context, Manifest.permission.PERSISTENT_ACTIVITY));
        Log.d(tag, "PROCESS_OUTGOING_CALLS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.PROCESS_OUTGOING_CALLS));
        Log.d(tag, "READ_CALENDAR: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR));
        Log.d(tag, "READ_CALL_LOG: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG));
        Log.d(tag, "READ_CONTACTS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS));
        Log.d(tag, "READ_EXTERNAL_STORAGE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE));
        Log.d(tag, "READ_FRAME_BUFFER: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_FRAME_BUFFER));
        Log.d(tag, "Permission block 4");
        // Plain-string name checked through ContextCompat like the others. An unrecognised name
        // prints -1 because it is reported as denied.
        Log.d(tag, "READ_INPUT_STATE: " + ContextCompat.checkSelfPermission(context, "android.permission.READ_INPUT_STATE"));
        Log.d(tag, "READ_LOGS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_LOGS));
        Log.d(tag, "READ_PHONE_STATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE));
        Log.d(tag, "READ_SMS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS));
        Log.d(tag, "READ_SYNC_SETTINGS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SYNC_SETTINGS));
        Log.d(tag, "READ_SYNC_STATS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SYNC_STATS));
        Log.d(tag, "READ_VOICEMAIL: " + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_VOICEMAIL));
        Log.d(tag, "REBOOT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.REBOOT));
        Log.d(tag, "RECEIVE_BOOT_COMPLETED: " + ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED));
        Log.d(tag, "RECEIVE_MMS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_MMS));
        Log.d(tag, "RECEIVE_SMS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS));
        Log.d(tag, "RECEIVE_WAP_PUSH: " + ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_WAP_PUSH));
        Log.d(tag, "RECORD_AUDIO: " + ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO));
        Log.d(tag, "REORDER_TASKS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.REORDER_TASKS));
        Log.d(tag, "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        Log.d(tag, "REQUEST_INSTALL_PACKAGES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES));
        Log.d(tag, "Permission block 5");
        Log.d(tag, "RESTART_PACKAGES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.RESTART_PACKAGES));
        Log.d(tag, "SEND_RESPOND_VIA_MESSAGE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_RESPOND_VIA_MESSAGE));
        Log.d(tag, "SEND_SMS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS));
        Log.d(tag, "SET_ALARM: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_ALARM));
        Log.d(tag, "SET_ALWAYS_FINISH: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_ALWAYS_FINISH));
        Log.d(tag, "SET_ANIMATION_SCALE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_ANIMATION_SCALE));
        Log.d(tag, "SET_DEBUG_APP: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_DEBUG_APP));
        Log.d(tag, "Permission block 6");
        Log.d(tag, "SET_PREFERRED_APPLICATIONS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_PREFERRED_APPLICATIONS));
        Log.d(tag, "SET_PROCESS_LIMIT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_PROCESS_LIMIT));
        Log.d(tag, "SET_TIME: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_TIME));
        Log.d(tag, "SET_TIME_ZONE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_TIME_ZONE));
        Log.d(tag, "SET_WALLPAPER: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_WALLPAPER));
        Log.d(tag, "SET_WALLPAPER_HINTS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SET_WALLPAPER_HINTS));
        Log.d(tag, "SIGNAL_PERSISTENT_PROCESSES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SIGNAL_PERSISTENT_PROCESSES));
        Log.d(tag, "STATUS_BAR: " + ContextCompat.checkSelfPermission(context, Manifest.permission.STATUS_BAR));
        Log.d(tag, "SYSTEM_ALERT_WINDOW: " + ContextCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW));
        Log.d(tag, "TRANSMIT_IR: " + ContextCompat.checkSelfPermission(context, Manifest.permission.TRANSMIT_IR));
        Log.d(tag, "UNINSTALL_SHORTCUT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.UNINSTALL_SHORTCUT));
        Log.d(tag, "UPDATE_DEVICE_STATS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.UPDATE_DEVICE_STATS));
        Log.d(tag, "USE_FINGERPRINT: " + ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT));
        Log.d(tag, "USE_SIP: " + ContextCompat.checkSelfPermission(context, Manifest.permission.USE_SIP));
        Log.d(tag, "VIBRATE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE));
        Log.d(tag, "WAKE_LOCK: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WAKE_LOCK));
        Log.d(tag, "WRITE_APN_SETTINGS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_APN_SETTINGS));
        Log.d(tag, "WRITE_CALENDAR: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR));
        Log.d(tag, "WRITE_CALL_LOG: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG));
        Log.d(tag, "WRITE_CONTACTS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS));
        Log.d(tag, "WRITE_EXTERNAL_STORAGE: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Log.d(tag, "WRITE_GSERVICES: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_GSERVICES));
        Log.d(tag, "WRITE_SECURE_SETTINGS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS));
        Log.d(tag, "WRITE_SETTINGS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS));
        Log.d(tag, "WRITE_SYNC_SETTINGS: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SYNC_SETTINGS));
        Log.d(tag, "WRITE_VOICEMAIL: " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_VOICEMAIL));
        Log.d(tag, "<<<<< Dump all Permission end.");
    }

    /**
     * Runs one PermissionChecker check of ACCESS_FINE_LOCATION for the current process. It uses
     * Process.myPid, Process.myUid and the app's package name, and logs nothing under the given
     * tag. PermissionChecker also takes the app-ops state into account, so it combines what
     * dumpAllPermission and dumpAllPermissionV4 look at separately.
     */
    public static void dumpAllPermissionV5(Context context, String tag) {
        // The pid, uid and package must all describe the same app for the check to be meaningful.
        // Taking all three from the running process and its Context keeps them consistent.
        PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid(), context.getPackageName());
    }

    /**
     * Maps each of the five APP_MUST_HAVE_PERMISSIONS strings to a fixed Chinese-language label
     * used in the dialog text. Any other string, such as an ACCESS_FINE_LOCATION name, is returned
     * unchanged. A null input also comes back as null, because every comparison is made on the
     * constant, and "x".equals(null) is false rather than an exception.
     */
    public static String getPermissionDes(String per) {
        // The parameter itself is reassigned and then returned, so the "no match" case needs no
        // separate branch. Matching is exact and case-sensitive: a trailing space or the short
        // form "READ_EXTERNAL_STORAGE" falls through and is returned as given.
        if ("android.permission.READ_EXTERNAL_STORAGE".equals(per)) {
            per = "读取存储器权限";
        } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(per)) {
            per = "写入存储器权限";
        } else if ("android.permission.CHANGE_NETWORK_STATE".equals(per)) {
            per = "更改网络权限";
        } else if ("android.permission.READ_PHONE_STATE".equals(per)) {
            per = "读取手机状态权限";
        } else if ("android.permission.CHANGE_WIFI_STATE".equals(per)) {
            per = "更改WIFI权限";
        }
        // Returns either the label or the original string. Callers can format the result directly
        // without a null or match check, unless they passed null.
        return per;
    }

    /**
     * Shows a modal alert explaining that the app needs the given permission. The message embeds
     * the getPermissionDes label into a fixed format string, so a permission without a label
     * appears by its full name. The positive button opens this app's system details page, and the
     * negative button finishes the activity. It must be called on the UI thread while the activity
     * is still alive, or showing the dialog fails.
     */
    public static void showPermissionDialog(final Activity activity, String permission, int requestCode) {
        // The title comes from a string resource, while the message and both button texts are
        // fixed Chinese literals in code. Only the title therefore follows the app's resource
        // localisation. String.format fills the single %s with the label; for example, passing
        // READ_PHONE_STATE inserts its phone-state label into the sentence.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dlg_title)
                .setMessage(String.format("畅呼吸应用需要%s, 才能正常运行，请赋予相应权限。", getPermissionDes(permission)))
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    // Clicking either button also dismisses the dialog by the default AlertDialog
                    // behaviour, so neither handler needs to close it.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands off to the settings screen without finishing the activity, so the
                        // activity is still there when the user returns from settings. Re-checking
                        // the permission at that point (for example in onResume) is up to the
                        // caller.
                        startApplicationDetailSettings(activity);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // The negative handler ends the screen, so declining the explanation exits the
                    // activity that needed the permission.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the activity captured by the final parameter. If the dialog is
                        // instead dismissed with back or an outside touch, which the builder still
                        // allows, this handler does not run and the activity stays open.
                        activity.finish();
                    }
                }).create();
        // The dialog object is not kept, so callers cannot dismiss it later. A second call while
        // one is showing stacks a second dialog.
        dialog.show();
    }

    /**
     * Opens the system "app details" page for this package, where the user can grant permissions
     * by hand. If no activity on the device handles that action, it shows a long toast from a
     * string resource and returns instead of throwing.
     */
    public static void startApplicationDetailSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets startActivity work from a non-Activity Context such as the application
        // context; starting an activity from one without this flag throws. With an Activity
        // context the flag opens settings in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Builds a URI of the form "package:<packageName>", which the details action needs to pick
        // which app's page to show. The null fragment leaves nothing after the name.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // resolveActivity returns null when nothing can handle the intent. Checking first avoids
        // the ActivityNotFoundException startActivity would throw on such devices, and the early
        // return keeps the toast as the only effect in that case.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, R.string.permission_act_not_find, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Reached only after the intent resolved. The user then leaves the app, and no result is
        // returned to the caller; any change in grants must be detected by checking again later.
        context.startActivity(intent);
    }
}
