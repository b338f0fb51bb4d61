/*
 * Uploads an AirPurifierExtraProperty map to the cloud for one device and retries a failed upload
 * by calling startUpload again from the error callback. The caller's callback gets the first
 * success, or the last error once retries run out, and onStart is ignored.
 */
package com.draberen.smarthome.app.airpurifier.service;

import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class DeviceInfoTask {
    private static final int MAX_RETRY_COUNT = 5;

    private AirPurifierDevice mAirPurifierDevice;

    /**
     * Never reset, so the five retries are shared by every upload started through the same task
     * instance.
     */
    private int mHasRetryCount = 0;

    public DeviceInfoTask(AirPurifierDevice airPurifierDevice) {
        mAirPurifierDevice = airPurifierDevice;
    }

    public void startUpload(final AirPurifierExtraProperty property, final RESTfulCallback<String> callback) {
        // With no device it returns without calling the callback at all.
        if (mAirPurifierDevice == null) {
           return;
        }
        ChxRestful.getInstance().setDeviceProperty(mAirPurifierDevice.getProductId(),
                mAirPurifierDevice.getDeviceId(), property.getPropertyMap(), new
                RESTfulCallback<String>() {
                    @Override
                    public void onResponse(int code, String info) {
                        if (callback != null) {
                            callback.onResponse(code, info);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        // A task sends at most six requests. The first failure raises the count to
                        // 1, and the sixth failure finds the count at 5, so that error goes to the
                        // callback.
                        if (mHasRetryCount < MAX_RETRY_COUNT) {
                            mHasRetryCount++;
                            startUpload(property, callback);
                            LogUtil.d("faied upload ,retry upload, mHasRetryCount=" + mHasRetryCount);
                        } else {
                            if (callback != null) {
                                callback.onError(code, info);
                            }
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });

    }
}
