/*
 * Products list row that wraps one humidifier device; its humidifier type makes the adapter build
 * and bind a HumidifierHolder for it.
 */
package com.draberen.smarthome.app.main.device.item;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;

public class HumidifierItem implements IItem {
    private final HumidifierDevice mDevice;

    public HumidifierItem(HumidifierDevice device) {
        mDevice = device;
    }

    public HumidifierDevice getDevice() {
        return mDevice;
    }

    @Override
    public int getType() {
        return TYPE_HUMIDIFIER;
    }
}
