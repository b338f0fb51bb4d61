/*
 * Wraps an XDevice with a local list of data points, a cached raw property string and two virtual
 * counters for running hours and filtered cubic meters. Data points are merged by index plus value
 * type through updateDataPointList, setMetaDataPoints and setDataPoints, and the last two re-sort
 * the list by index. Setting the XDevice copies its MAC address and starts a background request in
 * initBaseInfo that fills mVirtualInfo, which getTotalHours and getTotalCube read later. Property
 * writes go through ChxRestful and then refetch the properties, so mPropertyRaw holds the newest
 * body. The *InThread methods run their requests on the caller's thread, and the others wrap them
 * in RestfulAsyncTask.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.original;

import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.restful.api.app.DeviceApi;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.model.XDevice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx.AirPurifierExtraProperty;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.RestfulAsyncTask;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.CommonUtil;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Response;

public final class ChxDevice {

    private static final String TAG = "ChxDevice";

    public static final String VIRTUAL_TOTAL_HOURS = "total_hours";

    public static final String VIRTUAL_TOTAL_CUBE = "total_cube";

    /**
     * Mirrors XDevice.State; convertState maps any unmatched value to DETACHED.
     */
    public enum State {
        DETACHED,
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Source of the name, ids, connection states and subscribed date that the getters read.
     */
    private XDevice mXDevice;

    /**
     * The 'Z' is quoted, so it is matched as a literal; the time is read in UTC, as set in the
     * constructor.
     */
    private SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Each entry is identified by its index together with its value type; lookups scan the whole
     * list.
     */
    private List<XLinkDataPoint> mDataPoints = new ArrayList<XLinkDataPoint>();

    /**
     * Body of the last getDeviceProperty call that returned 200; it stays null until one succeeds,
     * and fetchProperty serves it when no refresh is asked for.
     */
    private String mPropertyRaw = null;

    /**
     * Filled on a background thread by initBaseInfo under the two VIRTUAL_ keys; values are stored
     * as strings and parsed back to int by the getters.
     */
    private Map<String, String> mVirtualInfo = new HashMap<>();

    /**
     * Copied from the XDevice in setXDevice, so it changes only when a new XDevice is set.
     */
    private String macAddress;

    /**
     * The XDevice must not be null, because setXDevice reads its MAC address straight away.
     */
    public ChxDevice(XDevice xDevice) {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setXDevice(xDevice);
    }

    /**
     * Returns the first entry whose index and type both match, or null if none does.
     */
    public XLinkDataPoint getDataPointByIndex(int index, DataPointValueType type) {
        for (XLinkDataPoint xLinkDataPoint : mDataPoints) {
            if (xLinkDataPoint.getIndex() == index && xLinkDataPoint.getType() == type) {
                return xLinkDataPoint;
            }
        }

        return null;
    }

    /**
     * Overwrites the value of every matching entry in place; unlike updateDataPointList, an
     * unknown index/type pair is ignored rather than added.
     */
    public void setDataPointByIndex(XLinkDataPoint xLinkDataPoint) {
        LogUtil.e("setDataPointByIndex dp:" + xLinkDataPoint.getIndex() + "; values:" + xLinkDataPoint.getValue());
        for (XLinkDataPoint localMXDp : getDataPoints()) {
            if (localMXDp.getIndex() == xLinkDataPoint.getIndex() && localMXDp.getType() == xLinkDataPoint.getType()) {
                localMXDp.setValue(xLinkDataPoint.getValue());
            }
        }
    }

    public List<XLinkDataPoint> getDataPoints() {
        return mDataPoints;
    }

    /**
     * New index/type pairs are appended without sorting, and known pairs take the incoming value.
     */
    public void updateDataPointList(List<XLinkDataPoint> xLinkDataPointList) {
        for (XLinkDataPoint myDps : xLinkDataPointList) {
            XLinkDataPoint localDp =
                    getDataPointByIndex(myDps.getIndex(), myDps.getType());
            if (localDp == null) {
                mDataPoints.add(myDps);
            } else {
                //byte[]类型的空值不覆盖本地值
                if (myDps.getType() == DataPointValueType.BYTE_ARRAY) {
                    // The value of a BYTE_ARRAY point is cast to byte[].
                    byte[] dpByteArrays = (byte[]) myDps.getValue();
                    if (dpByteArrays == null || dpByteArrays.length == 0) {
                        continue;
                    }
                    localDp.setValue(myDps.getValue());
                } else {
                    localDp.setValue(myDps.getValue());
                }
            }
        }
    }

    /**
     * Adds only points not already present, so values already held are kept, then sorts by index;
     * a null or empty list only logs.
     */
    public void setMetaDataPoints(List<XLinkDataPoint> metaList) {
        if (CommonUtil.listIsEmpty(metaList)) {
            LogUtil.d(String.format("Mac: %s; get Meta DP is null:", this.getMacAddress()));
        } else {
            for (XLinkDataPoint myDps : metaList) {
                XLinkDataPoint localDp = getDataPointByIndex(myDps.getIndex(), myDps.getType());
                if (localDp != null) {
                    continue;
                }
                mDataPoints.add(myDps);
            }
            sortDataPoints(mDataPoints);
        }


    }

    private void sortDataPoints(List<XLinkDataPoint> list) {
        Collections.sort(list, new Comparator<XLinkDataPoint>() {

            @Override
            public int compare(XLinkDataPoint o1, XLinkDataPoint o2) {
                // Orders by ascending index, e.g. indices 3 and 1 give 3 - 1 = 2, so index 1 sorts
                // first; Collections.sort is stable, so points sharing an index keep their order.
                return o1.getIndex() - o2.getIndex();
            }
        });
    }

    /**
     * Returns early on a null or empty list, so the stored points are left untouched.
     */
    public void setDataPoints(List<XLinkDataPoint> xLinkDataPointList) {
        if (CommonUtil.listIsEmpty(xLinkDataPointList)) {
            return;
        }
        //remove first
        mDataPoints.removeAll(xLinkDataPointList);
        //add later
        mDataPoints.addAll(xLinkDataPointList);
        sortDataPoints(mDataPoints);
    }

    public XDevice getXDevice() {
        return mXDevice;
    }

    public void setXDevice(XDevice xDevice) {
        mXDevice = xDevice;
        this.macAddress = xDevice.getMacAddress();
        // Runs on every setXDevice, including from the constructor, so each new XDevice triggers a
        // fresh counter fetch.
        initBaseInfo();
    }

    public boolean isConnected() {
        return mXDevice.getConnectionState() == XDevice.State.CONNECTED;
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

    private State convertState(XDevice.State state) {
        State convertState;
        switch (state) {
            case DETACHED:
                convertState = State.DETACHED;
                break;

            case DISCONNECTED:
                convertState = State.DISCONNECTED;
                break;

            case CONNECTING:
                convertState = State.CONNECTING;
                break;

            case CONNECTED:
                convertState = State.CONNECTED;
                break;

            default:
                convertState = State.DETACHED;
                break;
        }

        return convertState;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return mXDevice.getDeviceName();
    }

    /**
     * The server update is requested with no callback, and the local name is set right after that
     * call without checking its outcome.
     */
    public void setDeviceName(String name) {
        DeviceApi.DeviceRequest deviceRequest = new DeviceApi.DeviceRequest();
        deviceRequest.name = name;
        ChxRestful.getInstance().updateDeviceInfo(this, deviceRequest, null);
        mXDevice.setDeviceName(name);
    }

    /**
     * Does nothing while no account is signed in; synchronized only covers starting the task,
     * while the requests run later in the background.
     */
    public synchronized void initBaseInfo() {
        if (ChxAccountManager.getInstance().getAccount() == null) {
            return;
        }
        new RestfulAsyncTask(null) {

            @Override
            protected Response doInBackground(Object[] params) {
                Response<String> rawResponse =
                        ChxRestful.getInstance().getDeviceProperty(ChxDevice.this.getProductId(),
                                ChxDevice.this.getDeviceId());
                // Only a 200 response is handled; otherwise mVirtualInfo keeps its old values.
                if (rawResponse != null && rawResponse.code() == 200) {
                    AirPurifierExtraProperty conditionProperty = JsonUtil.fromJson(rawResponse.body(),
                            AirPurifierExtraProperty.class);

                    AirPurifierExtraProperty.RunState runState = conditionProperty.getRunState();
                    // When the property body carries no run state, the counters come from the
                    // virtual device data endpoint instead.
                    if (runState == null) {
                        Response<GetVDeviceResponse> response1 =
                                ChxRestful.getInstance().getVDeviceData(ChxDevice.this.getProductId(),
                                        ChxDevice.this.getDeviceId());
                        if (response1 != null && response1.code() == 200) {
                            GetVDeviceResponse response = response1.body();
                            mVirtualInfo.put(ChxDevice.VIRTUAL_TOTAL_HOURS, String.valueOf(response.getRunningHour()));
                            mVirtualInfo.put(ChxDevice.VIRTUAL_TOTAL_CUBE, String.valueOf(response.getFilterAirCube()));
                        }
                    } else {
                        mVirtualInfo.put(ChxDevice.VIRTUAL_TOTAL_HOURS, String.valueOf(runState.getWorkHours()));
                        // Reads the cubic meters from the run state's assess_gear field.
                        mVirtualInfo.put(ChxDevice.VIRTUAL_TOTAL_CUBE, String.valueOf(runState.assess_gear.getCubicMeter()));
                    }
                }
                return null;
            }
        }.execute();

    }

    /**
     * Returns 0 until initBaseInfo has stored a value; Integer.valueOf throws
     * NumberFormatException if the stored string is not a whole number.
     */
    public int getTotalHours() {
        String hour = mVirtualInfo.get(VIRTUAL_TOTAL_HOURS);
        if (hour == null) {
            return 0;
        } else {
            return Integer.valueOf(hour);
        }

    }

    public int getTotalCube() {
        String cube = mVirtualInfo.get(VIRTUAL_TOTAL_CUBE);
        if (cube == null) {
            return 0;
        } else {
            return Integer.valueOf(cube);
        }
    }

    /**
     * Wraps one key/value pair in a map and runs the blocking write.
     */
    public Response<String> setPropertyByKeyInThread(String key, String value) {
        Map<String, Object> request = new ConcurrentHashMap<String, Object>();
        request.put(key, value);
        return setPropertyInThread(request);
    }

    /**
     * Refetches the properties after the write whatever the write's outcome, and returns the
     * write's response, not the fetch's.
     */
    public Response<String> setPropertyInThread(Map<String, Object> request) {
        Response<String> response =
                ChxRestful.getInstance().setDeviceProperty(getProductId(), getDeviceId(),
                        request);
        fetchPropertyInThread();
        return response;
    }

    public void setPropertyByKey(String key, String value,
                                 RESTfulCallback<String> restfulCallback) {
        Map<String, Object> request = new ConcurrentHashMap<String, Object>();
        request.put(key, value);
        setProperty(request, restfulCallback);
    }

    public void setProperty(final Map<String, Object> request,
                            RESTfulCallback<String> restfulCallback) {

        new RestfulAsyncTask(restfulCallback) {

            @Override
            protected Response doInBackground(Object[] params) {
                super.doInBackground(params);
                return ChxDevice.this.setPropertyInThread(request);
            }
        }.execute();
    }

    public Response<String> fetchPropertyInThread() {
        Response<String> rawResponse =
                ChxRestful.getInstance().getDeviceProperty(ChxDevice.this.getProductId(),
                        ChxDevice.this.getDeviceId());
        // A non-200 or null response leaves the cached body as it was but is still returned to the
        // caller.
        if (rawResponse != null && rawResponse.code() == 200) {
            mPropertyRaw = rawResponse.body();
        }
        return rawResponse;
    }

    public synchronized void fetchProperty(boolean refresh, RESTfulCallback<String> restfulCallback) {

        // With refresh false and a non-empty cache, the callback is invoked at once on the
        // caller's thread with code 200 and the cached body, and no request is made.
        if (refresh || TextUtils.isEmpty(mPropertyRaw)) {
            new RestfulAsyncTask(restfulCallback) {

                @Override
                protected Response doInBackground(Object[] params) {
                    Response<String> rawResponse = fetchPropertyInThread();
                    return rawResponse;
                }
            }.execute();
        } else {
            if (null != restfulCallback) {
                restfulCallback.onResponse(200, mPropertyRaw);
            }
        }
    }

    /**
     * Parses a raw property body into a map, first cutting off everything from the "command" key
     * onward.
     */
    public static Map<String, Object> parserPropertyRaw(String raw) {
        Map<String, Object> properties = new HashMap<String, Object>();
        Gson gson = new Gson();

        if (TextUtils.isEmpty(raw)) {
            return properties;
        }

        String tmp = raw;
        if (raw.contains("\"command\"")) {
            // The index is found in raw without its first character, so it is one less than the
            // key's position in raw; raw.substring(1, startIndex) therefore also drops the comma
            // before the key. Example: {"a":1,"command":...} gives startIndex 6 and
            // raw.substring(1, 6) = "a":1, rebuilt as {"a":1}. If "command" is the first key,
            // startIndex is 0, Math.max makes it 1, and tmp becomes {}.
            int startIndex = raw.substring(1, raw.length()).indexOf("\"command\"");
            tmp = String.format("{%s}", raw.substring(1, Math.max(1, startIndex)));
        }

        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();


        // With a plain Map<String, Object> target, Gson reads JSON numbers as Double, so callers
        // get 1.0, not 1.
        properties = gson.fromJson(tmp, type);

        return properties;
    }

    public String getPropertyRaw() {
        return mPropertyRaw;
    }

    public String getProductId() {
        return mXDevice.getProductId();
    }

    /**
     * Product id plus device id address the device in every ChxRestful call in this class.
     */
    public int getDeviceId() {
        return mXDevice.getDeviceId();
    }

    /**
     * Returns the subscribed date as epoch milliseconds, read as UTC; an empty date or any caught
     * parse error falls back to the current time.
     */
    public long getSubTimestamp() {
        long timeStamp = System.currentTimeMillis();

        if (TextUtils.isEmpty(mXDevice.getSubscribedDate())) {
            return timeStamp;
        }
        try {
            timeStamp = simpleDateFormat.parse(mXDevice.getSubscribedDate()).getTime();
        } catch (ParseException | NumberFormatException e) {
            // Parse errors are logged with the MAC address and the raw date, and the current time
            // is returned.
            LogUtil.e(String.format("%s %s, subscribedDate:%s, parser exception:%s", TAG,
                    this.getMacAddress(), mXDevice.getSubscribedDate(),
                    e.toString()));
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return timeStamp;
    }
}
