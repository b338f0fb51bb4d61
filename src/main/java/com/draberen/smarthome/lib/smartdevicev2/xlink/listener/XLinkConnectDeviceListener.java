/*
 * Adapts an xlink connect task's lifecycle to a CallbackListener. The start and error events are
 * logged and passed on, and an error is reduced to its description string. On completion the
 * connected XDevice is matched by MAC address to the device already held by ChxDeviceManager. If
 * none is found, a new ChxDevice is wrapped around it, and the callback gets a ChxDevice rather
 * than the raw SDK object. The callback may be null, in which case events are only logged.
 */
package com.draberen.smarthome.lib.smartdevicev2.xlink.listener;

import android.util.Log;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.model.XDevice;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class XLinkConnectDeviceListener extends XLinkTaskListener {

    private CallbackListener mCallback = null;

    public XLinkConnectDeviceListener(CallbackListener callback) {
        mCallback = callback;
    }

    @Override
    public void onError(XLinkCoreException e) {
        LogUtil.d("XLinkConnectDeviceTask onError() called with: errorCode = [" + Log.getStackTraceString(e) + "]");
        if (mCallback != null) {
            mCallback.onError(e.getErrorDescStr());
        }
    }

    @Override
    public void onStart() {
        LogUtil.d("XLinkConnectDeviceTask onStart() called");
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    public void onComplete(Object result) {
        LogUtil.d("XLinkConnectDeviceTask onComplete() called with: result = [" + result + "]");
        // The task's result must be an XDevice, or this cast throws ClassCastException.
        XDevice xDevice = (XDevice) result;
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(xDevice.getMacAddress());
        // The cached instance is preferred so callers share its state. A new wrapper is not added
        // to the manager here.
        if(device == null){
            device = new ChxDevice(xDevice);
        }
        if (mCallback != null) {
            mCallback.onComplete(device);
        }
    }
}
