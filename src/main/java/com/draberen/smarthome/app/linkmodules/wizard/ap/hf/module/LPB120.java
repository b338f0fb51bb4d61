/*
 * Keeps the WifiManager passed in at construction and calls init() from the constructor.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.hf.module;

import android.net.wifi.WifiManager;

public class LPB120 {
    private final WifiManager mWifiManager;
    public LPB120(WifiManager wifiManager){
        mWifiManager = wifiManager;
        init();
    }
    private void init() {

    }

}
