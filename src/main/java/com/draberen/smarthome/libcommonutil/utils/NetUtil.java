/*
 * Reads the phone's network state from the system connectivity, Wi-Fi and location services, and
 * opens the matching settings screens. Each service is fetched through the application context,
 * and a null service gives the method's empty answer. Most Wi-Fi getters go through
 * getCurrentWifiInfo, and a missing WifiInfo turns into "", null, false or 0 depending on the
 * method. Only getActiveWifiMac also checks that the active connection is Wi-Fi before it reads
 * the BSSID.
 */
package com.draberen.smarthome.libcommonutil.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {
    /**
     * This is the text that WifiInfo.getSSID returns when no SSID can be read, so getCurrentSSID
     * treats it like no network.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        // The application context is used so the service lookup does not depend on which context
        // the caller passed.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a network that exists and is connected counts. A connecting or disconnected network
        // gives false.
        return info != null && info.isConnected();
    }

    public static boolean hasNetwork(Context context) {
        // Same result as isNetworkConnected.
        return isNetworkConnected(context);
    }

    public static boolean getNetworkInfo(Context context) {
        // Despite its name, this returns the same boolean as isNetworkConnected.
        return isNetworkConnected(context);
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getCurrentWifiInfo(Context context) {
        WifiManager wm = wifiManager(context);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** SSID of the joined Wi-Fi without quotes, "" when none. */
    public static String getCurrentSSID(Context context) {
        WifiInfo info = getCurrentWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) return "";
        // The system puts quotes around UTF-8 SSIDs, so "\"Home\"" becomes "Home". The length
        // check keeps a lone quote from being cut to an invalid range.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** BSSID (access point mac) of the joined Wi-Fi, "" when none. */
    public static String getCurrentBSSID(Context context) {
        WifiInfo info = getCurrentWifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /** BSSID of the active network when it is Wi-Fi, else null. */
    public static String getActiveWifiMac(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // If the active network is connected but is mobile data, the result is null, even when a
        // WifiInfo is still around.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiInfo wifiInfo = getCurrentWifiInfo(context);
        return wifiInfo == null ? null : wifiInfo.getBSSID();
    }

    public static boolean is5GWifi(Context context) {
        WifiInfo info = getCurrentWifiInfo(context);
        if (info == null) return false;
        int freq = info.getFrequency();
        // Frequencies are in MHz, so this open range 4900..5900 selects the 5 GHz band. A 2.4 GHz
        // link such as 2437 gives false.
        return freq > 4900 && freq < 5900;
    }

    /** The phone's IPv4 address: the Wi-Fi one, else the first non-loopback interface's, else "". */
    public static String getIPAddress(Context context) {
        WifiInfo info = getCurrentWifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip != 0) {
            // WifiInfo keeps the IPv4 address with its first octet in the lowest byte. For
            // example, 0x0101A8C0 prints as 192.168.1.1.
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        }
        try {
            // This fallback is used when there is no Wi-Fi address (ip is 0). It returns the first
            // IPv4 address that is not loopback, in the order the system lists the interfaces, for
            // example a mobile-data one. If the listing fails, it is logged and "" is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("getIPAddress failed", e);
        }
        return "";
    }

    /** Signal level 0..4 of an RSSI. */
    public static int getWifiLevel(int rssi) {
        // With 5 levels the result is 0..4, and a stronger RSSI gives a higher level.
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    public static boolean isOpenLocGPSService(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled counts as location on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Wi-Fi on and location on (the phone lists no Wi-Fi scan results without both). */
    public static boolean isOpenWifiService(Context context) {
        WifiManager wm = wifiManager(context);
        return wm != null && wm.isWifiEnabled() && isOpenLocGPSService(context);
    }

    public static void openGPSSettings(Context context) {
        startSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static void gotoWifiServiceSettings(Context context) {
        startSettings(context, Settings.ACTION_WIFI_SETTINGS);
    }

    private static void startSettings(Context context, String action) {
        Intent intent = new Intent(action);
        // A non-activity context cannot start an activity in its own task, so the new-task flag is
        // added. If the settings screen fails to start, it is only logged.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("start settings failed: " + action, e);
        }
    }
}
