/*
 * Receives the outcome of a device sync task and reconciles the local device registry with it,
 * forwarding start, error and completion to an optional CallbackListener. On completion an empty
 * result clears the manager. Otherwise each device with a MAC is stored in ChxDeviceManager and
 * its MAC-to-id pair is cached and saved, local devices the server did not return are removed, and
 * data point meta info is requested. Both paths then start a worker thread that fetches missing
 * property data and posts the final device list to the callback on the main thread.
 */
package com.draberen.smarthome.lib.smartdevicev2.xlink.listener;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.model.XDevice;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.DeviceIdCache;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 设备同步完成的回调。
 */
public class XLinkSyncDeviceListener extends XLinkTaskListener {
    /**
     * Reuses the ChxRestful tag so sync logs sit under the same tag as the REST calls.
     */
    private static final String TAG = ChxRestful.TAG;

    /**
     * May be null; every use is null-checked, so without a listener only logging happens.
     */
    private CallbackListener mCallback = null;
    /**
     * Bound to the main looper so the completion posted from the worker thread reaches the
     * callback on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public XLinkSyncDeviceListener(CallbackListener callback) {
        mCallback = callback;
    }

    @Override
    public void onError(XLinkCoreException e) {
        // The full stack trace is only logged; the callback receives just the error description
        // string.
        String throwMsg = Log.getStackTraceString(e);
        Log.e(TAG, "sync device listener onError. " + e.getErrorDescStr() +
                "; throw: " + throwMsg);
        if (mCallback != null) {
            mCallback.onError(e.getErrorDescStr());
        }
    }

    @Override
    public void onStart() {
        Log.w(TAG, "sync device listener onStart.");
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    public void onComplete(Object obj) {
        //接收同步到的设备
        List<XDevice> list = (List<XDevice>) obj;
        Log.w(TAG, "sync device onComplete list.size:" + list.size());

        // An empty sync result drops the whole local registry; fetchDeviceProperty below still
        // runs, so the callback still gets getAllDevices() afterwards.
        if (list.size() <= 0) {
            ChxDeviceManager.getInstance().clear();
        } else {
            // 存放服务端列表里的mac地址，用于检测本地数据缓存是否有不存在的设备
            List<String> macList = new ArrayList<>();
            //遍历所有获取到的设备并存到ChxDeviceManager类中的设备列表
            for (XDevice xdevice : list) {
                Log.e(TAG, String.format(
                        "Get device info mac: %s; " +
                                "device_id: %s; " +
                                "name: %s; connect: %s",
                        xdevice.getMacAddress(),
                        xdevice.getDeviceId(),
                        xdevice.getDeviceName(),
                        xdevice.getConnectionState()));
                String mac = xdevice.getMacAddress();
                // Devices without a MAC are skipped entirely: not stored, not cached and not put
                // in macList.
                if (TextUtils.isEmpty(mac)) {
                    continue;
                }
                // 将mac存到列表里
                macList.add(mac);
                ChxDeviceManager.getInstance().updateXDevice(xdevice);
                DeviceIdCache.getInstance().putDeviceInfo(mac, xdevice.getDeviceId());
            }

            // 强制保存设备列表
            DeviceIdCache.getInstance().saveDevice();
            // remove the device which is not exist in the list
            for (ChxDevice device : ChxDeviceManager.getInstance().getAllDevices()) {
                String mac = device.getMacAddress();
                // Example: local devices A, B, C and a sync returning A and C give macList [A, C],
                // so only B is removed. Because macList never holds empty MACs, a local device
                // with an empty MAC is also removed here.
                if (macList.indexOf(mac) < 0) {
                    Log.e(TAG, "Local device mac " + mac + " is not in the sync list. Remove it");
                    ChxDeviceManager.getInstance().removeDevice(mac);
                }
            }

            // 拉取DataPoint 信息
            ChxRestful.getInstance().syncDataPointMetaInfo(list);
        }
        // Runs on both branches, so the callback's onComplete always comes from the worker
        // thread's post, never directly from here.
        fetchDeviceProperty();
    }

    /**
     * 拉取同步到的设备数据的property信息
     */
    private void fetchDeviceProperty() {
        // The property requests are synchronous (fetchPropertyInThread returns the Response), so
        // they run on their own thread rather than the caller's.
        new Thread("fetchDeviceProperty") {
            @Override
            public void run() {
                super.run();
                for (ChxDevice device : ChxDeviceManager.getInstance().getAllDevices()) {
                    // Only devices whose raw property is still empty are fetched; ones that
                    // already have data are skipped.
                    if (TextUtils.isEmpty(device.getPropertyRaw())) {
                        Response response = device.fetchPropertyInThread();
                        // A null Response means the fetch failed; it is logged and the loop goes
                        // on to the next device.
                        if (response != null) {
                            Log.e(TAG, "Device:" + device.getDeviceId() + "; property raw:" +
                                    response.body());
                        } else {
                            Log.e(TAG, "Device:" + device.getDeviceId() +
                                    "; property raw: exception");
                        }
                    }
                }

                // Posted only after every device has been tried, whether its fetch succeeded or
                // not.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            Log.e(TAG, "fetchDeviceProperty onPostExecute");
                            mCallback.onComplete(ChxDeviceManager.getInstance().getAllDevices());
                        }
                    }
                });
            }
        }.start();
    }
}
