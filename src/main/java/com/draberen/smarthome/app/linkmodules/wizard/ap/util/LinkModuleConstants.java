/*
 * Holds shared string keys and integer type codes as compile-time constants, so the code that
 * stores values and the code that reads them agree. Some key strings differ from their constant
 * names: KEY_EXTRA_TARGET_SSID_PASSWORD is "TARGET_SSID_PWD", so always use the constant.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

public class LinkModuleConstants {

    public static final String KEY_LINK_MODULE_RESULT_STATE = "key_link_module_result_state";
    public static final String KEY_LINK_MODULE_RESULT_DESCRIBE = "key_link_module_result_describe";
    public static final String KEY_LINK_MODULE_TYPE = "link_module_type";
    public static final int TYPE_LINK_A3XX = 1;
    public static final int TYPE_LINK_H3XX = 2;
    public static final String KEY_LINK_MODULE_INFO = "LINK_MODULE_INFO";
    public static final String KEY_EXTRA_TARGET_SSID = "TARGET_SSID";
    public static final String KEY_EXTRA_TARGET_SSID_MAC = "TARGET_SSID_MAC";
    public static final String KEY_EXTRA_TARGET_SSID_PASSWORD = "TARGET_SSID_PWD";
    public static final String KEY_EXTRA_TARGET_SSID_IS5G = "TARGET_SSID_IS5G";
    public static final String KEY_EXTRA_CHX_DEVICE_SCAN_RESULT = "SCAN_RESULT";
}
