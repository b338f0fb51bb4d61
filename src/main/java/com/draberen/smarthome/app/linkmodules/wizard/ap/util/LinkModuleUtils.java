/*
 * Helpers for the AP link wizard. They pick the MAC to expect for a device's access point and test
 * a device SSID against a link type, using ChxUtils.isA3xxSSID and isH3xxSSID. They also map link
 * types 1 and 2 to fixed product ids.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;

public class LinkModuleUtils {

    /**
     * Returns the MAC bare and upper-case. It is unchanged for A3xx matches, has its last byte
     * lowered by one for H3xx matches, and is "" otherwise. H3xx example: "aa:bb:cc:dd:ee:10"
     * gives "AABBCCDDEE0F".
     */
    public static String getDeviceAPMac(String deviceSsid, String deviceMac) {
        if (!ChxUtils.isA3xxSSID(deviceSsid, deviceMac)) {
            if (ChxUtils.isH3xxSSID(deviceSsid)) {
                String [] bytesStr = deviceMac.split(":");
                byte [] bytes = new byte[bytesStr.length];
                for (int i = 0; i < bytesStr.length; i++) {
                    // Each colon-separated part must be hex, or parseInt throws
                    // NumberFormatException.
                    bytes[i] = (byte) Integer.parseInt(bytesStr[i], 16);
                    if (i == bytesStr.length - 1) {
                        // Only the last byte changes, with no borrow into the one before it. 0x00
                        // wraps to -1, which %02x prints as "ff".
                        bytes[i] = (byte) (bytes[i] - 1);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < bytes.length; i++) {
                    String s = String.format("%02x", bytes[i]);
                    if (sb.length() == 0) {
                        sb.append(s);
                    } else {
                        sb.append(":");
                        sb.append(s);
                    }
                }
                deviceMac = sb.toString();
            } else {
                deviceMac = "";
            }

        }

        // 去掉":"
        deviceMac = deviceMac.replace(":", "");
        deviceMac = deviceMac.toUpperCase();

        return deviceMac;
    }

    public static boolean isCHXDevice(String deviceSSID, String deviceBSSID, int type) {
        // 不区分大小写
        deviceSSID = deviceSSID.toUpperCase();

        boolean isCHXDevice = false;
        if (type == 1) {
            isCHXDevice = ChxUtils.isA3xxSSID(deviceSSID, deviceBSSID);
        } else if (type == 2) {
            isCHXDevice = ChxUtils.isH3xxSSID(deviceSSID);
        }
        // Stays false for any type other than 1 or 2.
        return isCHXDevice;
    }

    public static final String getProductId(int type) {
        String productId = "";
        switch (type) {
            case 1:
                productId = "160fa6b1b95b03e9160fa6b1b95b2401";
                break;
            case 2:
                productId = "160fa8b6c78e03e9160fa8b6c78e6001";
                break;
        }
        // Any type other than 1 or 2 falls through the switch and returns "".
        return productId;
    }
}
