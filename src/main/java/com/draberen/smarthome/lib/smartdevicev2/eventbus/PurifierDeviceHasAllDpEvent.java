/*
 * Event that carries one purifier's MAC address, fixed at construction with no way to change it.
 */
package com.draberen.smarthome.lib.smartdevicev2.eventbus;

public class PurifierDeviceHasAllDpEvent {

    private String mMacAddress = null;

    public PurifierDeviceHasAllDpEvent(String macAddress) {
        mMacAddress = macAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
