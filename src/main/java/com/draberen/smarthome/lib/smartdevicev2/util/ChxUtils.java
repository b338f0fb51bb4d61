/*
 * Static helpers that check Wi-Fi SSIDs and product IDs against the prefixes and IDs in Config,
 * and format a firmware version string.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.content.Context;
import android.text.TextUtils;

import com.draberen.smarthome.lib.smartdevicev2.R;

public class ChxUtils {

    /**
     * Case-insensitive. With the first prefix, the MAC without colons need only appear somewhere
     * in the SSID; with the V2 prefix, the SSID minus that prefix must equal it. For example, MAC
     * aa:bb:cc:dd:ee:ff needs the suffix AABBCCDDEEFF. Both arguments must be non-null.
     */
    public static boolean isA3xxSSID(String ssid, String mac) {
        String upperSsid = ssid.toUpperCase();
        if (upperSsid.startsWith(Config.CHX_A3XX_SSID.toUpperCase())) {
            String upperMac = mac.replaceAll(":", "").toUpperCase();
            return upperSsid.contains(upperMac);
        }
        if (upperSsid.startsWith(Config.CHX_A3XX_SSID_V2.toUpperCase())) {
            String upperMac = mac.replaceAll(":", "").toUpperCase();
            return upperSsid.replaceAll(Config.CHX_A3XX_SSID_V2.toUpperCase(), "").equalsIgnoreCase(upperMac);
        }
        return false;
    }

    public static boolean isH3xxSSID(String ssid) {
        String upperSsid = ssid.toUpperCase();
        return upperSsid.startsWith(Config.CHX_H3XX_SSID.toUpperCase())
                || upperSsid.startsWith(Config.CHX_H3XX_SSID_V2.toUpperCase());
    }

    public static boolean isA3XX(String productId) {
        return TextUtils.equals(productId, Config.AIR_PURIFIER_A3XX);
    }

    public static boolean isH3XX(String productId) {
        return TextUtils.equals(productId, Config.HUMIDIFIER_H3XX);
    }

    public static boolean isJT_HT(String productId) {
        return TextUtils.equals(productId, Config.JT_HT_01);
    }

    public static String formatDeviceVer(Context mContext, String version) {
        // Version "3" becomes "V 3.0" before it is inserted into the string resource.
        version = String.format("V %s.0", version);
        return mContext.getResources().getString(R.string.setting_upgrade_version, version);
    }
}
