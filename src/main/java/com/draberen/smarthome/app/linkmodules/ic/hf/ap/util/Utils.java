/*
 * Static helpers with no shared state apart from a private SharedPreferences file. Command
 * builders return plain text ending in a carriage return. decodeModule parses replies and also
 * reads remembered modules back: saveDevice stores Module.toString and getDevice decodes it, so a
 * stored value that no longer parses gives null.
 */
package com.draberen.smarthome.app.linkmodules.ic.hf.ap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.draberen.smarthome.app.linkmodules.ic.hf.ap.model.Module;
import com.draberen.smarthome.libcommonutil.utils.NetUtil;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the HF module link: AT command text, module replies and the modules remembered per
 * network. The module port and broadcast address are settings (smarthome.module.port,
 * smarthome.module.broadcast).
 */
public class Utils {
    private static final String PREFS = "hf_modules";
    private static final String CMD_SCAN_MODULES = "HF-A11ASSISTHREAD";

    public static String broadcastIp() {
        // The default is used when the system property is absent.
        return System.getProperty("smarthome.module.broadcast", "255.255.255.255");
    }

    public static int getUdpPort(Context context) {
        // Integer.getInteger also falls back to the default when the property is not a valid
        // number.
        return Integer.getInteger("smarthome.module.port", 48899);
    }

    public static String getCMDScanModules(Context context) {
        return CMD_SCAN_MODULES;
    }

    public static String getSettingApSSID(Context context) {
        return NetUtil.getCurrentSSID(context);
    }

    public static String removeDoubleQuotes(String s) {
        // Strips quotes only when the value is at least two characters long and quoted at both
        // ends; for example "home" in quotes gives home, and an unquoted value comes back as it
        // was.
        if (s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static String intToIpAddress(int ip) {
        // The int holds the address low byte first; example: 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    public static String generateWsssid(String ssid) {
        return "AT+WSSSID=" + ssid + "\r";
    }

    /** AT+WSKEY=auth,encryption,key after the security the router's scan entry advertises. */
    public static String generateWskeyCmd(ScanResult scanResult, String pwd) {
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        // Open security when no password is given or the capabilities name neither WPA nor WEP,
        // for example "[ESS]".
        if (TextUtils.isEmpty(pwd) || !(caps.contains("WPA") || caps.contains("WEP"))) {
            return "AT+WSKEY=OPEN,NONE\r";
        }
        if (caps.contains("WEP")) {
            return "AT+WSKEY=SHARED,WEP-A," + pwd + "\r";
        }
        // Example: "[WPA2-PSK-CCMP][ESS]" with password p gives AT+WSKEY=WPA2PSK,AES,p, and
        // "[WPA-PSK-TKIP]" gives WPAPSK,TKIP.
        String auth = caps.contains("WPA2") || caps.contains("RSN") ? "WPA2PSK" : "WPAPSK";
        return "AT+WSKEY=" + auth + "," + (caps.contains("CCMP") ? "AES" : "TKIP") + "," + pwd + "\r";
    }

    /** A module from an "ip,mac,mid" reply, null when the text is not one. */
    public static Module decodeModule(String reply) {
        String[] parts = reply.trim().split(",");
        if (parts.length < 3 || !parts[0].matches("\\d{1,3}(\\.\\d{1,3}){3}") || !parts[1].matches("[0-9A-Fa-f]{12}")) {
            return null;
        }
        // The MAC is upper-cased, so remembered and fresh replies compare alike.
        return new Module(parts[0], parts[1].toUpperCase(), parts[2]);
    }

    public static List<Module> decodePackets(Context context, List<DatagramPacket> packets) {
        List<Module> modules = new ArrayList<>();
        for (DatagramPacket packet : packets) {
            // Replies that do not parse are skipped, so the list can be shorter than packets, or
            // empty.
            Module module = decodeModule(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            if (module != null) {
                modules.add(module);
            }
        }
        return modules;
    }

    public static void saveDevice(Context context, String key, Module module) {
        // apply writes in the background; the stored text uses the same ip,mac,mid form that
        // decodeModule reads.
        prefs(context).edit().putString(key, module.toString()).apply();
    }

    public static Module getDevice(Context context, String key) {
        String value = prefs(context).getString(key, null);
        // A missing key gives null without any parsing.
        return value == null ? null : decodeModule(value);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
