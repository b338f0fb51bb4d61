/*
 * Bluetooth LE device names and GATT UUID strings for finding and talking to the JT-HT-V1 and H330
 * devices, plus an intent-extra key for scan results.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

public class BLEConstants {
    public static final String EXTRA_BLE_SCAN_RESULT = "BLE_SCAN_RESULT";

    public static final String TEMP_UUID = "00001888-0000-1000-8000-00805f9b34fb";

    // kong qi zhi liang JT-HT-V1
    public static final String JT_HT_V1_NAME = "JT-HT-V1";
    /**
     * The service, data and write UUIDs differ only in the last digits of their first field.
     */
    public static final String JT_HT_V1_SERVICE_UUID = "7F860111-C72A-40AE-A444-0CB644238512";
    /**
     * Standard Client Characteristic Configuration descriptor; the H330 write descriptor below
     * uses the same UUID.
     */
    public static final String JT_HT_V1_DATA_UUID_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String JT_HT_V1_DATA_UUID = "7F860112-C72A-40AE-A444-0CB644238512";
    public static final String JT_HT_V1_DATA_WRITE_UUID = "7F860113-C72A-40AE-A444-0CB644238512";



    // h330


    // blt name
    public static final String H330_NAME = "BLE-H330";
    // blt service uuid
    public static final String H330_SERVICE_UUID = "0000ffa0-0000-1000-8000-00805f9b34fb";
    // blt write uuid
    public static final String H330_SERVICE_CHARACTERISTIC_WRITE = "0000ffa1-0000-1000-8000-00805f9b34fb";
    // blt write descriptor
    public static final String H330_SERVICE_CHARACTERISTIC_WRITE_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    // device uuid
    public static final String H330_UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
}
