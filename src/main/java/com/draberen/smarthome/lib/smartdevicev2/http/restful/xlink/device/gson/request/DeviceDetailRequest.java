/*
 * Request body for the device-detail PUT, carrying a name, an MCU version number and an MCU mod
 * string, with field names matching the JSON keys.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.request;

public class DeviceDetailRequest {
    /**
     * name : 测试灯
     * mcu_version : 20161012
     */

    private int mcu_version;
    /**
     * With Gson's default settings a null name or mcu_mod is left out of the JSON, while an unset
     * mcu_version is sent as 0.
     */
    private String name;
    private String mcu_mod;

    public int getMcu_version() {
        return mcu_version;
    }

    public void setMcu_version(int mcu_version) {
        this.mcu_version = mcu_version;
    }

    public String getMcu_mod() {
        return mcu_mod;
    }

    public void setMcu_mod(String mcu_mod) {
        this.mcu_mod = mcu_mod;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
