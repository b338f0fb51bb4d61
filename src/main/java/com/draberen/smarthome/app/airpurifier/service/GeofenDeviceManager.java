/*
 * Keeps a process-wide in-memory list of GeofenceDevice entries, one per MAC address, and syncs
 * their geofence properties with the cloud through ChxRestful. Lookups by MAC feed the query
 * helpers, which fall back to defaults when nothing is cached. loadDeviceProperty fetches and
 * parses properties synchronously, and hasChange compares a fetched entry with the cached one.
 * uploadAirPurifierDevice and addAirPurifierDevice write to the cache through updateDevice first,
 * then upload asynchronously and report STATUS_SUCCESS or STATUS_FAILED to the listener.
 */
package com.draberen.smarthome.app.airpurifier.service;

import android.text.TextUtils;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class GeofenDeviceManager {
    /**
     * Cache shared by every caller of the singleton. Entries are added only through updateDevice,
     * which keeps at most one per MAC, and lookups scan the list linearly.
     */
    private List<GeofenceDevice> mDevices;

    private GeofenDeviceManager() {
        mDevices = new ArrayList<>();
    }

    /**
     * Holder idiom: the instance is built when Hold is first loaded, which the JVM does once and
     * thread-safely.
     */
    public static GeofenDeviceManager getInstance() {
        return GeofenDeviceManager.Hold.sInstance;
    }

    /**
     * Returns the first entry whose MAC equals the argument exactly, which is case-sensitive.
     * Returns null for a null or empty MAC or when nothing matches.
     */
    public GeofenceDevice getByMacAddress(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        for (int i = 0; i < mDevices.size(); i++) {
            GeofenceDevice device = mDevices.get(i);
            if (mac.equals(device.getMacAddress())) {
                return device;
            }
        }
        return null;
    }

    public boolean hasGeofenceDevice(String mac) {
        return getByMacAddress(mac) != null;
    }

    public void removeGeofenDevice(String mac) {
        GeofenceDevice device = getByMacAddress(mac);
        if (device != null) {
            mDevices.remove(device);
        }
    }

    public void removeAllGeofenDevice() {
        mDevices.clear();
    }

    public boolean isSwitchOpen(String mac) {
        GeofenceDevice device = getByMacAddress(mac);
        if (device == null) {
            return false;
        }
        return device.isSwitchOpen();
    }

    /**
     * Falls back to DEFAULT_DISTANCE (1000) when the MAC is unknown or its property is null.
     * Otherwise it returns whatever getRadius gives.
     */
    public int getDistance(String mac) {
        GeofenceDevice device = getByMacAddress(mac);
        if (device != null && device.getProperty() != null) {
            return device.getProperty().getRadius();
        }
        return GeofenceDevice.DEFAULT_DISTANCE;
    }

    /**
     * Returns an empty string, not null, when there is no cached entry or property.
     */
    public String getAddress(String mac) {
        GeofenceDevice device = getByMacAddress(mac);
        if (device != null && device.getProperty() != null) {
            return device.getProperty().geo_address;
        }
        return "";
    }

    /**
     * Builds an entry with a blank property but does not add it to the cache. Returns null when
     * ChxDeviceManager has no device for the MAC.
     */
    public GeofenceDevice createEmptyGeofenceDevice(String mac) {
        ChxDevice device = ChxDeviceManager.getInstance().getDevice(mac);
        if (device != null) {
            AirPurifierDevice airPurifierDevice = new AirPurifierDevice(device);
            AirPurifierExtraProperty property = new AirPurifierExtraProperty();
            return new GeofenceDevice(airPurifierDevice, property);
        }
        LogUtil.d("can't create empty GeofenceDevice, because can't find the device,mac=" + mac);
        return null;
    }

    /**
     * Uses the Response from getDeviceProperty directly rather than through a callback, so the
     * fetch finishes before this returns. A null Response yields null, and the result is never
     * cached here.
     */
    public GeofenceDevice loadDeviceProperty(ChxDevice chxDevice) {
        if (chxDevice == null) {
            return null;
        }
        Response<String> response = ChxRestful.getInstance().getDeviceProperty(chxDevice
                .getProductId(), chxDevice.getDeviceId());
        if (response == null) {
            return null;
        }
        LogUtil.d("response string =" + response.body());
        // Keys missing from the parsed map leave the matching fields null. A value that is not a
        // String makes its cast throw ClassCastException.
        Map<String, Object> propertiesMap = ChxDevice.parserPropertyRaw(response.body());
        AirPurifierDevice device = new AirPurifierDevice(chxDevice);
        AirPurifierExtraProperty property = new AirPurifierExtraProperty();
        property.setCoordinate((String) propertiesMap.get("geo_coordinate"));
        property.geo_address = (String) propertiesMap.get("geo_address");
        property.geo_radius = (String) propertiesMap.get("geo_radius");
        property.geo_switch = (String) propertiesMap.get("geo_switch");

        //顺便把配网信息也获取了
        property.device_info = (String) propertiesMap.get("device_info");

        return new GeofenceDevice(device, property);
    }

    /**
     * Reports true when nothing is cached for the MAC. Otherwise it defers to
     * GeofenceDevice.equals, which ignores the address, so an edit to the address alone counts as
     * unchanged.
     */
    public boolean hasChange(GeofenceDevice newDevice) {
        if (newDevice == null) {
            return false;
        }
        GeofenceDevice oldDevice = getByMacAddress(newDevice.getMacAddress());
        if (oldDevice == null) {
            LogUtil.d("no device in cache ,mac =" + newDevice.getMacAddress());
            return true;
        }
        return !oldDevice.equals(newDevice);
    }

    public void uploadAirPurifierDevice(final GeofenceDevice device, final
    GeofenceDeviceListener listener) {
        if (device == null || device.isInvalid()) {
            LogUtil.d("can't upload AirPurifier infos, because the device is invalid");
            return;
        }
        // The cache is updated before the request, so it holds the new property even if the upload
        // then fails.
        updateDevice(device);
        AirPurifierDevice mDevice = device.getAirPurifierDevice();
        ChxRestful.getInstance().setDeviceProperty(mDevice.getProductId(), mDevice
                .getDeviceId(), device.getProperty().getPropertyMap(), new RESTfulCallback<String
                >() {
            @Override
            public void onResponse(int code, String s) {
                // The listener receives a status constant rather than the server code, and the
                // code is only logged.
                if (listener != null) {
                    listener.onUpLoadDeviceFinished(GeofenceDeviceListener.STATUS_SUCCESS);
                }
                LogUtil.d("success uploadAirPurifierDevice device=" + device);
            }

            @Override
            public void onError(int code, String info) {
                if (listener != null) {
                    listener.onUpLoadDeviceFinished(GeofenceDeviceListener.STATUS_FAILED);
                }
                LogUtil.d("failed uploadAirPurifierDevice code=" + code + ",info=" + info);

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * The device must be known to ChxDeviceManager, or this returns without calling the listener.
     * The distance is truncated, so 1500.9 is stored as "1500", and switchValue 1 is stored as
     * "1".
     */
    public void addAirPurifierDevice(String deviceMacAddress, final double lat, final double
            lang, final float
            distance, final String address, final int switchValue, final GeofenceDeviceListener
                                             listener) {
        ChxDevice chxDevice = ChxDeviceManager.getInstance().getDevice(deviceMacAddress);
        if (chxDevice == null) {
            LogUtil.d("can't add AirPurifier infos, because can't find the device");
            return;
        }
        AirPurifierDevice device = new AirPurifierDevice(chxDevice);
        AirPurifierExtraProperty property = new AirPurifierExtraProperty();
        property.geo_address = address;
        property.geo_radius = String.valueOf((int) distance);
        property.setCoordinate(lat, lang);
        property.geo_switch = String.valueOf(switchValue);
        final GeofenceDevice mDevice = new GeofenceDevice(device, property);
        updateDevice(mDevice);

        ChxRestful.getInstance().setDeviceProperty(device.getProductId(), device
                .getDeviceId(), property.getPropertyMap(), new RESTfulCallback<String>() {
            @Override
            public void onResponse(int code, String s) {
                if (listener != null) {
                    listener.onUpLoadDeviceFinished(GeofenceDeviceListener.STATUS_SUCCESS);
                }
                LogUtil.d("success addAirPurifierDevice device=" + mDevice);
            }

            @Override
            public void onError(int code, String info) {
                if (listener != null) {
                    listener.onUpLoadDeviceFinished(GeofenceDeviceListener.STATUS_FAILED);
                }
                LogUtil.d("failed addAirPurifierDevice code=" + code + ",info=" + info);

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Adds the entry when its MAC is new. Otherwise it only swaps the property into the existing
     * entry, which keeps its AirPurifierDevice and broadcast counters, so the cached object stays
     * the same one.
     */
    public void updateDevice(GeofenceDevice device) {
        if (device == null) {
            return;
        }
        GeofenceDevice oldDevice = getByMacAddress(device.getMacAddress());
        if (oldDevice == null) {
            mDevices.add(device);
        } else {
            oldDevice.setProperty(device.getProperty());
        }
    }

    private static class Hold {
        private static final GeofenDeviceManager sInstance = new GeofenDeviceManager();
    }
}
