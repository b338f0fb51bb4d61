/*
 * Wraps an SDK XDevice and keeps a local, index-sorted list of its data points along with a cached
 * copy of its property JSON. Metadata lists seed the data point list, later updates only rewrite
 * the values of points already present, and lookups match on both index and value type. Creating
 * the object or replacing the device records the MAC address and starts a property fetch through
 * SmartHomeAgent, whose callback fills both the raw string and the parsed map. Connection states
 * and the subscription time are read from the wrapped device each time they are asked for.
 */
package com.draberen.smarthome.lib.smartdevicev2.xlink.device;

import android.text.TextUtils;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draberen.smarthome.lib.smartdevicev2.manager.SmartHomeAgent;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.CommonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 本地设备
 * {@link XDevice}
 */
public final class LocalDevice {

    private static final String TAG = "LocalDevice";
    private XDevice mXDevice;
    // properties
    private String macAddress;
    /**
     * Last property response that came back with status 200; while it is non-empty, fetchProperty
     * returns it as a cache instead of sending a request.
     */
    private String mPropertyRaw;
    /**
     * Parsed form of mPropertyRaw; the same map instance is kept and only cleared and refilled.
     */
    private Map<String, Object> mProperty;
    private List<XLinkDataPoint> mDataPoints;
    /**
     * The pattern quotes the trailing Z as a literal, so the constructor sets the zone to UTC to
     * have parsed instants read as UTC; getSubTimestamp is its only user.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Same four values as XDevice.State; convertState maps each SDK value to the constant of the
     * same name here.
     */
    public enum State {
        DETACHED, DISCONNECTED, CONNECTING, CONNECTED
    }

    /**
     * The collections are created before setXDevice because setXDevice triggers fetchProperty,
     * whose success callback clears and fills mProperty; with mPropertyRaw null the cache check
     * fails, so a request is always sent here. xDevice must not be null, since its MAC address is
     * read at once.
     */
    public LocalDevice(XDevice xDevice) {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mDataPoints = new ArrayList<>();
        mProperty = new HashMap<>();
        mPropertyRaw = null;
        setXDevice(xDevice);
    }

    // get datapoint by dp index and type
    public XLinkDataPoint getDataPointByIndex(int dpIndex, DataPointValueType dpType) {
        for (XLinkDataPoint dp : mDataPoints) {
            if (dp.getIndex() == dpIndex && dp.getType() == dpType) {
                return dp;
            }
        }
        return null;
    }

    // set datapoint value by dp index
    public void setDataPointByIndex(XLinkDataPoint dp) {
        LogUtil.e("setDataPointByIndex dp:" + dp.getIndex() + "; values:" + dp.getValue());
        List<XLinkDataPoint> dpList = getDataPoints();
        for (XLinkDataPoint dataPoint : dpList)
            if (dataPoint.getIndex() == dp.getIndex() && dataPoint.getType() == dp.getType()) {
                dataPoint.setValue(dp.getValue());
            }
    }

    public List<XLinkDataPoint> getDataPoints() {
        return mDataPoints;
    }

    /**
     * Only points already in the list are updated, so a point that arrives before
     * setMetaDataPoints or setDataPoints has added it is dropped.
     */
    public void updateDataPointList(List<XLinkDataPoint> xLinkDataPoints) {
        for (XLinkDataPoint datapoint : xLinkDataPoints) {
            XLinkDataPoint dp = getDataPointByIndex(datapoint.getIndex(), datapoint.getType());
            if (dp != null) {
                // an empty byte array value does not overwrite the stored one
                if (datapoint.getType() == DataPointValueType.BYTE_ARRAY) {
                    byte[] bytes = (byte[]) datapoint.getValue();
                    if (bytes.length == 0) {
                        continue;
                    }
                }
                // Only BYTE_ARRAY values are checked for emptiness; values of other types are
                // written whatever they hold.
                dp.setValue(datapoint.getValue());
            }
        }
    }

    /**
     * Appends each incoming point not already contained (by XLinkDataPoint.equals) and re-sorts by
     * index; existing entries keep their current values. A null or empty list only logs.
     */
    public void setMetaDataPoints(List<XLinkDataPoint> xLinkDataPoints) {
        if (!CommonUtil.listIsEmpty(xLinkDataPoints)) {
            for (XLinkDataPoint dp : xLinkDataPoints) {
                if (mDataPoints.indexOf(dp) == -1) {
                    mDataPoints.add(dp);
                }
            }
            sortDataPoints(mDataPoints);
        } else {
            LogUtil.d(String.format("Mac: %s; get Meta DP is null:", getMacAddress()));
        }
    }

    /**
     * Sorts in place in ascending index order; Collections.sort is stable, so points sharing an
     * index keep their relative order.
     */
    private void sortDataPoints(List<XLinkDataPoint> xLinkDataPoints) {
        Collections.sort(xLinkDataPoints, new Comparator<XLinkDataPoint>() {
            @Override
            public int compare(XLinkDataPoint o1, XLinkDataPoint o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
    }

    /**
     * Replaces stored points that equal incoming ones with the incoming objects, appends any new
     * ones, then re-sorts; a null or empty list leaves the list untouched.
     */
    public void setDataPoints(List<XLinkDataPoint> xLinkDataPoints) {
        if (!CommonUtil.listIsEmpty(xLinkDataPoints)) {
            mDataPoints.removeAll(xLinkDataPoints);
            mDataPoints.addAll(xLinkDataPoints);
            sortDataPoints(mDataPoints);
        }
    }

    public XDevice getXDevice() {
        return mXDevice;
    }

    /**
     * Each call re-reads the MAC address and asks for properties again, but the non-forced fetch
     * is served from mPropertyRaw when it already holds a response.
     */
    public void setXDevice(XDevice xDevice) {
        this.mXDevice = xDevice;
        this.macAddress = this.mXDevice.getMacAddress();
        fetchProperty(false, null);
    }

    public boolean isConnected() {
        return getXDevice().getConnectionState() == XDevice.State.CONNECTED;
    }

    public State getCloudConnectionState() {
        return convertState(mXDevice.getCloudConnectionState());
    }

    public State getLocalConnectionSate() {
        return convertState(mXDevice.getLocalConnectionState());
    }

    public State getConnectionState() {
        return convertState(mXDevice.getConnectionState());
    }

    /**
     * Each SDK state maps to the constant of the same name; DETACHED is the starting value and so
     * is the result for any value that no case matches.
     */
    private State convertState(XDevice.State xState) {
        State result = State.DETACHED;
        switch (xState) {
            case DETACHED:
                result = State.DETACHED;
                break;
            case DISCONNECTED:
                result = State.DISCONNECTED;
                break;
            case CONNECTING:
                result = State.CONNECTING;
                break;
            case CONNECTED:
                result = State.CONNECTED;
                break;
        }
        return result;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return mXDevice.getDeviceName();
    }

    /**
     * The update request goes through SmartHomeAgent with no callback, and the local name is set
     * right away without waiting for the result.
     */
    public void setDeviceName(String name) {
        DeviceApi.DeviceRequest deviceRequest = new DeviceApi.DeviceRequest();
        deviceRequest.name = name;
        SmartHomeAgent.getInstance().updateDeviceInfo(this, deviceRequest, null);
        mXDevice.setDeviceName(name);
    }

    /**
     * With force false and a non-empty cache, the callback gets status 200 and the cached string
     * synchronously and no request is made. Otherwise onStart and onError are passed through,
     * while a response replaces the cache and the map and is forwarded only when its status is
     * 200.
     */
    public void fetchProperty(boolean force, final RESTfulCallback<String> callback) {
        if (!force && !TextUtils.isEmpty(mPropertyRaw)) {
            if (callback != null) {
                callback.onResponse(200, mPropertyRaw);
            }
            return;
        }
        SmartHomeAgent.getInstance().getDeviceProperty(getProductId(), getDeviceId(), new RESTfulCallback<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResponse(int status, String response) {
                if (status == 200) {
                    LogUtil.e(String.format("LocalDevice %s get property onResponse. status: %s; response: %s;", getMacAddress(), status, response));
                    Map<String, Object> property = parserPropertyRaw(response);
                    mProperty.clear();
                    mProperty.putAll(property);
                    mPropertyRaw = response;
                    if (callback != null) {
                        callback.onResponse(status, mPropertyRaw);
                    }
                }
            }

            @Override
            public void onError(int status, String response) {
                LogUtil.e(String.format("LocalDevice %s get property onError. status: %s; response: %s;", getMacAddress(), status, response));
                if (callback != null) {
                    callback.onError(status, response);
                }
            }
        });
    }

    // 返回非空的map对象
    public static Map<String, Object> parserPropertyRaw(String response) {
        Map<String, Object> result = new HashMap<>();
        Gson gson = new Gson();
        // 套级问题
        if (TextUtils.isEmpty(response)) {
            return result;
        }
        // When the body contains a "command" key, everything from that key on is cut off: the text
        // from the second character up to the character before the key is kept and wrapped in
        // braces again. Example: {"a":1,"command":{}} gives {"a":1}; Math.max keeps the end index
        // at 1 or more, so a key at the very start yields {}.
        if (response.contains("\"command\"")) {
            String divider = "\"command\"";
            int index = response.indexOf(divider);
            response = response.substring(1, Math.max(1, index - 1));
            response = String.format("{%s}", response);
        }
        // Gson maps JSON values under Object as String, Double, Boolean, List or nested map, so
        // numeric properties come back as Double.
        result = gson.fromJson(response, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        return result;
    }

    public String getPropertyRaw() {
        return mPropertyRaw;
    }

    public String getProductId() {
        return mXDevice.getProductId();
    }

    public int getDeviceId() {
        return mXDevice.getDeviceId();
    }

    /**
     * 获取订阅的时间戳
     *
     * @return 时间戳
     */
    public long getSubTimestamp() {
        // Falls back to the current time when the subscription date is empty or cannot be parsed
        // with simpleDateFormat.
        long result = 0;
        if (TextUtils.isEmpty(mXDevice.getSubscribedDate())) {
            result = System.currentTimeMillis();
            return result;
        }

        try {
            Date date = simpleDateFormat.parse(mXDevice.getSubscribedDate());
            result = date.getTime();
        } catch (ParseException e) {
            LogUtil.e(String.format("LocalDevice %s, subscribedDate:%s, parser exception:%s", getMacAddress(), mXDevice.getSubscribedDate(), e.toString()));
            result = System.currentTimeMillis();
        }
        return result;
    }
}
