/*
 * Central constants and switches for the library: SSID prefixes, product IDs, SDK and protocol
 * version values, server endpoints, timeouts and mutable logging flags. Endpoint values are read
 * from JVM system properties when the class loads and fall back to built-in defaults, so overrides
 * must be set before Config is first touched. enableDebug flips the logging flags together and
 * pushes the same setting into the logging utilities and ChxRestful.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.libcommonutil.utils.ChxLogUtils;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

public class Config {
    public static final String CHX_A3XX_SSID = "SMARTISAN_";
    public static final String CHX_A3XX_SSID_V2 = "CHANGHUXI_";

    public static final String CHX_H3XX_SSID = "H330_WIFI_AP";
    public static final String CHX_H3XX_SSID_V2 = "CHANGHUXI_H330_";

    /**
     * Changed only through setDebugOperation; enableDebug leaves it alone.
     */
    public static boolean DEBUG_OPERATION = true;
    public static final int DEBUG_OPERATION_CLICK_COUNT = 3;

    public static final String ACCOUNT_COMPANY_ID = "YOUR_COMPANY_ID";
    public static final String AIR_PURIFIER_A3XX = "160fa6b1b95b03e9160fa6b1b95b2401";
    public static final String HUMIDIFIER_H3XX = "160fa8b6c78e03e9160fa8b6c78e6001";
    public static final String JT_HT_01 = "0878968";
    public static final String DEBUG_TAG = "CHX";

    public static final int XLINK_SDK_V5 = 5;
    public static final int XLINK_SDK_V6 = 6;

    public static final int MQTT_CLIENT_VERSION = 2;

    public static final int XLINK_SDK_VERSION = XLINK_SDK_V6;

    /**
     * Each flag occupies its own bit.
     */
    public static final int FLAG_PROTOCOL_VERSION_V5 = 0x01;
    public static final int FLAG_PROTOCOL_VERSION_V6 = 0x02;

    public static  boolean FORWARD_SAVE_LOG = true;
    public static  boolean SAVE_CRASH_LOG = true;

    public static  boolean PRINT_XLINK_LOG = true;
    public static  boolean PRINT_RETROFIT = false;

    public static final boolean SUPPORT_SMART_PLAN = false;

    public static void enableDebug(boolean enable) {
        PRINT_XLINK_LOG = enable;
        FORWARD_SAVE_LOG = enable;
        SAVE_CRASH_LOG = enable;
        PRINT_RETROFIT = enable;
        LogUtil.enableError(enable);
        LogUtil.enableDebug(enable);
        ChxLogUtils.enableDebug(enable);
        ChxRestful.getInstance().setPrintLog(enable);
    }

    public static void setDebugOperation(boolean enable) {
        DEBUG_OPERATION = enable;
    }

    /**
     * Returns a fixed-size list of the two product IDs; JT_HT_01 is not included.
     */
    public static List<String> getProductList() {
        return Arrays.asList(Config.AIR_PURIFIER_A3XX, Config.HUMIDIFIER_H3XX);
    }


    /*
     * API server
     */
    public static final String XLINK_RESTFUL_API_SERVER = System.getProperty("smarthome.cloud.url", "https://vendor-api.cloud.example");
    /**
     * Integer.getInteger falls back to the default when the property is absent or is not a valid
     * integer.
     */
    public static final int XLINK_API_SERVER_PORT = Integer.getInteger("smarthome.cloud.port", 443);

    public static final String HOST_CM_FORMAL = System.getProperty("smarthome.mqtt.host", "mqtt.aldevia.cn");
    public static final int XLINK_CLOUD_SERVER_PORT = Integer.getInteger("smarthome.mqtt.port", 1883);
    /**
     * Reads the same property as HOST_CM_FORMAL, so one override sets both; only the defaults
     * differ.
     */
    public static final String CONFIG_CLOUD_SERVER = System.getProperty("smarthome.mqtt.host", "vendor-cm.cloud.example");

    /*
     * account
     */
    public static final String SMARTISAN_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String SMARTISAN_API_SERVER = System.getProperty("smarthome.account.url", "https://api-account.vendor.example/");
    public static final String SMARTISAN_COOKIE_API_SERVER = System.getProperty("smarthome.cookie.url", "https://account.vendor.example/");
    public static final String SMARTISAN_OAUTH_API_SERVER = System.getProperty("smarthome.oauth.url", "https://api.vendor.example/");

    public static final int DEVICE_SYNC_TIMEOUT = 10000;
    public static final int DEVICE_SCAN_TIMEOUT = 90000;
    public static final int DEVICE_ADD_DEVICE_TIMEOUT = 60000;
    // 12 days
    public static final int INVITE_HOME_QR_CODE_EXPIRE_TIME = 1000 * 3600 * 24 * 12;
    public static final int DEVICE_RETRY_INTERVAL = 1000;

    /**
     * The quoted T and Z are literal characters in this pattern, so Z is not parsed as a zone
     * offset.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
}
