/*
 * Row model for a plain device. Name and device id are fixed at construction; MAC address, power
 * switch and connection state are set afterwards and start as null, false and null.
 */
package com.draberen.smarthome.app.main.device.item;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;

/**
 * A plain device row (no dedicated screen): name, id, MAC address, power and connection state.
 */
public class DeviceItem implements IItem {
    private final String mName;
    private final int mDeviceId;
    private String mMacAdd;
    /**
     * Power state as last set; false until setSwitch is called.
     */
    private boolean mSwitch;
    private ChxDevice.State mConnectState;

    public DeviceItem(String name, int deviceId) {
        mName = name;
        mDeviceId = deviceId;
    }

    public String getName() {
        return mName;
    }

    public String getMacAdd() {
        return mMacAdd;
    }

    public void setMacAdd(String macAdd) {
        mMacAdd = macAdd;
    }

    public boolean getSwitch() {
        return mSwitch;
    }

    public void setSwitch(boolean on) {
        mSwitch = on;
    }

    public void setConnectState(ChxDevice.State state) {
        mConnectState = state;
    }

    @Override
    public int getType() {
        return TYPE_DEVICE;
    }
}
