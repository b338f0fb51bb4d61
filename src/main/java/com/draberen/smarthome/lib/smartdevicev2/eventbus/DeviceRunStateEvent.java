/*
 * Event that carries one device's MAC address, fixed at construction and read back through a
 * getter.
 */
package com.draberen.smarthome.lib.smartdevicev2.eventbus;

public class DeviceRunStateEvent {

    private String mMacAddress = null;

    public DeviceRunStateEvent(String macAddress) {
        mMacAddress = macAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
