/*
 * Adds to CallbackListener a hook that receives each scanned ChxDevice.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;

public interface ScanCallbackListener extends CallbackListener{
    void onScanResult(ChxDevice device);
}
