/*
 * Body for setDevice, holding MCU version, MCU mode and name; the snake_case field names are the
 * JSON keys as written.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request;

public class DeviceDetailRequest {

    /**
     * mcu_version : 0
     * mcu_mod : 0
     * name : null
     */

    private int mcu_version;
    /**
     * mcu_version is a primitive int, so it is 0 when never set, while mcu_mod and name stay null.
     */
    private String mcu_mod;
    private String name;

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
