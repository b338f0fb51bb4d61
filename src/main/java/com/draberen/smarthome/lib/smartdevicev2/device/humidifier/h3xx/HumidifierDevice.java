/*
 * Wraps a ChxDevice as a floor-standing humidifier and turns its numbered data points into
 * readings and commands. Getters read a point through the AbstractDevice helpers and map the raw
 * integer to a value, treating -1 (the value passed alongside the index) as missing. Setters put
 * the new value on an XLinkDataPoint and send it through the ChxRestful singleton. Connection
 * state, MAC, name, product id and device id come straight from the wrapped ChxDevice. hasAllDP
 * and forceGetAllDP handle a full data-point sync and announce progress on the default EventBus.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx;

import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.PurifierDeviceHasAllDpEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.XLinkUtils;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 畅呼吸落地式加湿器
 */
public class HumidifierDevice extends AbstractDevice {
    private static final String TAG = HumidifierDevice.class.getSimpleName();

    public static final String DEFAULT_NAME = "畅呼吸落地式加湿器";

    public HumidifierDevice(ChxDevice chxDevice) {
        super(chxDevice);
    }

    @Override
    public ChxDevice.State getConnectionState() {
        return mChxDevice.getConnectionState();
    }

    @Override
    public boolean isConnection() {
        return mChxDevice.getConnectionState() == ChxDevice.State.CONNECTED;
    }

    @Override
    public String getMacAddress() {
        return mChxDevice.getMacAddress();
    }

    @Override
    public boolean isPowerOn() {
        // Bit 0 of point 31 is read as the power flag and the other bits are ignored, so a raw 3
        // still reads as on. The -1 check must come first, because -1 & 1 is 1 and a missing point
        // would otherwise read as on.
        int value = getNativeValueByInt(31, -1);
        if (value == -1) {
            return false;
        }
        return (value & 1) != 0;
    }

    @Override
    public boolean setPowerOn(boolean open) {
        if (open) {
            return setPowerOn(1);
        } else {
            return setPowerOn(0);
        }
    }

    /**
     * @param value 1 开机, 0 关机
     * @return succeed or fail
     */
    private boolean setPowerOn(int value) {
        // Reuses the existing point when there is one, so its type goes out with the command. When
        // there is none, a fresh point is built for index 31, and false comes back only if that
        // build also yields null.
        XLinkDataPoint dataPoint = getDataPointByIndex(31);
        if (dataPoint == null) {
            Log.w(TAG, String.format("Humidifier setPowerOn error, dp is null. mac: %s, dpIndex: %s; mode: %s",
                    getMacAddress(), 31, value));
            dataPoint = XLinkUtils.buildDataPoints(31, value);
        }
        if (dataPoint != null) {
            // The value is written onto the point object and also sent. True means the request was
            // handed to ChxRestful, not that the device acknowledged it.
            dataPoint.setValue(NumUtil.intToByteArray(value));
            ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), NumUtil.intToByteArray(value));
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        String name = mChxDevice.getDeviceName();
        // TextUtils.isEmpty covers both null and "", so a blank stored name falls back to
        // DEFAULT_NAME.
        return TextUtils.isEmpty(name) ? DEFAULT_NAME : name;
    }

    public void setName(String name) {
        mChxDevice.setDeviceName(name);
    }

    @Override
    public String getProductId() {
        return mChxDevice.getProductId();
    }

    @Override
    public int getDeviceId() {
        return mChxDevice.getDeviceId();
    }

    @Override
    public boolean hasAllDP() {
        // Indices 0 through 39 inclusive (40 points) must all have a value. The first gap is
        // logged and ends the scan, and the completion event is posted only when all 40 are
        // present.
        for (int i = 0; i <= 39; ++i) {
            if (getNativeValue(i) == null) {
                Log.w(TAG, String.format("DP index %s is null", i));
                return false;
            }
        }
        EventBus.getDefault().post(new PurifierDeviceHasAllDpEvent(getMacAddress()));
        return true;
    }

    @Override
    public void forceGetAllDP() {
        // Writes the value 2 to point 34 as a new byte-array point instead of the cached one. On
        // completion it posts a DataPointUpdateEvent for this MAC with a null second argument.
        XLinkDataPoint dataPoint = new XLinkDataPoint(34, DataPointValueType.BYTE_ARRAY);
        dataPoint.setValue(NumUtil.intToByteArray(2));
        ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue(), new CallbackListener<XLinkDataPoint>() {
            @Override
            public void onError(String s) {
                LogUtil.d("forceGetAllDP " + getMacAddress() + " onError:" + s);
            }

            @Override
            public void onStart() {
                LogUtil.d("forceGetAllDP " + getMacAddress() + " onStart");

            }

            @Override
            public void onComplete(XLinkDataPoint xLinkDataPoint) {
                LogUtil.d("forceGetAllDP " + getMacAddress() + " onComplete");
                EventBus.getDefault().post(new DataPointUpdateEvent(getMacAddress(), null));
            }
        });
    }

    public int getWaterStorageValue() {
        int level = -1;
        int value = getNativeValueByInt(3, -1);
        // A missing reading or either filtered value gives -1. Otherwise
        // HumidifierConstant.WaterStorage maps the raw value and the result is capped, so a mapped
        // 120 returns 100.
        if (value != -1 && !isNeedFilterValue(value)) {
            level = HumidifierConstant.WaterStorage.getValue(value);
            if (level > 100) {
                level = 100;
            }
        }
        LogUtil.d("humidifier water value : " + level);
        return level;
    }

    /**
     * 判断是否需要过滤掉的数值
     */
    private boolean isNeedFilterValue(int value) {
        // The water, temperature and humidity getters drop these two raw readings exactly as they
        // drop a missing point.
        return value == 1024 || value == -1073741824;
    }

    /**
     * 获取状态描述
     */
    public String getStatusDescribe(int status) {
        // Offline takes priority over power state, and power-off takes priority over the status
        // code. The switch therefore labels only a connected, powered device, and an unknown code
        // comes back as 未定义 followed by the number.
        if (!isConnection()) {
            return "离线";
        }
        if (isPowerOn()) {
            switch (status) {

                case 0:
                    return "自动模式";

                case 1:
                    return "低速模式";

                case 2:
                    return "中速模式";

                case 3:
                    return "高速模式";

                case 4:
                    return "吹干";
                default:
                    return "未定义:" + status;
            }
        }
        return "关机";
    }


    /**
     * 获取温度
     *
     * @return -21表示error
     */
    public float getTemperature() {
        int value = getNativeValueByInt(11, -1);
        // A missing or filtered reading returns -21. A converted value outside
        // HumidifierConstant's temperature range returns 0 instead, so callers see two different
        // failure values.
        float temperature = -21;
        if (value == -1 || isNeedFilterValue(value)) {
            return temperature;
        }
        temperature = HumidifierConstant.Temperature.getValue(value);
        if (HumidifierConstant.Temperature.isOutOfRange((int) temperature)) {
            temperature = 0;
        }
        return temperature;
    }


    /**
     * 获取湿度
     *
     * @return -1表示error
     */
    public float getHumidity() {
        int value = getNativeValueByInt(12, -1);
        // Here a missing reading and an out-of-range converted value both give -1. The range check
        // truncates the float to int first, so 100.7 is checked as 100.
        float humidity = -1;
        if (value == -1 || isNeedFilterValue(value)) {
            return humidity;
        }
        humidity = HumidifierConstant.Humidity.getValue(value);

        if (HumidifierConstant.Humidity.isOutOfRange((int) humidity)) {
            humidity = -1;
        }
        return humidity;
    }

    public String getFirmwareVersionHex() {
        return getNativeValueByHex(29);
    }

    public int getFirmwareVersionInt() {
        return getNativeValueByInt(29, -1);
    }

    public String getFirmwareVersionFormat() {
        int version = getFirmwareVersionInt();
        // Only the whole version number is shown: raw 3 becomes v3.0, and a negative (missing)
        // value becomes v--.
        String main = (version < 0) ? "--" : String.format("%s.0", String.valueOf(version));
        return String.format("v%s", main);
    }


    /**
     * 获取工作模式
     *
     * @return mode
     */
    public int getWorkMode() {
        int value = getNativeValueByInt(32, -1);
        // A missing mode reads as 0, which cannot be told apart from a real mode 0.
        return value == -1 ? 0 : value;
    }

    /**
     * 设置加湿器模式
     */
    public boolean setWorkMode(int mode, CallbackListener<XLinkDataPoint> callbackListener) {
        LogUtil.w("setWorkMode mode: " + mode);
        // Uses the same fallback as setPowerOn, but sends through setDataPointCanRemove with the
        // caller's listener. The outcome reaches the caller asynchronously, and the true return
        // only means the request was issued.
        XLinkDataPoint dataPoint = getDataPointByIndex(32);
        if (dataPoint == null) {
            Log.w(TAG, String.format("Humidifier setWorkMode error, dp is null. mac: %s, dpIndex: %s; mode: %s",
                    getMacAddress(), 32, mode));
            dataPoint = XLinkUtils.buildDataPoints(32, mode);
        }
        if (dataPoint != null) {
            dataPoint.setValue(NumUtil.intToByteArray(mode));
            ChxRestful.getInstance().setDataPointCanRemove(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue(), callbackListener);
            return true;
        }
        return false;
    }


    //===================按键音===================

    public boolean isOnBuzzer() {
        return (getNativeValueByInt(36) & 1) == 1;
    }

    public int getBuzzerSwitch() {
        int value = getNativeValueByInt(36, -1);
        // The -1 check is needed because -1 & 1 is 1 and would report the buzzer as on.
        if (value == -1) {
            return 0;
        }
        return value & 1;
    }

    /**
     * 设置按键音
     *
     * @param open 是否打开
     */
    public boolean setBuzzerSwitch(boolean open) {
        XLinkDataPoint dataPoint = getDataPointByIndex(36);
        // Unlike the power and mode setters, nothing is built when point 36 is missing or has no
        // value yet; the method just returns false.
        if (dataPoint != null && dataPoint.getValue() != null) {
            dataPoint.setValue(NumUtil.intToByteArray(open ? 1 : 0));
            ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
            return true;
        } else {
            return false;
        }
    }

    //===================按键音===================
    public int getChildLock() {
        return getNativeValueByInt(33);
    }

    public boolean hasPaired() {
        return HumidifierConstant.BLE_STATE.hasPaired(getBleState());
    }

    public int getBleState() {
        return getNativeValueByInt(35);
    }

    public void requestPairJTHT() {
        // Writes 1 to point 37 through buildDP, and requestDisconnectJTHT writes 2 to the same
        // point. Neither method reports whether the send succeeded.
        ChxRestful.getInstance().setDataPoint(mChxDevice, buildDP(37, 1));
    }

    public void requestDisconnectJTHT() {
        ChxRestful.getInstance().setDataPoint(mChxDevice, buildDP(37, 2));
    }

    public float getBleTemperature() {
        // The raw value of point 38 goes straight to the converter, with no missing-value, filter
        // or range check as in getTemperature.
        return HumidifierConstant.Temperature.getValue(getNativeValueByInt(38));
    }

    public float getBleHumidity() {
        return HumidifierConstant.Humidity.getValue(getNativeValueByInt(39));
    }

    /**
     * 设置儿童锁
     *
     * @param open 是否打开
     */
    public boolean setChildLock(boolean open) {
        XLinkDataPoint dataPoint = getDataPointByIndex(33);
        if (dataPoint != null) {
            dataPoint.setValue(NumUtil.intToByteArray(open ? 1 : 0));
            ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
            return true;
        }
        return false;
    }

    public boolean isChildLockEnable() {
        // Only 0 and 1 are accepted. Any other raw value is logged as an error and treated as
        // unlocked.
        int value = getNativeValueByInt(33);
        if (value == 0) {
            return false;
        } else if (value == 1) {
            return true;
        } else {
            LogUtil.e("child lock result error, value:" + value);
            return false;
        }
    }

    public void startOTA() {

    }

    public HumidifierExtraProperty getProperty() {
        return HumidifierExtraProperty.fromJson(mChxDevice.getPropertyRaw());
    }

    public String getDumpInfo() {
        StringBuilder dumpInfoBuilder = new StringBuilder();
        dumpInfoBuilder.append(String.format("MAC: %s%n", mChxDevice.getMacAddress()));
        // The list position i is used as the data-point index for the name, the description and
        // the hex value. Points whose name contains 保留 are left out of the dump.
        List<XLinkDataPoint> mDps = mChxDevice.getDataPoints();
        for (int i = 0; i < mDps.size(); i++) {
            String dpName = HumidifierConstant.getDPName(i);
            if (dpName.contains("保留")) {
                continue;
            }
            byte[] value = getNativeValue(i);
            String desc = HumidifierConstant.getDPDescribe(i, value);
            dumpInfoBuilder.append(String.format("%s %s: %10s  (0x%s)%n", i, dpName, desc, getNativeValueByHex(i)));
        }
        // The extra property text is appended last. HumidifierExtraProperty.fromJson never returns
        // null, so this chain needs no null check.
        dumpInfoBuilder.append("========设备附加信息========\n")
                .append(getProperty().dumpInfo());
        return dumpInfoBuilder.toString();
    }
}
