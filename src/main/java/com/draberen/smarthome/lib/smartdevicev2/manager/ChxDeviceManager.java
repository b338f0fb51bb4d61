/*
 * Holds the devices known to the app in a map keyed by upper-cased MAC address, so lookups ignore
 * case. updateXDevice is the only way in: it wraps or refreshes a device, stores it, posts an
 * UpdateListEvent and starts the run-state monitor. A successful removal and every clear also post
 * that event, and getAllDevices hands out a copy sorted with the newest subscription first. init
 * must run before any other method, because the map is created there.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.aldevia.sdk.v5.model.XDevice;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.control.RunStateMonitor;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.UpdateListEvent;
import com.draberen.smarthome.libcommonutil.utils.ChxLogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChxDeviceManager {


    private static final String TAG = ChxDeviceManager.class.getSimpleName();

    /**
     * Null until init; values are keyed by getMacAddress() upper-cased.
     */
    private HashMap<String, ChxDevice> mDevicesMap = null;

    private static ChxDeviceManager sDeviceManager = null;

    private Context mContext = null;

    public static ChxDeviceManager getInstance() {
        if (sDeviceManager == null) {
            synchronized (ChxDeviceManager.class) {
                if (sDeviceManager == null) {
                    sDeviceManager = new ChxDeviceManager();
                    ChxLogUtils.d(TAG, sDeviceManager.getSelfTag() + " New ChxDeviceManager");
                }
            }
        }
        return sDeviceManager;
    }

    /**
     * Each call builds a fresh map, so a second init discards every device already held.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mDevicesMap = new HashMap<>();
        ChxLogUtils.d(TAG, sDeviceManager.getSelfTag() + " init");
    }

    private void addDevice(ChxDevice device) {
        ChxLogUtils.w(TAG, String.format("%s addDevice, list.size: %s, value: %s", getSelfTag(), getSize(), device == null ? "Null" : device.getMacAddress()));
        // A device whose MAC matches an existing key, in any letter case, replaces that entry.
        mDevicesMap.put(device.getMacAddress().toUpperCase(), device);
        EventBus.getDefault().post(new UpdateListEvent());
        //启动 RunState 查询任务
        RunStateMonitor.getInstance().start();
    }

    public void removeDevice(String macAddress) {
        // Upper-cases the key to match how devices are stored; a null MAC finds nothing and is
        // logged as already removed.
        ChxDevice removeDevice = mDevicesMap.remove(macAddress == null ? null : macAddress.toUpperCase());
        if (removeDevice == null) {
            ChxLogUtils.w(TAG, getSelfTag() + " Remove device fail, mac " + macAddress + " has been removed.");
        } else {
            ChxLogUtils.w(TAG, getSelfTag() + " Remove device success :" + removeDevice.getMacAddress());
            EventBus.getDefault().post(new UpdateListEvent());
        }
    }

    public List<ChxDevice> getAllDevices() {
        // Sorting a copy leaves the map untouched, and callers may change the returned list
        // freely.
        List<ChxDevice> result = new ArrayList<ChxDevice>(mDevicesMap.values());
        ChxLogUtils.w(TAG, String.format("%s getAllDevices, list.size: %s, result.size: %s", getSelfTag(), getSize(), result.size()));
        // newest subscription first
        Collections.sort(result, new Comparator<ChxDevice>() {
            @Override
            public int compare(ChxDevice o1, ChxDevice o2) {
                long o1Timestamp = o1.getSubTimestamp();
                long o2Timestamp = o2.getSubTimestamp();
                // Larger timestamps sort first, e.g. 200 before 100; equal ones give 0 and keep
                // their order, since Collections.sort is stable.
                int compareValue = o1Timestamp > o2Timestamp ? -1 : (o1Timestamp < o2Timestamp ? 1 : 0);
                ChxLogUtils.d(TAG, "compare " + o1.getDeviceName() + "; " + o2.getDeviceName() + "; result:" + compareValue);
                return compareValue;
            }
        });
        for (ChxDevice device : result) {
            ChxLogUtils.d(TAG, "name:" + device.getDeviceName() + "; time:" + device.getSubTimestamp());
        }
        return result;
    }

    public int getSize() {
        return mDevicesMap.size();
    }

    public ChxDevice getDevice(String mac) {
        // A null or empty MAC returns null without touching the map.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        ChxDevice result = mDevicesMap.get(mac.toUpperCase());
        ChxLogUtils.d(TAG, String.format("%s getDevice %s, list.size: %s, found: %s", getSelfTag(), mac, getSize(), result));
        return result;
    }

    public void disconnectAllDevice() {
    }

    public ChxDevice updateXDevice(XDevice device) {
        ChxDevice chxDevice = getDevice(device.getMacAddress());
        if (chxDevice == null) {
            chxDevice = new ChxDevice(device);
            ChxLogUtils.d(TAG, "updateXDevice add device:" + device.getMacAddress());
        } else {
            ChxLogUtils.d(TAG, "updateXDevice update device, pre: " + chxDevice.getMacAddress()
                    + "; new:" + device.getMacAddress());
            chxDevice.setXDevice(device);
        }
        // Runs for new and existing devices alike, so every update re-posts UpdateListEvent and
        // calls start on the monitor again.
        addDevice(chxDevice);
        return chxDevice;
    }

    public void clear() {
        // Logs with a new Exception to record the caller's stack trace.
        ChxLogUtils.w(TAG, "clear " + sDeviceManager.hashCode(), new Exception());
        mDevicesMap.clear();
        EventBus.getDefault().post(new UpdateListEvent());
    }

    /**
     * Uses the singleton's hash code so log lines can tell instances apart.
     */
    private String getSelfTag() {
        return String.valueOf(sDeviceManager.hashCode());
    }

}
