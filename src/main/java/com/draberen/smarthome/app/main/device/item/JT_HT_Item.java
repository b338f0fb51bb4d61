/*
 * Products list row that wraps one JT_HT_Device; its type makes the adapter bind a JT_HT_Holder on
 * the humidifier layout.
 */
package com.draberen.smarthome.app.main.device.item;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble.JT_HT_Device;

public class JT_HT_Item implements IItem {
    private final JT_HT_Device mDevice;

    public JT_HT_Item(JT_HT_Device device) {
        mDevice = device;
    }

    public JT_HT_Device getDevice() {
        return mDevice;
    }

    @Override
    public int getType() {
        return TYPE_JT_HT;
    }
}
