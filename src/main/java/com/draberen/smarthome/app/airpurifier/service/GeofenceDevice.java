/*
 * Pairs an AirPurifierDevice with its AirPurifierExtraProperty geofence settings and exposes
 * getters over them that tolerate nulls. initCreateStatus, recieveNewBroadCast and
 * isInitStatusBroadcast form a small counter that flags the first broadcast received within five
 * minutes of initialisation. equals treats two entries as equal when device id, radius, switch
 * status and coordinate string match, and GeofenDeviceManager uses this to detect changes.
 */
package com.draberen.smarthome.app.airpurifier.service;

import android.text.TextUtils;

import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

public class GeofenceDevice {
    public static final int DEFAULT_DISTANCE = 1000;

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int MAX_DELAY_TIME = 5 * 60 * 1000;

    private AirPurifierDevice mAirPurifierDevice;

    private AirPurifierExtraProperty mProperty;

    /**
     * Broadcasts counted since initCreateStatus; together with mCreateTime it drives
     * isInitStatusBroadcast.
     */
    private int mGeofenceBraodCastCount;

    private long mCreateTime;

    public GeofenceDevice(AirPurifierDevice device, AirPurifierExtraProperty property) {
        mAirPurifierDevice = device;
        mProperty = property;
    }

    public AirPurifierDevice getAirPurifierDevice() {
        return mAirPurifierDevice;
    }

    public AirPurifierExtraProperty getProperty() {
        return mProperty;
    }

    /**
     * Must run before isInitStatusBroadcast can ever be true. Until it does, mCreateTime is 0, so
     * the elapsed time is the whole epoch time and the time check fails.
     */
    public void initCreateStatus(){
        mGeofenceBraodCastCount = 0;
        mCreateTime = System.currentTimeMillis();
        LogUtil.d(mAirPurifierDevice.getMacAddress() + "  createTime =" + mCreateTime);
    }

    public void recieveNewBroadCast(){
        mGeofenceBraodCastCount++;
    }

    /**
     * True only for exactly the first broadcast within 300000 ms of initCreateStatus. A count of 1
     * at 120000 ms passes, while a count of 2, or a count of 1 at 360000 ms, fails.
     */
    public boolean isInitStatusBroadcast() {
        return mGeofenceBraodCastCount == 1 && System.currentTimeMillis() - mCreateTime < MAX_DELAY_TIME;
    }


    /**
     * Returns null when there is no property or device_info, not an empty string.
     */
    public String getWifiMac() {
        if (mProperty != null && mProperty.getDevice_info() != null) {
            return mProperty.getDevice_info().getMac_address();
        }
        return null;
    }


    public String getDeviceName() {
        if (mAirPurifierDevice == null) {
            return "";
        } else {
            return mAirPurifierDevice.getName();
        }
    }

    public void setProperty(AirPurifierExtraProperty property) {
        mProperty = property;
    }

    public boolean isSwitchOpen() {
        if (mProperty == null) {
            return false;
        }
        return mProperty.getSwitchStatus() == 1;
    }

    public String getMacAddress() {
        if (mAirPurifierDevice == null) {
            return null;
        }
        return mAirPurifierDevice.getMacAddress();
    }

    public double getLat() {
        if (mProperty != null) {
            return mProperty.getLatitude();
        }
        return 0D;
    }

    public double getLang() {
        if (mProperty != null) {
            return mProperty.getLongitude();
        }
        return 0D;
    }

    public String getAddress() {
        if (mProperty != null) {
            return mProperty.geo_address;
        }
        return "";
    }

    public boolean isInvalid() {
        return mAirPurifierDevice == null || mProperty == null;
    }

    /**
     * Both values must be strictly positive, so a latitude or longitude of 0 or below returns
     * false.
     */
    public boolean coordinateIsCorrect() {
        if (mProperty == null) {
            return false;
        }
        return mProperty.getLatitude() > 0D && mProperty.getLongitude() > 0D;
    }

    @Override
    public String toString() {
        return "GeofenceDevice{" +
                "mAirPurifierDevice=" + mAirPurifierDevice +
                ", mProperty=" + mProperty +
                '}';
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals whatever fields it compares.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Compares only the device id, radius, switch status and coordinate string, ignoring name and
     * address, and logs the old and new property when they differ. The other object must have both
     * its device and its property set, or it is unequal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null || (!(obj instanceof GeofenceDevice))) {
            return false;
        }
        GeofenceDevice geofenceDevice = (GeofenceDevice) obj;
        if (geofenceDevice.getProperty() == null || geofenceDevice
                .getAirPurifierDevice() == null) {
            return false;
        }
        AirPurifierDevice newDevice = geofenceDevice.getAirPurifierDevice();
        if (this.getAirPurifierDevice().getDeviceId() != newDevice.getDeviceId()) {
            return false;
        }
        AirPurifierExtraProperty newProperty = geofenceDevice.getProperty();
        AirPurifierExtraProperty oldProperty = this.getProperty();
        boolean isSame = newProperty.getRadius() == oldProperty.getRadius()
                && newProperty.getSwitchStatus() == oldProperty.getSwitchStatus()
                && TextUtils.equals(newProperty.getCoordinate(), oldProperty.getCoordinate());
        if (!isSame) {
            LogUtil.d("geofence property changed ,old property=" + oldProperty +
                    ",new property=" + newProperty);
        }
        return isSame;
    }
}
