/*
 * Products list row that wraps one air purifier device and reports the air purifier type, so the
 * adapter picks that row's holder.
 */
package com.draberen.smarthome.app.main.device.item;

import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;

public class AirPurifierItem implements IItem {
    private final AirPurifierDevice mDevice;

    public AirPurifierItem(AirPurifierDevice device) {
        mDevice = device;
    }

    public AirPurifierDevice getDevice() {
        return mDevice;
    }

    @Override
    public int getType() {
        return TYPE_AIR_PURIFIER;
    }
}
