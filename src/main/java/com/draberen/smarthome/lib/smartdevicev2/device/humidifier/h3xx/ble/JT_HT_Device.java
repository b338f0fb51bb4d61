/*
 * Presents a Bluetooth temperature and humidity sensor as an AbstractDevice by reading through a
 * HumidifierDevice built on the same ChxDevice. Temperature, humidity, pairing state and
 * reachability come from that humidifier object, while connection state and MAC come from the
 * ChxDevice directly. Naming values live in the humidifier's BLE property object, captured once at
 * construction. Each setter changes one field on it and writes the whole object back as JSON under
 * the ble_info key.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble;

import android.text.TextUtils;

import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;

public class JT_HT_Device extends AbstractDevice {
    private static final String DEFAULT_NAME = "蓝牙温湿度计";

    private HumidifierDevice humidifierDevice;
    private HumidifierExtraProperty.BLE ble;

    /**
     * The ble reference is read once here, so getName and the setters all work on this same object
     * for the life of the instance.
     */
    public JT_HT_Device(ChxDevice chxDevice) {
        super(chxDevice);
        humidifierDevice = new HumidifierDevice(chxDevice);
        ble = humidifierDevice.getProperty().getBle();
    }

    /**
     * Returns a fixed id of 0, and getProductId below returns a fixed string, whatever the wrapped
     * device is.
     */
    @Override
    public int getDeviceId() {
        return 0;
    }

    @Override
    public boolean hasAllDP() {
        return true;
    }

    @Override
    public ChxDevice.State getConnectionState() {
        return mChxDevice.getConnectionState();
    }

    @Override
    public boolean isConnection() {
        // Unlike getConnectionState, which reads the ChxDevice, this asks the humidifier wrapper,
        // so the two answers come from different sources.
        return humidifierDevice.isConnection();
    }

    @Override
    public String getMacAddress() {
        return mChxDevice.getMacAddress();
    }

    @Override
    public String getProductId() {
        return "0878968";
    }

    @Override
    public String getName() {
        // A null or empty alias falls back to the default name 蓝牙温湿度计.
        return TextUtils.isEmpty(ble.device_alias) ? DEFAULT_NAME : ble.device_alias;
    }

    public void setAlias(String alias) {
        ble.device_alias = alias;
        // Serializes the whole ble object, so every write of ble_info also carries the current
        // name, alias and address, not only the field just set.
        mChxDevice.setPropertyByKey("ble_info", JsonUtil.toJson(ble), null);
    }

    public void setName(String name) {
        ble.device_name = name;
        mChxDevice.setPropertyByKey("ble_info", JsonUtil.toJson(ble), null);
    }

    public void setAddress(String address) {
        ble.device_address = address;
        mChxDevice.setPropertyByKey("ble_info", JsonUtil.toJson(ble), null);
    }

    /**
     * An offline humidifier takes priority over any BLE state. When it is online, states 0 to 3
     * map to labels, and any other value keeps 未知 (unknown).
     */
    public String getStatusDescribe() {
        String status = "未知";
        if (!humidifierDevice.isConnection()) {
            status = "离线,连接的加湿器和网络断开";
        } else {
            // 0: not paired, 1: pairing, 2: online, 3: link to humidifier lost
            int bleState = humidifierDevice.getBleState();
            status = bleState == 0 ?
                    "未配对" : bleState == 1 ?
                    "配对中" : bleState == 2 ?
                    "在线" : bleState == 3 ?
                    "未连接，温湿度计和加湿器连接断开"
                    : status;
        }
        return status;
    }

    public float getTemperature() {
        return humidifierDevice.getBleTemperature();
    }

    public float getHumidity() {
        return humidifierDevice.getBleHumidity();
    }

    /**
     * Always reports powered on; setPowerOn below changes nothing and returns false.
     */
    @Override
    public boolean isPowerOn() {
        return true;
    }

    @Override
    public boolean setPowerOn(boolean powerOn) {
        return false;
    }

    /**
     * Left empty, in line with hasAllDP always returning true.
     */
    @Override
    public void forceGetAllDP() {
    }

}
