/*
 * Holds a device's extra property JSON, in which local_info, wifi_info and ble_info are each kept
 * as a JSON string. Those strings are decoded on demand into the nested Locale, Wifi and BLE
 * holders. fromJson parses the outer text with Gson, and each getter then parses its own inner
 * string with JsonUtil. Whenever fromJson or a getter's decode yields null, it returns an empty
 * object instead, and dumpInfo and the device dump depend on that.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

/**
 * 設備附加信息
 * {
 * "wifi_info":{
 * "ssid_name":"xiaomi",
 * "ssid_mac":"abcd"
 * },
 * "ble_info":{
 * "device_name":"JTMFJ",
 * "device_address":"11223344",
 * "device_alias":"薄荷A9"
 * }
 * }
 */

public class HumidifierExtraProperty {
    public static final String KEY_LOCAL_INFO = "local_info";
    public static final String KEY_WIFI_INFO = "wifi_info";
    public static final String KEY_BLE_PAIRING = "ble_info";
    /**
     * These fields hold nested JSON text, not decoded objects. Gson maps fields by name, so the
     * field names must match the keys in the raw JSON.
     */
    public String local_info;
    public String wifi_info;
    public String ble_info;

    public static class Locale {
        public String latitude; // 纬度
        public String longitude; // 经度
        public String city_id; // 城市id
        public String city_name; // 城市
        public String address;
    }


    public Locale getLocalInfo() {
        // A null result becomes an empty Locale whose fields are all null, so callers can read
        // fields without a null check.
        Locale locale = JsonUtil.fromJson(local_info, Locale.class);
        if (locale == null) {
            locale = new Locale();
        }
        return locale;
    }

    public static class Wifi {
        public String ssid_name;
        public String ssid_mac;
    }

    public Wifi getWifiInfo() {
        Wifi wifi = JsonUtil.fromJson(wifi_info, Wifi.class);
        if (wifi == null) {
            wifi = new Wifi();
        }
        return wifi;
    }

    public static class BLE {
        public String device_name;
        public String device_address;
        public String device_alias;
    }

    public BLE getBle() {
        BLE ble = JsonUtil.fromJson(ble_info, BLE.class);
        if (ble == null) {
            ble = new BLE();
        }
        return ble;
    }

    public String dumpInfo() {
        StringBuilder dumpInfoBuilder = new StringBuilder();
        Locale localInfo = this.getLocalInfo();
        Wifi wifiInfo = this.getWifiInfo();
        BLE ble = this.getBle();
        if (localInfo == null) {
            dumpInfoBuilder.append("localInfo is null\n");
        } else {
            // A field that is not set prints as the text null, because String.format renders null
            // %s arguments that way.
            dumpInfoBuilder.append(String.format("经纬度: %s, %s%n", localInfo.latitude, localInfo.longitude));
            dumpInfoBuilder.append(String.format("城市id: %s%n", localInfo.city_id));
            dumpInfoBuilder.append(String.format("城市: %s%n", localInfo.city_name));
            dumpInfoBuilder.append(String.format("地址: %s%n", localInfo.address));
        }

        if (wifiInfo == null) {
            dumpInfoBuilder.append("wifiInfo is null\n");
        } else {
            dumpInfoBuilder.append(String.format("ssid: %s%n", wifiInfo.ssid_name));
            dumpInfoBuilder.append(String.format("ssid mac: %s%n", wifiInfo.ssid_mac));
        }
        if(ble==null){
            dumpInfoBuilder.append("ble is null\n");
        } else {
            dumpInfoBuilder.append(String.format("温湿度计名称: %s%n", ble.device_name));
            dumpInfoBuilder.append(String.format("地址: %s%n", ble.device_address));
            dumpInfoBuilder.append(String.format("别名: %s%n", ble.device_alias));
        }
        return dumpInfoBuilder.toString();
    }


    public static HumidifierExtraProperty fromJson(String raw) {
        Gson gson = new Gson();
        HumidifierExtraProperty humidifierProperty = null;
        try {
            // A malformed string is logged and swallowed. For a null or empty raw string Gson
            // returns null, and every one of these cases ends in an empty property object.
            humidifierProperty = gson.fromJson(raw, HumidifierExtraProperty.class);
        } catch (JsonSyntaxException e) {
            LogUtil.e("Get humidifier exception, raw:" + raw);
            LogUtil.e("Get humidifier json exception:", e);
        }
        if (humidifierProperty == null) {
            humidifierProperty = new HumidifierExtraProperty();
        }
        return humidifierProperty;
    }

    public String toJson() {
        // Uses the same field names as fromJson, so the output can be parsed back with fromJson.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
