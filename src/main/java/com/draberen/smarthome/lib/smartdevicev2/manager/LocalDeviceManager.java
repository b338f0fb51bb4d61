/*
 * Keeps an in-memory table of local devices, keyed by upper-cased MAC address, behind a
 * process-wide singleton. init must run before any other instance method, because it creates the
 * map that every other method reads. updateXDevice either wraps a new XDevice in a LocalDevice or
 * swaps it into the existing wrapper for that MAC, then stores the wrapper again. getAllDevices
 * returns a sorted copy, and removeDevice posts an UpdateListEvent on the default EventBus when an
 * entry was actually removed.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.aldevia.sdk.v5.model.XDevice;

import com.draberen.smarthome.lib.smartdevicev2.eventbus.UpdateListEvent;
import com.draberen.smarthome.lib.smartdevicev2.xlink.device.LocalDevice;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalDeviceManager {

    private static final String TAG = LocalDeviceManager.class.getSimpleName();

    private static LocalDeviceManager sDeviceManager = null;

    private Context mContext = null;

    /**
     * Stays null until init; keys are upper-case MAC strings.
     */
    private HashMap<String, LocalDevice> mDevicesMap = null;

    public static LocalDeviceManager getInstance() {
        if (sDeviceManager == null) {
            // The second null check under the class lock stops two threads that both passed the
            // first check from each creating a manager.
            synchronized (LocalDeviceManager.class) {
                if (sDeviceManager == null) {
                    sDeviceManager = new LocalDeviceManager();
                    LogUtil.d(sDeviceManager.getSelfTag() + " New LocalDeviceManager");
                }
            }
        }
        return sDeviceManager;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Replaces the map, so calling init again drops every stored device.
        mDevicesMap = new HashMap<>();
        LogUtil.d(sDeviceManager.getSelfTag() + " init");
    }

    @NonNull
    private void addDevice(@NonNull LocalDevice value) {
        LogUtil.d(String.format("%s addDevice, list.size: %s, value: %s", getSelfTag(), getSize(), value == null ? "Null" : value.getMacAddress()));
        // Upper-casing the key lets getDevice, which also upper-cases, find the device whatever
        // case the caller used; a device with the same MAC replaces the earlier entry.
        mDevicesMap.put(value.getMacAddress().toUpperCase(), value);
    }

    public void removeDevice(String key) {
        // The key is used exactly as given; the event is posted only when an entry existed.
        LocalDevice device = mDevicesMap.remove(key);
        if (device == null) {
            LogUtil.d(getSelfTag() + " Remove device fail, mac " + key + " has been removed.");
        } else {
            LogUtil.d(getSelfTag() + " Remove device success :" + device.getXDevice().getMacAddress());
            EventBus.getDefault().post(new UpdateListEvent());
        }
    }

    public List<LocalDevice> getAllDevices() {
        // Sorting a copy leaves the map untouched.
        List<LocalDevice> result = new ArrayList<>(mDevicesMap.values());
        LogUtil.d(String.format("%s getAllDevices, list.size: %s, result.size: %s", getSelfTag(), getSize(), result.size()));
        // Orders by subscription timestamp, newest first: for timestamps 5 and 9, compare(5, 9)
        // returns 1, so 9 comes first. Equal timestamps return 0, and Collections.sort is stable,
        // so those devices keep the map's iteration order.
        Collections.sort(result, new Comparator<LocalDevice>() {
            @Override
            public int compare(LocalDevice o1, LocalDevice o2) {
                long d1_l = o1.getSubTimestamp();
                long d2_l = o2.getSubTimestamp();
                int result = 0;
                if (d1_l > d2_l) {
                    result = -1;
                } else if (d1_l < d2_l) {
                    result = 1;
                }
                LogUtil.d("compare " + o1.getDeviceName() + "; " + o2.getDeviceName() + "; result:" + result);
                return result;
            }
        });
        for (LocalDevice device : result) {
            LogUtil.d("name:" + device.getDeviceName() + "; time:" + device.getSubTimestamp());
        }
        return result;
    }

    public int getSize() {
        return mDevicesMap.size();
    }

    @NonNull
    public LocalDevice getDevice(@NonNull String mac) {
        // Returns null when no device with that MAC is stored.
        LocalDevice result = mDevicesMap.get(mac.toUpperCase());
        LogUtil.e(String.format("%s getDevice %s, list.size: %s, found: %s", getSelfTag(), mac, getSize(), result));
        return result;
    }

    @Nullable
    public LocalDevice updateXDevice(@NonNull XDevice xDevice) {
        LocalDevice localDevice = getDevice(xDevice.getMacAddress());
        if (localDevice == null) {
            localDevice = new LocalDevice(xDevice);
            LogUtil.e("updateXDevice add device:" + xDevice.getMacAddress());
        } else {
            LogUtil.e("updateXDevice update device, pre: " + localDevice.getXDevice().getMacAddress() + "; new:" + xDevice.getMacAddress());
            // Keeps the existing LocalDevice object, so callers holding it see the new XDevice.
            localDevice.setXDevice(xDevice);
        }
        // Runs for both branches; for an existing device it just puts the same object under the
        // same key.
        addDevice(localDevice);
        return localDevice;
    }

    public void clear() {
        // The new Exception is only logged to record the call stack; nothing is thrown.
        Log.e(TAG, "clear " + sDeviceManager.hashCode(), new Exception());
        mDevicesMap.clear();
    }

    private String getSelfTag() {
        // The singleton's hash code serves as a log tag that tells manager instances apart.
        return String.valueOf(sDeviceManager.hashCode());
    }

    public void disconnectAllDevice() {
        // Only changes each device's local connection state; the devices stay in the map.
        for (String mac : mDevicesMap.keySet()) {
            mDevicesMap.get(mac).getXDevice().setLocalConnectionState(XDevice.State.DISCONNECTED);
        }
    }
}
