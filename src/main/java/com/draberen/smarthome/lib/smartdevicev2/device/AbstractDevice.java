/*
 * Wraps a ChxDevice and reads its data points by list position, turning their raw byte-array
 * values into ints or hex strings. Subclasses supply identity, connection and power operations,
 * and buildDevice picks the subclass from the product id. Reads go from getDataPointValueByIndex
 * through getNativeValue to the typed getters. A missing index or a null value ends up as the
 * caller's default, not as an exception.
 */
package com.draberen.smarthome.lib.smartdevicev2.device;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.HumidifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierDevice;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

public abstract class AbstractDevice {

    protected ChxDevice mChxDevice = null;

    /**
     * Null is rejected here, so every later use of mChxDevice can assume a device is present.
     */
    public AbstractDevice(ChxDevice device) {
        if (device == null) {
            throw new NullPointerException("Device is null.");
        }
        mChxDevice = device;
    }

    /**
     * Only an H3XX product id yields HumidifierDevice; A3XX and any unrecognised id both yield
     * AirPurifierDevice. A null device returns null.
     */
    public static AbstractDevice buildDevice(ChxDevice device) {
        if (device != null) {
            if (ChxUtils.isA3XX(device.getProductId())) {
                return new AirPurifierDevice(device);
            } else if (ChxUtils.isH3XX(device.getProductId())) {
                return new HumidifierDevice(device);
            } else {
                return new AirPurifierDevice(device);
            }
        }
        return null;
    }

    /**
     * The index is a position in getDataPoints(). An out-of-range index is caught and logged, and
     * a null value is logged, and both return null.
     */
    private Object getDataPointValueByIndex(int index) {
        Object value = null;
        try {
            XLinkDataPoint xLinkDataPoint = mChxDevice.getDataPoints().get(index);
            if (xLinkDataPoint.getValue() == null) {
                LogUtil.e("AirPurifier get DP " + index + " value is null, please try it soon.");
            } else {
                value = xLinkDataPoint.getValue();
            }

        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("AirPurifier get DP IndexOutOfBoundsException, e: " + e);
        }
        return value;
    }

    protected byte[] getNativeValue(int index) {
        byte[] bytes = null;
        Object o = getDataPointValueByIndex(index);
        // The cast assumes data point values are byte arrays, the type buildDP writes; any other
        // type throws ClassCastException.
        if (o != null) bytes = (byte[]) o;
        return bytes;
    }

    public int getNativeValueByInt(int index) {
        return getNativeValueByInt(index, 0);
    }

    /**
     * Returns defValue whenever getNativeValue yields null. The one-argument overload uses 0, so a
     * missing point reads the same as a real zero.
     */
    public int getNativeValueByInt(final int index, int defValue) {
        int i = defValue;
        byte[] bytes = getNativeValue(index);
        if (bytes != null) i = NumUtil.byteArrayToInt(bytes);
        return i;
    }

    /**
     * When the point is missing, the empty string still goes through NumUtil.fillZeroBefore with
     * width 8 rather than being returned directly.
     */
    public String getNativeValueByHex(int index) {
        String hex = "";
        byte[] bytes = getNativeValue(index);
        if (bytes != null) hex = NumUtil.bytesToHexString(bytes);
        return NumUtil.fillZeroBefore(hex, 8);
    }

    public abstract String getName();

    public abstract int getDeviceId();

    public abstract String getProductId();

    public abstract String getMacAddress();

    public abstract boolean isConnection();

    public abstract ChxDevice.State getConnectionState();

    public abstract boolean hasAllDP();

    public abstract void forceGetAllDP();

    public abstract boolean isPowerOn();

    public abstract boolean setPowerOn(boolean powerOn);

    /**
     * Unlike getNativeValue, this returns the data point object itself. It is null only when the
     * index is out of range, and its value may still be null.
     */
    protected XLinkDataPoint getDataPointByIndex(int index) {
        XLinkDataPoint dp = null;
        try {
            dp = mChxDevice.getDataPoints().get(index);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("AirPurifier get DP exception, e: " + e);
        }
        return dp;
    }

    /**
     * Builds a write-side data point whose value is NumUtil.intToByteArray(value), the byte-array
     * type that getNativeValue casts to.
     */
    protected XLinkDataPoint buildDP(int index, int value) {
        XLinkDataPoint dp = new XLinkDataPoint(index, DataPointValueType.BYTE_ARRAY);
        dp.setValue(NumUtil.intToByteArray(value));
        return dp;
    }

}
