/*
 * Wraps a LocalDevice whose data points form an indexed list, and turns that list into typed air
 * purifier readings and commands. Each reader fetches a data point by its list position, decodes
 * its byte array with NumUtil into an int or hex string, and then maps sensor sentinel codes or
 * applies a unit conversion; a missing value yields a fixed default such as 0, -1, "" or "Null".
 * Each writer first updates the cached data point and then sends the same bytes through
 * SmartHomeAgent. A separate path caches the device's extra-property JSON in mPropertyRaw and
 * parses it into ExtraProperty with Gson. It also checks the stored city id against
 * WeatherDataBaseHelper and pushes a nearby id to the server when the stored one is unknown.
 */
package com.draberen.smarthome.lib.smartdevicev2.device;

import android.os.Handler;
import android.text.TextUtils;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import com.google.gson.Gson;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.PurifierDeviceHasAllDpEvent;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.manager.SmartHomeAgent;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.util.Utils;
import com.draberen.smarthome.lib.smartdevicev2.xlink.device.LocalDevice;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.liblocationinfo.weather.bean.CityIdBean;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherDataBaseHelper;
import com.draberen.trackerlib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Every position passed to getDataPointByIndex and getDataPointValueByIndex is a position in
 * mLocalDevice.getDataPoints(), not a value of XLinkDataPoint.getIndex(). The writers still send
 * getIndex() from the point found at that position, so the reads and the writes agree only while
 * the list is ordered by index.
 */
public class AirPurifierDevice extends AbstractDevice {
    public static final String DEFAULT_NAME = "畅呼吸空气净化器";
    private static final String TAG = "AirPurifierDevice";
    /**
     * Cached extra-property JSON. It is seeded from the LocalDevice in the constructor and
     * replaced by each fetched response. While it is non-empty, getProperty answers from it
     * without fetching unless the caller forces an update.
     */
    private String mPropertyRaw = null;
    private static final int TAB_WIDTH = 4;

    public AirPurifierDevice(LocalDevice localDevice) {
        super(localDevice);

        // Seeding the cache here lets the first non-forced getProperty call answer synchronously
        // when the LocalDevice already holds a raw property.
        mPropertyRaw = mLocalDevice.getPropertyRaw();
    }

    @Override
    public LocalDevice.State getConnectionState() {
        return mLocalDevice.getConnectionState();
    }

    @Override
    public boolean isConnection() {
        // Only the CONNECTED state counts; every other state, including connecting, reports false.
        return mLocalDevice.getConnectionState() == LocalDevice.State.CONNECTED;
    }

    /**
     * Collects getIndex() of each data point in list order. An empty list gives an empty result.
     */
    public List<Integer> getDPIndexList() {
        List<Integer> indexList = new ArrayList<>();

        List<XLinkDataPoint> dataPoints = mLocalDevice.getDataPoints();
        for (XLinkDataPoint dp : dataPoints) {
            indexList.add(dp.getIndex());
        }

        return indexList;
    }

    @Override
    public String getMacAddress() {
        return mLocalDevice.getMacAddress();
    }

    @Override
    public String getName() {
        // A null or empty device name falls back to DEFAULT_NAME, so callers never receive an
        // empty name from this method.
        String result = mLocalDevice.getDeviceName();
        if (TextUtils.isEmpty(result)) {
            result = DEFAULT_NAME;
        }

        return result;
    }

    @Override
    public String getProductId() {
        return mLocalDevice.getProductId();
    }

    /**
     * Non-forced variant: when mPropertyRaw already holds text, the callback is answered
     * synchronously from the cache.
     */
    public void getProperty(final RESTfulCallback<ExtraProperty> callback) {
        getProperty(false, callback);
    }

    /**
     * Fetches when forced or when the cache is empty, and otherwise parses the cached JSON and
     * reports a synthesized code 200. On the fetch path, the response is stored and parsed only
     * when a callback is supplied. With a null callback on the cached path, nothing happens at
     * all.
     */
    public void getProperty(final boolean forceUpdate, final RESTfulCallback<ExtraProperty> callback) {
        if (forceUpdate || TextUtils.isEmpty(mPropertyRaw)) {
            mLocalDevice.fetchProperty(forceUpdate, new RESTfulCallback<String>() {

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onResponse(int code, String response) {
                    if (callback != null) {
                        // The cache is replaced before parsing. An empty response leaves a null
                        // result, so the city id check is skipped and the callback receives null.
                        mPropertyRaw = response;
                        ExtraProperty result = parserPropertyRaw(mPropertyRaw);
                        if (result != null) {
                            // The return value is ignored. Any replacement city id is only sent to
                            // the server; the result passed to the callback still carries the city
                            // id that was parsed.
                            correctCityId(result);
                        }

                        callback.onResponse(code, result);
                    }
                }

                @Override
                public void onError(int code, String error) {
                    if (callback != null) {
                        callback.onError(code, error);
                    }
                }
            });
        } else if (callback != null) {
            // Cached path: no network call is made, and code 200 is reported so callers can treat
            // it like a successful fetch.
            ExtraProperty result = parserPropertyRaw(mPropertyRaw);
            correctCityId(result);

            callback.onResponse(200, result);
        }
    }

    /**
     * Returns null for null or empty input; otherwise it also rewrites mPropertyRaw with the given
     * text. Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here or in
     * getProperty.
     */
    private ExtraProperty parserPropertyRaw(String raw) {
        ExtraProperty result = null;
        if (!TextUtils.isEmpty(raw)) {
            mPropertyRaw = raw;

            Gson gson = new Gson();
            result = gson.fromJson(mPropertyRaw, ExtraProperty.class);
        }
        return result;
    }

    /**
     * Returns whether the stored device_cityid exists in the weather database. When it does not,
     * the nearest city is looked up from the property's coordinates, passing longitude first and
     * then latitude, and only that city id is sent with setDeviceProperty. The coordinates come
     * back as -1 when geo_coordinate is empty or lacks exactly one comma, so the lookup then uses
     * -1 values.
     */
    private boolean correctCityId(ExtraProperty extraProperty) {
        WeatherDataBaseHelper mDatabaseHelper = WeatherDataBaseHelper.getInstance();
        final String currentCityId = extraProperty.device_cityid;
        final StringBuilder messageBugly = new StringBuilder();
        boolean result = mDatabaseHelper.hasCityId(currentCityId);

        LogUtil.d("hasCityId : " + currentCityId + " : " + result);
        if (!result) {
            CityIdBean bean = mDatabaseHelper.getCityIdBeanNearly(extraProperty.getLongitude(), extraProperty.getLatitude());
            final String newCityID = bean.getCityId();

            // Both callbacks only log and append text to a local builder. They do not touch
            // mPropertyRaw or the ExtraProperty passed in, so this object's cache keeps the old
            // city id until the next forced fetch.
            RESTfulCallback<String> buildAirPurifierPropertyCallback = new RESTfulCallback<String>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(int code, String response) {
                    String buglyResponse = String.format("build device property onResponse %s.", response);
                    LogUtil.d(response);
                    messageBugly.append("hasCityId : " + currentCityId + " : " + false + "  newCityId : " + newCityID + " \n");
                    messageBugly.append("updated response : \n " + buglyResponse);
                }

                @Override
                public void onError(int code, String error) {
                    String buglyResponse = String.format("build device property onError %s.", error);
                    messageBugly.append("error response : \n" + buglyResponse);
                }
            };
            Map<String, Object> map = new HashMap<>();
            // Only the city id key goes into the map, so no other extra property is included in
            // this request.
            map.put("device_cityid", newCityID);
            SmartHomeAgent.getInstance().setDeviceProperty(getProductId(), getDeviceId(), map, buildAirPurifierPropertyCallback);
        }
        return result;
    }

    public String getPropertyRaw() {
        return mPropertyRaw;
    }

    public void setName(String name) {
        mLocalDevice.setDeviceName(name);
    }

    public int getTiltSensor() {
        // Position 0 is decoded raw with no sentinel filtering, unlike PM2.5 or light. A missing
        // value reads as 0.
        int result = 0;

        Object dp_value = getDataPointValueByIndex(0);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    public String getTiltSensorInfo() {
        // Sentinel codes become text through formatSensorValue, and any other value is printed as
        // a number.
        int value = getTiltSensor();
        return formatSensorValue(value);
    }

    public int getCoverOpensSensor() {
        // Position 1 is decoded raw with no sentinel filtering; a missing value reads as 0.
        int result = 0;
        Object dp_value = getDataPointValueByIndex(1);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    public String getCoverOpenSensorInfo() {
        int value = getCoverOpensSensor();
        return formatSensorValue(value);
    }

    public int getSpeed() {
        // Position 2. The sentinel codes are mapped to 0 here, so callers cannot tell a fault from
        // a real speed of 0.
        int result = 0;

        Object dp_value = getDataPointValueByIndex(2);
        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            // These three values are the "未准备好" and "故障" codes from formatSensorValue and read as
            // speed 0. As in isNeedFilterValue, -1073741824 is included here.
            if ((value == 1073741824 || value == -2147483648 || value == -1073741824)) {
                result = 0;
            } else {
                result = value;
            }
        }

        return result;
    }

    public String getSpeedInfo() {
        // Reads the unfiltered native value, so sentinel codes show as text; a missing point reads
        // as 0 and shows "0".
        int value = getNativeIntValue(2);
        return formatSensorValue(value);
    }

    public int getFacName_PM25() {
        // Position 3. Values that isNeedFilterValue flags read as 0; for example -1073741824 gives
        // 0, while 35 stays 35.
        int result = 0;

        final Object dp_value = getDataPointValueByIndex(3);
        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            if (!isNeedFilterValue(value)) {
                result = value;
            }
        }
        LogUtil.d("inside pm 2.5 : " + result);

        return result;
    }

    public String getFacName_PM25Info() {
        // Unfiltered read of position 3, so a flagged code is shown as its text label instead of
        // 0.
        int value = getNativeIntValue(3);
        return formatSensorValue(value);
    }

    public int getSensorLight() {
        // Position 4, with the same sentinel filtering as PM2.5.
        int result = 0;
        Object dp_value = getDataPointValueByIndex(4);
        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            if (!isNeedFilterValue(value)) {
                result = value;
            }
        }

        return result;
    }

    public String getSensorLightInfo() {
        int value = getNativeIntValue(4);
        return formatSensorValue(value);
    }

    public int getErrorCode() {
        // Position 5, returned raw; 0 is also what a missing value gives.
        int result = 0;
        Object dp_value = getDataPointValueByIndex(5);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    public String getPMRelated() {
        // Needs both position 7 and position 8, each exactly 4 bytes long. If either is missing,
        // the result is empty. If either has another length, both are dumped as hex. Every line
        // begins with the platform line separator from %n, so the text is meant to be appended
        // after a heading.
        StringBuilder sb = new StringBuilder();
        Object dp_value_7 = getDataPointValueByIndex(7);
        Object dp_value_8 = getDataPointValueByIndex(8);

        if (dp_value_7 != null && dp_value_8 != null) {
            byte[] dp_bytes_7 = (byte[]) dp_value_7;
            byte[] dp_bytes_8 = (byte[]) dp_value_8;

            if (dp_bytes_7.length != 4 || dp_bytes_8.length != 4) {
                sb.append(String.format("%n    dp_index_7 error, value is: %s", NumUtil.bytesToHexString(dp_bytes_7)));
                sb.append(String.format("%n    dp_index_8 error, value is: %s", NumUtil.bytesToHexString(dp_bytes_8)));
                return sb.toString();
            }

            // PM1.0 comes from bytes 2 and 3 of position 7; bytes 0 and 1 of that point are not
            // shown.
            byte[] bytesPM1 = new byte[2];
            System.arraycopy(dp_bytes_7, 2, bytesPM1, 0, 2);

            byte[] bytesPM25 = new byte[2];
            byte[] bytesPM10 = new byte[2];
            // Position 8 packs two readings: bytes 0 and 1 give PM2.5 and bytes 2 and 3 give PM10.
            // Each two-byte slice is decoded separately.
            System.arraycopy(dp_bytes_8, 0, bytesPM25, 0, 2);
            System.arraycopy(dp_bytes_8, 2, bytesPM10, 0, 2);

            sb.append(String.format("%n    PM1.0: %s", NumUtil.byteArrayToInt(bytesPM1)));
            sb.append(String.format("%n    PM2.5: %s", NumUtil.byteArrayToInt(bytesPM25)));
            sb.append(String.format("%n    PM10:  %s", NumUtil.byteArrayToInt(bytesPM10)));
        }

        return sb.toString();
    }

    // pm 1.0
    public int getFacName_PM1() {
        // Position 7. Unlike getFacName_PM25, no sentinel filtering is applied.
        int result = 0;

        final Object dp_value = getDataPointValueByIndex(7);
        if (dp_value != null) {
            byte[] value_bytes = (byte[]) dp_value;
            // Only the low 16 bits of the decoded int are kept; for example 0x00120034 gives
            // 0x0034, which is 52.
            result = NumUtil.byteArrayToInt(value_bytes) & 0xFFFF;
        }
        LogUtil.d("inside pm 1 : " + result);

        return result;
    }

    // pm 10
    public int getFacName_PM10() {
        // Position 8, masked the same way as PM1.0 and not filtered for sentinels.
        int result = 0;

        final Object dp_value = getDataPointValueByIndex(8);
        if (dp_value != null) {
            byte[] value_bytes = (byte[]) dp_value;
            // Example: a decoded 0x00500064 keeps the low 16 bits 0x0064, which is 100.
            result = NumUtil.byteArrayToInt(value_bytes) & 0xFFFF;
        }
        LogUtil.d("inside pm 10 : " + result);

        return result;
    }

    /**
     * Worked example: 29815 masked to 16 bits stays 29815, and (29815 - 27315) / 100 = 25 by
     * integer division. Bit 0x80 of that quotient is clear, so the result is +25. When bit 0x80 of
     * a non-negative quotient is set, only the low 7 bits are kept as the magnitude and the sign is
     * flipped. A negative quotient is returned as it is.
     */
    private int covertTemperature(int value) {
        // Java integer division truncates toward zero, so a raw 27000 gives -315 / 100 = -3, and
        // that negative value is returned at once.
        value = (value & (int) 0xffff);
        value = (value - 27315) / 100;
        if (value < 0) {
            return value;
        }

        // Example with the flag set: a raw value of 27315 + 13000 = 40315 gives a quotient of 130
        // (0x82). Bit 0x80 is set, the low 7 bits give 2, and the result is -2.
        int floatFlag = (value & 0x0080);
        value = value & 0x007f;
        if (floatFlag != 0) {
            value = value * (-1);
        }

        return value;
    }

    public int getTemperature() {
        // Position 13. Sentinel codes and 55365 read as 0, and so does a missing value. A result
        // of 0 therefore does not prove a real 0 reading.
        int result = 0;

        Object dp_value = getDataPointValueByIndex(13);
        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            if (isNeedFilterValue(value)
                    || (value == 55365)) {
                result = 0;
            } else {
                result = covertTemperature(value);
            }
        }

        return result;
    }

    public String getTemperatureInfo() {
        int value = getNativeIntValue(13);

        // Runs the same checks as getTemperature, but the excluded codes are shown as their text
        // labels instead of 0.
        if (isNeedFilterValue(value) || (value == 55365)) {
            return formatSensorValue(value);
        } else {
            value = covertTemperature(value);

            return String.valueOf(value);
        }
    }

    private int covertHumidity(int value) {
        // Keeps the low 16 bits and divides by 100 with truncation; for example 4560 gives 45 and
        // 4599 also gives 45.
        value = (value & (int) 0xffff);

        if (value != 0) {
            value = value / 100;
        }
        return value;
    }

    public int getHumidity() {
        // Position 14. Sentinel codes and 28050 read as 0, and so does a missing value.
        int result = 0;
        Object dp_value = getDataPointValueByIndex(14);

        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            if (isNeedFilterValue(value) || (value == 28050)) {
                result = 0;
            } else {
                result = covertHumidity(value);
            }
        }

        return result;
    }

    public String getHumidityInfo() {
        int value = getNativeIntValue(14);
        // Runs the same checks as getHumidity, but the excluded codes are shown as text, with
        // 28050 shown as "停止工作".
        if (isNeedFilterValue(value) || (value == 28050)) {
            return formatSensorValue(value);
        } else {
            value = covertHumidity(value);
            return String.valueOf(value);
        }
    }

    public int getGearTotalRuntime() {
        // Adds the raw values of positions 15 to 20, one per gear; a missing gear contributes 0.
        // The sum is an int and wraps on overflow.
        int result = 0;

        result += getNativeIntValue(15);

        result += getNativeIntValue(16);

        result += getNativeIntValue(17);

        result += getNativeIntValue(18);

        result += getNativeIntValue(19);

        result += getNativeIntValue(20);

        return result;
    }

    /**
     * Weights each gear's runtime from positions 15 to 20 by a fixed factor, sums the products as
     * a float and truncates toward zero. Example: gear 1 = 1000 and gear 6 = 100 give 50 +
     * 26.055557 = 76.055557, which returns 76.
     */
    public int getFilterAirVolumeValue() {
        float result = 0.0f;
        float factorGear1 = 0.05f;
        float factorGear2 = 0.08555555f;
        float factorGear3 = 0.12444445f;
        float factorGear4 = 0.18055555f;
        float factorGear5 = 0.24111111f;
        float factorGear6 = 0.26055557f;

        int gear1Runtime = getNativeIntValue(15);
        float gear1Factor = (float) gear1Runtime * factorGear1;
        result += gear1Factor;

        int gear2Runtime = getNativeIntValue(16);
        float gear2Factor = ((float) gear2Runtime) * factorGear2;
        result += gear2Factor;

        int gear3Runtime = getNativeIntValue(17);
        float gear3Factor = ((float) gear3Runtime) * factorGear3;
        result += gear3Factor;

        int gear4Runtime = getNativeIntValue(18);
        float gear4Factor = ((float) gear4Runtime) * factorGear4;
        result += gear4Factor;

        int gear5Runtime = getNativeIntValue(19);
        float gear5Factor = ((float) gear5Runtime) * factorGear5;
        result += gear5Factor;

        int gear6Runtime = getNativeIntValue(20);
        float gear6Factor = ((float) gear6Runtime) * factorGear6;
        result += gear6Factor;

        return (int) result;
    }

    /**
     * 根据服务器聚合的各档位运行时间计算过滤空气量。
     *
     * @param dpAggregateBean
     * @return 各档位运行时间换算的空气量
     */
    public int getFilterAirValue(GetVDeviceResponse.DpAggregateBean dpAggregateBean) {

        // Uses the same gear factors as getFilterAirVolumeValue, but takes the runtime sums from
        // the server aggregate and rounds the total. Example: a gear 2 sum of 300 gives 300 ×
        // 0.08555555 = 25.666666, which rounds to 26, where truncation would give 25.
        float result = 0.0f;
        float factorGear1 = 0.05f;
        float factorGear2 = 0.08555555f;
        float factorGear3 = 0.12444445f;
        float factorGear4 = 0.18055555f;
        float factorGear5 = 0.24111111f;
        float factorGear6 = 0.26055557f;

        try {
            // Each aggregate sum is cast to int before weighting, so any fractional part of the
            // sum is dropped first.
            int gear1Runtime = (int) dpAggregateBean.get_$15().getSum();
            float gear1Factor = (float) gear1Runtime * factorGear1;
            result += gear1Factor;

            int gear2Runtime = (int) dpAggregateBean.get_$16().getSum();
            float gear2Factor = ((float) gear2Runtime) * factorGear2;
            result += gear2Factor;

            int gear3Runtime = (int) dpAggregateBean.get_$17().getSum();
            float gear3Factor = ((float) gear3Runtime) * factorGear3;
            result += gear3Factor;

            int gear4Runtime = (int) dpAggregateBean.get_$18().getSum();
            float gear4Factor = ((float) gear4Runtime) * factorGear4;
            result += gear4Factor;

            int gear5Runtime = (int) dpAggregateBean.get_$19().getSum();
            float gear5Factor = ((float) gear5Runtime) * factorGear5;
            result += gear5Factor;

            int gear6Runtime = (int) dpAggregateBean.get_$20().getSum();
            float gear6Factor = ((float) gear6Runtime) * factorGear6;
            result += gear6Factor;

        } catch (Exception e) {
            // A null bean or a missing gear entry throws out of the try block. Gears already added
            // are kept, so a partial total is still rounded and returned.
            LogUtil.e("getFilterAirValue " + "dpAggregateBean is null, e:" + e);
        }

        return Math.round(result);

    }

    public String getGearRuntimeInfo() {
        // Writes one "n: value ;" entry per gear that is present. Missing gears are skipped
        // without a placeholder, so the labels stay fixed but the count of entries varies.
        StringBuilder sb = new StringBuilder();

        Object dp_value = getDataPointValueByIndex(15);
        if (dp_value != null) {
            sb.append(String.format("1: %s ;", NumUtil.byteArrayToInt((byte[]) dp_value)));
        }

        Object dp_value1 = getDataPointValueByIndex(16);
        if (dp_value1 != null) {
            sb.append(String.format("2: %s ;", NumUtil.byteArrayToInt((byte[]) dp_value1)));
        }

        Object dp_value2 = getDataPointValueByIndex(17);
        if (dp_value2 != null) {
            sb.append(String.format("3: %s ;", NumUtil.byteArrayToInt((byte[]) dp_value2)));
        }

        Object dp_value3 = getDataPointValueByIndex(18);
        if (dp_value3 != null) {
            sb.append(String.format("4: %s ;", NumUtil.byteArrayToInt((byte[]) dp_value3)));
        }

        Object dp_value4 = getDataPointValueByIndex(19);
        if (dp_value4 != null) {
            sb.append(String.format("5: %s ;", NumUtil.byteArrayToInt((byte[]) dp_value4)));
        }

        Object dp_value5 = getDataPointValueByIndex(20);
        if (dp_value5 != null) {
            sb.append(String.format("6: %s ;", NumUtil.byteArrayToInt((byte[]) dp_value5)));
        }
        return sb.toString();
    }

    public String getRunTime() {
        // Joins the hex of positions 15 to 20 with no separator. A missing gear is simply skipped,
        // which shifts where the later gears sit in the string.
        String result = "";

        Object dp_value = getDataPointValueByIndex(15);
        if (dp_value != null) {
            result = NumUtil.bytesToHexString((byte[]) dp_value);
        }

        Object dp_value1 = getDataPointValueByIndex(16);
        if (dp_value1 != null) {
            result += NumUtil.bytesToHexString((byte[]) dp_value1);
        }

        Object dp_value2 = getDataPointValueByIndex(17);
        if (dp_value2 != null) {
            result += NumUtil.bytesToHexString((byte[]) dp_value2);
        }

        Object dp_value3 = getDataPointValueByIndex(18);
        if (dp_value3 != null) {
            result += NumUtil.bytesToHexString((byte[]) dp_value3);
        }
        Object dp_value4 = getDataPointValueByIndex(19);
        if (dp_value4 != null) {
            result += NumUtil.bytesToHexString((byte[]) dp_value4);
        }
        Object dp_value5 = getDataPointValueByIndex(20);
        if (dp_value5 != null) {
            result += NumUtil.bytesToHexString((byte[]) dp_value5);
        }

        return result;
    }

    /**
     * 根据产品id和设备id获取设备详细的聚合信息
     */
    public void getVDeviceData(RESTfulCallback<GetVDeviceResponse> callback) {
        SmartHomeAgent.getInstance().getVDeviceData(getProductId(), getDeviceId(), callback);
    }

    public String getPressedCntKey() {
        // Formats the press counters at positions 21, 22 and 23, one line each, each ending with
        // the platform line separator. Missing counters are left out.
        StringBuilder sb = new StringBuilder();

        Object dp_value = getDataPointValueByIndex(21);
        if (dp_value != null) {
            sb.append(String.format("    电源: %s%n", NumUtil.byteArrayToInt((byte[]) dp_value)));
        }

        dp_value = getDataPointValueByIndex(22);
        if (dp_value != null) {
            sb.append(String.format("    功能: %s%n", NumUtil.byteArrayToInt((byte[]) dp_value)));
        }

        dp_value = getDataPointValueByIndex(23);
        if (dp_value != null) {
            sb.append(String.format("    Wifi: %s%n", NumUtil.byteArrayToInt((byte[]) dp_value)));
        }

        return sb.toString();
    }

    public int getPowerPressedCount() {
        // Position 21 decoded raw; a missing value reads as 0.
        int result = 0;

        Object dp_value = getDataPointValueByIndex(21);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        return result;
    }

    public int getFounctionPressedCount() {
        // Position 22 decoded raw; a missing value reads as 0.
        int result = 0;

        final Object dp_value = getDataPointValueByIndex(22);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        return result;
    }

    public int getWifiPressedCount() {
        // Position 23 decoded raw; a missing value reads as 0.
        int result = 0;

        final Object dp_value = getDataPointValueByIndex(23);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        return result;
    }

    public String getTopFilterUId() {
        // Hex of position 24, or null when missing. isExistTopFilter depends on this null to
        // report that no filter is present.
        String result = null;

        final Object dp_value = getDataPointValueByIndex(24);
        if (dp_value != null) {
            result = NumUtil.bytesToHexString((byte[]) dp_value);
        }
        LogUtil.d("upper Rfid : " + result);

        return result;
    }

    // 通过寿命来判断是否存在滤芯
    public boolean isExistTopFilter() {
        // Needs the top UId first. The filter then counts as absent only when max life (position
        // 26) equals remaining life (position 38) and both equal a marker. That marker is 0 when
        // getIdentifierInt() is 1 and 0xA0000000 otherwise. Because a missing identifier reads as
        // -1, such a device takes the 0xA0000000 branch.
        boolean result = false;

        String rfid = getTopFilterUId();
        if (rfid != null) {
            int topMaxLife = getNativeIntValue(26);
            int topRemaining = getNativeIntValue(38);

            if (1 == getIdentifierInt()) {
                result = !(topMaxLife == topRemaining && topMaxLife == 0);
            } else {
                result = !(topMaxLife == topRemaining && topMaxLife == (int) 0xA0000000);
            }

        }
        return result;
    }

    public boolean isIlligalTopFilter() {
        // Returns false only when positions 26 and 38 both equal 0xE0000000. Every other pair,
        // including two missing values read as 0, returns true.
        boolean result = false;

        int topMaxLife = getNativeIntValue(26);
        int topRemaining = getNativeIntValue(38);

        result = !(topMaxLife == topRemaining && topMaxLife == (int) 0xe0000000);
        return result;
    }

    public String getBottomFilterUId() {
        // Hex of position 25, or null when missing.
        String result = null;

        final Object dp_value = getDataPointValueByIndex(25);
        if (dp_value != null) {
            result = NumUtil.bytesToHexString((byte[]) dp_value);
        }
        LogUtil.d("lower Rfid : " + result);

        return result;
    }

    public boolean isExistBottomFilter() {
        // Same rule as isExistTopFilter, applied to the bottom UId with max life at position 27
        // and remaining life at position 39.
        boolean result = false;

        String rfid = getBottomFilterUId();
        if (rfid != null) {
            int bottomMaxLife = getNativeIntValue(27);
            int bottomRemaining = getNativeIntValue(39);

            if (1 == getIdentifierInt()) {
                result = !(bottomMaxLife == bottomRemaining && bottomMaxLife == 0);
            } else {
                result = !(bottomMaxLife == bottomRemaining && bottomMaxLife == (int) 0xA0000000);
            }

        }
        return result;
    }

    public boolean isIlligalBottomFilter() {
        // Same rule as isIlligalTopFilter, applied to positions 27 and 39; the local names still
        // say top.
        boolean result = false;

        int topMaxLife = getNativeIntValue(27);
        int topRemaining = getNativeIntValue(39);

        result = !(topMaxLife == topRemaining && topMaxLife == (int) 0xe0000000);
        return result;
    }

    public int getTopFilterMaxLife() {
        // Position 26 decoded raw. getTopFilterRemainingLife divides by this value and treats 0 as
        // having no life.
        int result = 0;

        final Object dp_value = getDataPointValueByIndex(26);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    public int getBottomFilterMaxLife() {
        // Position 27 decoded raw; getBottomFilterRemainingLife divides by it for readings below
        // the 1840001 threshold.
        int result = 0;

        final Object dp_value = getDataPointValueByIndex(27);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    public String getIdentifier() {
        // When the value is missing, the result is the literal four-letter string "Null" rather
        // than a null reference.
        String result = "Null";

        Object dp_value = getDataPointValueByIndex(28);
        if (dp_value != null) {
            result = NumUtil.bytesToHexString((byte[]) dp_value);
        }

        return result;
    }

    public int getIdentifierInt() {
        // A missing value gives -1, which sends the filter-presence checks into their 0xA0000000
        // branch.
        int result = -1;

        Object dp_value = getDataPointValueByIndex(28);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    public String getFirmwareVersionHex() {
        // Hex of position 29, or "" when missing.
        String result = "";

        Object dp_value = getDataPointValueByIndex(29);
        if (dp_value != null) {
            result = NumUtil.bytesToHexString((byte[]) dp_value);
        }

        return result;
    }

    public int getFirmwareVersionInt() {
        // Position 29 decoded as an int; -1 when missing, which getFirmwareVersionFormat shows as
        // "v--".
        int result = -1;

        Object dp_value = getDataPointValueByIndex(29);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    /**
     * @return 格式 v3.0
     */
    public String getFirmwareVersionFormat() {
        int version = getFirmwareVersionInt();
        String format = "%s.0";
        // Example: version 3 becomes "v3.0". Any negative value, including the -1 returned when
        // the point is missing, becomes "v--".
        return String.format("v%s", version < 0 ? "--" : String.format(format, String.valueOf(version)));
    }

    public String getHardwareVersion() {
        String result = "";

        Object dp_value = getDataPointValueByIndex(30);
        if (dp_value != null) {
            result = NumUtil.bytesToHexString((byte[]) dp_value);
        }
        return result;
    }

    public int getSwitchValue() {
        // Position 31 returned raw. isPowerOn and isDevicePowerOn interpret this same value
        // differently.
        int result = 0;
        Object dp_value = getDataPointValueByIndex(31);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        return result;
    }

    /**
     * Tests only bit 0, so raw values 1 and 3 both count as on. getStatusDescribe uses this test.
     */
    @Override
    public boolean isPowerOn() {
        boolean result = false;
        Object dp_value = getDataPointValueByIndex(31);
        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            result = (value & 0x01) != 0;
        }
        return result;
    }

    public boolean isDevicePowerOn() {
        // Counts as on only when the raw value equals exactly 1, so 3 is off here even though
        // isPowerOn reports it as on.
        boolean result = false;
        int value = 0;
        Object dp_value = getDataPointValueByIndex(31);
        if (dp_value != null) {
            value = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        result = value == 1;
        return result;
    }

    /**
     * Decides from isDevicePowerOn. Switching off from exactly 1 writes 1 and then 2, and because
     * of && the second write is skipped if the first one fails. Switching on writes 1. When the
     * state already matches, nothing is sent and true is returned.
     */
    @Override
    public boolean setPowerOn(boolean power) {
        boolean result = true;

        if (isDevicePowerOn() && !power) {
            result = setPowerOn(1) && setPowerOn(2);
        } else if (!isDevicePowerOn() && power) {
            result = setPowerOn(1);
        }

        return result;
    }

    private boolean setPowerOn(int value) {
        // Returns false only when the list has no position 31. It does not wait for or report the
        // outcome of the send. The cached point is updated first, so local reads see the new value
        // at once.
        boolean result = true;
        XLinkDataPoint switchValueDataPoint = getDataPointByIndex(31);
        if (switchValueDataPoint != null) {
            switchValueDataPoint.setValue(NumUtil.intToByteArray(value));
            SmartHomeAgent.getInstance().setDataPoint(mLocalDevice, switchValueDataPoint.getIndex(), switchValueDataPoint.getType(), NumUtil.intToByteArray(value));
        } else {
            result = false;
        }
        return result;
    }

    public int getWorkMode() {
        // Position 32, returned raw; getStatusDescribe maps 0 to 3 to names.
        int result = 0;
        Object dp_value = getDataPointValueByIndex(32);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        return result;
    }

    public String getStatusDescribe(int workMode) {
        // The checks run in order: offline comes first, then power off through bit 0, then the
        // mode name. A mode other than 0 to 3 while on gives "".
        String result = "";
        if (!isConnection()) {
            result = "离线";
        } else if (isPowerOn()) {
            switch (workMode) {
                case 0:
                    result = "自动模式";
                    break;

                case 1:
                    result = "手动模式";
                    break;

                case 2:
                    result = "极速模式";
                    break;
                case 3:
                    result = "睡眠模式";
                    break;
            }
        } else {
            result = "关机";
        }
        return result;
    }

    public boolean setWorkMode(int value, CallbackListener<XLinkDataPoint> callback) {
        // Sends through setDataPointCanRemove with the caller's callback. Returns false only when
        // the list has no position 32, and then the callback is not used.
        boolean result = true;
        XLinkDataPoint workModeDataPoint = getDataPointByIndex(32);
        if (workModeDataPoint != null) {
            workModeDataPoint.setValue(NumUtil.intToByteArray(value));

            SmartHomeAgent.getInstance().setDataPointCanRemove(mLocalDevice,
                    workModeDataPoint.getIndex(),
                    workModeDataPoint.getType(),
                    workModeDataPoint.getValue(),
                    callback);
        } else {
            result = false;
        }
        return result;
    }

    public boolean setWorkModeForce(int value, CallbackListener<XLinkDataPoint> callback) {
        // Same as setWorkMode, but sends through setDataPoint. setGear calls this with a null
        // callback.
        boolean result = true;
        XLinkDataPoint workModeDataPoint = getDataPointByIndex(32);
        if (workModeDataPoint != null) {
            workModeDataPoint.setValue(NumUtil.intToByteArray(value));
            SmartHomeAgent.getInstance().setDataPoint(mLocalDevice,
                    workModeDataPoint.getIndex(),
                    workModeDataPoint.getType(),
                    workModeDataPoint.getValue(), callback);
        } else {
            result = false;
        }
        return result;
    }

    public boolean setBrightness(int value) {
        // Writes position 35 with no callback. getBrightness and getDisplayBrightness both read
        // this same position.
        boolean result = true;
        XLinkDataPoint brightnessDataPoint = getDataPointByIndex(35);
        if (brightnessDataPoint != null) {
            brightnessDataPoint.setValue(NumUtil.intToByteArray(value));
            SmartHomeAgent.getInstance().setDataPoint(mLocalDevice, brightnessDataPoint.getIndex(), brightnessDataPoint.getType(), brightnessDataPoint.getValue());
        } else {
            result = false;
        }
        return result;
    }

    public int getBrightness() {
        int result = 0;
        Object dp_value = getDataPointValueByIndex(35);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        return result;
    }

    public Short getRoomAQI() {
        Short result = 0;
        return result;
    }

    public int getCleanAirValue() {
        int result = 0;
        return result;
    }

    public int getCleanPollValue() {
        int result = 0;
        return result;
    }

    public int getTimeToTargetPurify() { // 预估净化时间
        int result = 0;
        return result;
    }

    public short getFilterType() { // 滤芯类型（顶滤 底滤）
        return (short) 0;
    }

    public byte[] getTimer() { // 定时信息
        byte[] result = new byte[0];
        return result;
    }

    public int getChildLock() {
        // Position 33 returned raw. isChildLockEnable accepts only 0 and 1.
        int result = 0;
        Object dp_value = getDataPointValueByIndex(33);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        return result;
    }

    public boolean setChildLock(boolean flag) {
        boolean result = true;

        // Sends only when the requested state differs from isChildLockEnable. A missing or
        // unexpected value reads as disabled, so asking to enable always sends in that case, and
        // asking to disable sends nothing.
        boolean oldFlag = isChildLockEnable();
        if (oldFlag != flag) {
            int value = 0;
            if (flag) {
                value = 1;
            } else {
                value = 0;
            }

            XLinkDataPoint childLockDataPoint = getDataPointByIndex(33);
            if (childLockDataPoint != null) {
                childLockDataPoint.setValue(NumUtil.intToByteArray(value));
                SmartHomeAgent.getInstance().setDataPoint(mLocalDevice, childLockDataPoint.getIndex(), childLockDataPoint.getType(), childLockDataPoint.getValue());
            } else {
                // Reached only when a change was needed but the list has no position 33. When no
                // change is needed, the result stays true.
                result = false;
            }
        }
        return result;
    }

    public boolean isChildLockEnable() {
        boolean result = false;
        int value = 0;

        Object dp_value = getDataPointValueByIndex(33);
        if (dp_value != null) {
            value = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        // 0 and 1 map directly. Any other value is logged and reported as disabled.
        if (0 == value) {
            result = false;
        } else if (1 == value) {
            result = true;
        } else {
            LogUtils.e("child lock result error, value:" + value);
        }

        return result;
    }

    public String getOTAData() {
        // Hex of position 34, or the literal "Null" when missing. The rate-mode and refresh
        // commands write to this same position.
        String result = "Null";

        Object dp_value = getDataPointValueByIndex(34);
        if (dp_value != null) {
            result = NumUtil.bytesToHexString((byte[]) dp_value);
        }

        return result;
    }

    @Override
    public boolean hasAllDP() {
        boolean result = true;
        for (int i = 0; i <= 47; i++) {
            if (null == getNativeBytesValue(i)) {
                result = false;
                break;
            }
        }
        if (result) {
            EventBus.getDefault().post(new PurifierDeviceHasAllDpEvent(getMacAddress()));
        }
        return result;
    }

    @Override
    public void forceGetAllDP() {
        // writing 2 to the OTA data point asks the device to report all data points
        XLinkDataPoint otaDataPoint = new XLinkDataPoint(34, DataPointValueType.BYTE_ARRAY);
        otaDataPoint.setValue(NumUtil.intToByteArray(2));
        SmartHomeAgent.getInstance().setDataPoint(mLocalDevice, otaDataPoint.getIndex(), otaDataPoint.getType(), otaDataPoint.getValue(),
                new CallbackListener<XLinkDataPoint>() {
                    @Override
                    public void onError(String s) {
                        LogUtil.d("forceGetAllDP " + getMacAddress() + " onError:" + s);
                    }

                    @Override
                    public void onStart() {
                        LogUtil.d("forceGetAllDP " + getMacAddress() + " onStart");
                    }

                    @Override
                    public void onComplete(XLinkDataPoint result) {
                        LogUtil.d("forceGetAllDP " + getMacAddress() + " onComplete");
                        // On completion, a DataPointUpdateEvent with a null second argument is
                        // posted. Errors are only logged, and no event is posted for them.
                        EventBus.getDefault().post(new DataPointUpdateEvent(getMacAddress(), null));
                    }
                });
    }

    private static final int MESSAGE_SEND_FAST_RATE_COMMAND = 1;
    private static final int MESSAGE_SEND_SLOW_RATE_COMMAND = 2;

    private static final int MSG_FAST_RATE_SEND_DELAY = 30000;
    private static final int MSG_FAST_RATE_FIRST_SEND_DELAY = 2000;

    private void setRateMode(int ota_value) {
        LogUtil.d("setRateMode value：" + ota_value);
        // Like forceGetAllDP, this builds a new point, so the cached position 34 keeps its old
        // value. No callback is passed.
        XLinkDataPoint otaDataPoint = new XLinkDataPoint(34, DataPointValueType.BYTE_ARRAY);
        otaDataPoint.setValue(NumUtil.intToByteArray(ota_value));
        SmartHomeAgent.getInstance().setDataPoint(mLocalDevice,
                otaDataPoint.getIndex(),
                otaDataPoint.getType(),
                otaDataPoint.getValue());
    }

    private Handler mFastRateCommandHandler = null;

    public void startFastRateMode() {
    }

    public void stopRateMode() {
    }

    public void startSlowRateMode() {
        // Integer.MIN_VALUE | 1 is 0x80000001, which is -2147483647 as an int.
        setRateMode(Integer.MIN_VALUE | 0x1);
    }

    public int getDisplayBrightness() {
        int result = 0;

        Object dp_value = getDataPointValueByIndex(35);
        if (dp_value != null) {
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        return result;
    }

    public boolean setBuzzerSwitch(boolean on) {
        // Position 36 packs two switches: bit 0 is the buzzer and bit 1 is the small cat. Only bit
        // 0 is replaced.
        boolean result = true;

        int buzzerOn = 0;

        if (on) {
            buzzerOn = 1;
        } else {
            buzzerOn = 0;
        }

        XLinkDataPoint buzzerDataPoint = getDataPointByIndex(36);
        if (buzzerDataPoint != null) {
            byte[] bytes = (byte[]) buzzerDataPoint.getValue();
            int oldValue = NumUtil.byteArrayToInt(bytes);
            // keep the small cat bit
            oldValue = oldValue & 2;
            // Example: an old value of 3 with on = false gives 0 | 2 = 2, so the small cat bit
            // survives.
            buzzerDataPoint.setValue(NumUtil.intToByteArray(buzzerOn | oldValue));
            SmartHomeAgent.getInstance().setDataPoint(mLocalDevice, buzzerDataPoint.getIndex(), buzzerDataPoint.getType(), buzzerDataPoint.getValue());
        } else {
            result = false;
        }
        return result;
    }

    public boolean setSmallCatSwitch(boolean on) {
        // Returns true only once a write has been sent. Bit 0, the buzzer, is kept from the old
        // value.
        boolean result = false;

        // bit 1 set means the small cat is off
        int catOff = 0;
        if (!on) {
            catOff = 2;
        }

        XLinkDataPoint catDataPoint = getDataPointByIndex(36);
        if (catDataPoint != null) {
            byte[] bytes = (byte[]) catDataPoint.getValue();
            int oldValue = NumUtil.byteArrayToInt(bytes);
            oldValue = oldValue & 1;
            // Example: an old value of 1 with on = false gives 2 | 1 = 3.
            catDataPoint.setValue(NumUtil.intToByteArray(catOff | oldValue));
            SmartHomeAgent.getInstance().setDataPoint(mLocalDevice, catDataPoint.getIndex(), catDataPoint.getType(), catDataPoint.getValue());
            result = true;
        }
        return result;
    }

    public boolean isBuzzerSwitch() {
        // Tests bit 0 of position 36; a missing value reads as 0 and therefore off.
        int value = getNativeIntValue(36);
        return (value & 1) == 1;
    }

    public int getBuzzerSwitch() {
        // Returns bit 0 as 0 or 1, or 0 when the point is missing.
        int result = 0;

        Object dp_value = getDataPointValueByIndex(36);
        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            result = value & 1;
        }

        return result;
    }

    public boolean isSmallCatSwitch() {
        // The sense is inverted: a clear bit 1 means on. A missing value reads as 0, so it counts
        // as on.
        int value = getNativeIntValue(36);
        return ((value & 2) != 2);
    }

    public int getSmallCatSwitch() {
        // Returns the raw bit 1. Because of that inversion, 1 here means the small cat is off.
        int result = 0;

        Object dp_value = getDataPointValueByIndex(36);
        if (dp_value != null) {
            int value = NumUtil.byteArrayToInt((byte[]) dp_value);
            result = (value >> 1) & 1;
        }
        return result;
    }

    public void setGear(int newGearValue, CallbackListener<XLinkDataPoint> callback) {
        LogUtil.d("manual gear set : " + newGearValue);
        // Manual mode is sent on every call, even when the gear stays the same, and without a
        // callback. If the gear is unchanged, the caller's callback is never invoked.
        setWorkModeForce(1, null); // when set gear we knew to set to manual mode
        if (newGearValue != getGear()) {
            XLinkDataPoint gearDataPoint = getDataPointByIndex(37);
            if (gearDataPoint != null) {
                gearDataPoint.setValue(NumUtil.intToByteArray(newGearValue));
                SmartHomeAgent.getInstance().
                        setDataPointCanRemove(mLocalDevice,
                                gearDataPoint.getIndex(),
                                gearDataPoint.getType(),
                                gearDataPoint.getValue(),
                                callback);
            }
        }
    }

    public int getGear() {
        // Defaults to 1 when the point is missing. With a missing value, setGear(1, …) therefore
        // sends no gear write.
        int result = 1;
        Object dp_value = getDataPointValueByIndex(37);
        if (dp_value != null) {
            LogUtil.d("gear : " + NumUtil.bytesToHexString((byte[]) dp_value));
            result = NumUtil.byteArrayToInt((byte[]) dp_value);
        }
        LogUtil.d("dp_value:" + dp_value + "; gear : " + result);

        return result;
    }

    public int getNativeTopFilterRemainingLife() { // the original value reported by the device.
        return getNativeIntValue(38);
    }

    public float getTopFilterRemainingLife() {
        // Remaining life over max life as a fraction; for example 900 / 1800 gives 0.5. A max life
        // of 0 gives 0 instead of dividing. No sentinel or threshold handling is applied here,
        // unlike the bottom filter.
        float result = 0f;

        final Object dp_value = getDataPointValueByIndex(38);
        if (dp_value != null) {
            result = (float) NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        int maxLifeUpper = getTopFilterMaxLife();
        if (maxLifeUpper == 0) {
            result = 0;
        } else {
            result = result / maxLifeUpper;
        }

        return result;
    }

    public int getNativeBottomFilterRemainingLife() { // the original value reported by the device.
        return getNativeIntValue(39);
    }

    public float getBottomFilterRemainingLife() {
        // Readings below 1840001 are divided by the reported max life at position 27. Readings at
        // or above it have 1840001 subtracted first and are divided by
        // getMaxLifeByBottomFilterType. Example: 28840001 gives 27000000 / 54000000 = 0.5.
        int currentLife = 0;
        float result;

        final Object dp_value = getDataPointValueByIndex(39);
        if (dp_value != null) {
            currentLife = NumUtil.byteArrayToInt((byte[]) dp_value);
        }

        if (currentLife < 1840001) {       //do not have rfid or old rfid
            int maxLifeLower = getBottomFilterMaxLife();
            if (maxLifeLower == 0) {
                result = 0;
            } else {
                result = (currentLife / (maxLifeLower * 1.0f));
            }
        } else {        //new rfid
            int maxBottomLife = getMaxLifeByBottomFilterType();
            result = maxBottomLife == 0 ? 0 : ((currentLife - 1840001) / (maxBottomLife * 1.0f));
        }
        return result;
    }

    private int getMaxLifeByBottomFilterType() {
        // Position 39 is read again here. At or above 1840001, the result is 54000000 when
        // buildRFID(true) returns a sector and 0 otherwise, and a 0 makes the caller report 0.
        int maxLifeNew = 0;

        if (getNativeBottomFilterRemainingLife() < 1840001) {       //do not have rfid or old rfid
            maxLifeNew = 1840000;
        } else {        //new rfid
            Sector2 sector = buildRFID(true);
            if (sector != null) {
                boolean isHeap = false;
                boolean isActiveCarbon = false;
                if ((sector.MasterFilterType & 1) > 0) {
                    isHeap = true;
                }
                if ((sector.MasterFilterType & 2) > 0) {
                    isActiveCarbon = true;
                }
                maxLifeNew = 54000000;
            }
        }
        return maxLifeNew;
    }

    public String getTopFilterInfo() {
        // Shows "    无" when the top block from positions 40 to 43 is missing or all zero, and
        // otherwise the Sector2 text.
        String result = "";

        Sector2 sector = buildRFID(false);

        if (sector == null) {
            result = "    无";
        } else {
            result = sector.toString();
        }

        return result;
    }

    private Sector2 buildRFID(boolean bottom) {
        // Concatenates four consecutive data points into a 16-byte buffer. The offsets are
        // multiples of the first part's length, so all four parts must have equal length totalling
        // at most 16 bytes, or arraycopy throws. If any part is missing, the buffer stays
        // zero-filled.
        byte[] native_value = new byte[16];
        if (bottom) { // bottom
            final byte[] dp_value_44 = (byte[]) getDataPointValueByIndex(44);
            final byte[] dp_value_45 = (byte[]) getDataPointValueByIndex(45);
            final byte[] dp_value_46 = (byte[]) getDataPointValueByIndex(46);
            final byte[] dp_value_47 = (byte[]) getDataPointValueByIndex(47);

            if (dp_value_44 != null && dp_value_45 != null && dp_value_46 != null && dp_value_47 != null) {
                System.arraycopy(dp_value_44, 0, native_value, 0, dp_value_44.length);
                System.arraycopy(dp_value_45, 0, native_value, dp_value_44.length, dp_value_45.length);
                System.arraycopy(dp_value_46, 0, native_value, dp_value_44.length * 2, dp_value_46.length);
                System.arraycopy(dp_value_47, 0, native_value, dp_value_44.length * 3, dp_value_47.length);
            }
        } else { // top
            final byte[] dp_value_40 = (byte[]) getDataPointValueByIndex(40);
            final byte[] dp_value_41 = (byte[]) getDataPointValueByIndex(41);
            final byte[] dp_value_42 = (byte[]) getDataPointValueByIndex(42);
            final byte[] dp_value_43 = (byte[]) getDataPointValueByIndex(43);

            if (dp_value_40 != null && dp_value_41 != null && dp_value_42 != null && dp_value_43 != null) {
                System.arraycopy(dp_value_40, 0, native_value, 0, dp_value_40.length);
                System.arraycopy(dp_value_41, 0, native_value, dp_value_40.length, dp_value_41.length);
                System.arraycopy(dp_value_42, 0, native_value, dp_value_40.length * 2, dp_value_42.length);
                System.arraycopy(dp_value_43, 0, native_value, dp_value_40.length * 3, dp_value_43.length);
            }
        }
        Sector2 sector = null;
        // A buffer that NumUtil.bytesIsZero reports as zero yields null. This is how a missing
        // block and a blank block both become "no filter info".
        if (!NumUtil.bytesIsZero(native_value)) {
            sector = new Sector2();
            parserBlock8(sector, native_value);
        }
        return sector;
    }

    public String getBottomFilterInfo() {
        String result = "";

        Sector2 sector = buildRFID(true);

        if (sector == null) {
            result = "    无";
        } else {
            result = sector.toString();
        }

        return result;
    }

    private XLinkDataPoint getDataPointByIndex(final int index) {
        // Position lookup in the list. An out-of-range position is logged and gives null, and
        // callers treat that null as "point missing".
        XLinkDataPoint result = null;
        try {
            result = mLocalDevice.getDataPoints().get(index);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("AirPurifier get DP exception, e: " + e);
        }

        return result;
    }

    private Object getDataPointValueByIndex(final int index) {
        // Returns null both for an out-of-range position and for a point whose value is still
        // null. Each case is logged, so frequent polling before the values arrive produces
        // repeated log lines.
        Object result = null;
        try {
            XLinkDataPoint dp = mLocalDevice.getDataPoints().get(index);
            if (null == dp.getValue()) {
                LogUtil.e("AirPurifier get DP " + index + " value is null, please try it soon.");
            } else {
                result = dp.getValue();
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("AirPurifier get DP IndexOutOfBoundsException, e: " + e);
        }
        return result;
    }

    /**
     * Block layout: byte 0 is the position, bytes 1 to 4 the master type, bytes 5 to 8 the slave
     * type, byte 9 the manufacturer, byte 10 the factory, and bytes 11 and 12 the release time.
     * Bytes 13 to 15 are not read.
     */
    private static void parserBlock8(Sector2 sector, byte[] bytes) {

        byte[] b1 = new byte[1];
        System.arraycopy(bytes, 0, b1, 0, 1);
        // The byte is widened with its sign, so a raw 0xFF becomes -1. The other fields go through
        // NumUtil.
        sector.FilterPosition = b1[0];

        byte[] b4 = new byte[4];
        System.arraycopy(bytes, 1, b4, 0, 4);
        sector.MasterFilterType = NumUtil.byteArrayToInt(b4);

        b4 = new byte[4];
        System.arraycopy(bytes, 5, b4, 0, 4);
        sector.SlaveFilterType = NumUtil.byteArrayToInt(b4);

        b1 = new byte[1];
        System.arraycopy(bytes, 9, b1, 0, 1);
        sector.Manufacturer = NumUtil.byteArrayToInt(b1);

        b1 = new byte[1];
        System.arraycopy(bytes, 10, b1, 0, 1);
        sector.FilterFactory = NumUtil.byteArrayToInt(b1);

        b1 = new byte[2];
        System.arraycopy(bytes, 11, b1, 0, 2);
        sector.ReleaseTime = NumUtil.byteArrayToInt(b1);

    }

    public byte[] getNativeBytesValue(int dp_index) {
        byte[] dp_value = null;

        Object temp = getDataPointValueByIndex(dp_index);
        if (null != temp) {
            // The cast throws ClassCastException if a point holds anything other than a byte
            // array.
            dp_value = (byte[]) temp;
        }

        return dp_value;
    }

    public int getNativeIntValue(int dp_index) {
        // 0 is returned both for a missing point and for a reported 0. Use getNativeBytesValue
        // when that difference matters.
        int result = 0;

        byte[] dp_value = getNativeBytesValue(dp_index);
        if (null != dp_value) {
            result = NumUtil.byteArrayToInt(dp_value);
        }

        return result;
    }

    public String getNativeHexValue(int dp_index) {
        String result = "";

        byte[] dp_value = getNativeBytesValue(dp_index);
        if (null != dp_value) {
            result = NumUtil.bytesToHexString(dp_value);
        }

        // A missing point passes "" to fillZeroBefore, the same path used for a present value.
        return NumUtil.fillZeroBefore(result, 8);
    }

    @Override
    public int getDeviceId() {
        return mLocalDevice.getDeviceId();
    }

    public void dumpAllDP() {
        // Logs the list size first and then the per-point dump from Utils.dumpDPInfo.
        LogUtil.d("AirPurifier A380 dp size:" + mLocalDevice.getDataPoints().size());
        LogUtil.d(Utils.dumpDPInfo(mLocalDevice.getDataPoints()));
    }

    /**
     * The field defaults show only on a Sector2 built directly. buildRFID assigns every field
     * through parserBlock8 right after construction.
     */
    public static class Sector2 {

        public int FilterPosition = 1;
        public int MasterFilterType = 3;
        public int SlaveFilterType = 0;
        public int Manufacturer = 1;
        public int FilterFactory = 2;
        public int ReleaseTime = 0;

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            String value = "";

            value = getFilterTypeDescribe(MasterFilterType);
            result.append("    滤芯材料: ").append(value).append("\n");

            value = getFilterTypeDescribe(SlaveFilterType);
            result.append("    配套滤芯材料: ").append(value).append("\n");

            result.append("    生产厂商: ").append(getManufacturerDescribe(Manufacturer)).append("\n");

            result.append("    代工厂编号: ").append(getOemFactoryDescribe(FilterFactory)).append("\n");

            result.append("    发卡时间: ").append(ReleaseTime);

            return result.toString();
        }

        private String getFilterTypeDescribe(int value) {
            // Each set bit among 1, 2, 4, 8 and 0x10 adds a label followed by "+", and the
            // trailing "+" is trimmed. For example 3 gives "HEPA+活性炭" and 0 gives "".
            String result = "";

            if ((value & 1) != 0) {
                result += "HEPA+";
            }

            if ((value & 2) != 0) {
                result += "活性炭+";
            }

            if ((value & 4) != 0) {
                result += "玻纤+";
            }

            if ((value & 8) != 0) {
                result += "夹炭布+";
            }

            if ((value & 0x10) != 0) {
                result += "增效+";
            }

            if (result.endsWith("+")) {
                result = result.substring(0, result.length() - 1);
            }

            return result;
        }

        private String getManufacturerDescribe(int value) {
            // Codes 1 to 3 map to fixed labels; any other code gives "".
            String result = "";

            switch (value) {
                case 1:
                    result = "万恩";
                    break;

                case 2:
                    result = "阿波罗";
                    break;

                case 3:
                    result = "其他";
                    break;

            }

            return result;
        }

        private String getOemFactoryDescribe(int value) {
            // Codes 1 and 2 map to short labels; any other code gives "".
            String result = "";

            switch (value) {
                case 1:
                    result = "HF";
                    break;

                case 2:
                    result = "VS";
                    break;
            }
            return result;
        }
    }

    /**
     * Gson fills the public fields whose names match the JSON keys. Longitude and latitude stay at
     * -1 until a coordinate getter or setter runs, and getCoordinate uses -1 to mean "not parsed
     * yet".
     */
    public static class ExtraProperty {
        public static final String KEY_GEO_RADIUS = "geo_radius";
        public static final String KEY_GEO_ADDRESS = "geo_address";
        public static final String KEY_GEO_COORDINATE = "geo_coordinate";
        public static final String KEY_GEO_SWITCH = "geo_switch";
        public static final String KEY_DEVICE_CITY_ID = "device_cityid";
        public static final String KEY_DEVICE_ADDRESS = "device_address";
        public static final String KEY_DEVICE_INFO = "device_info";

        public static final String DEFAULT_RADIUS = "1000";
        private static final String SPLIT = ",";
        public static final String FORMAT_COORDINATE = "%s,%s";

        public static final int SWITCH_ON = 1;
        public static final int SWITCH_OFF = 0;

        public String geo_radius = null;
        public String geo_address = null;
        public String geo_coordinate = null;
        public String geo_switch = null;
        public String device_cityid = null;
        public String device_address = null;
        public String device_info = null;
        /**
         * Lazily parsed from device_info the first time getDevice_info runs, and cached
         * afterwards.
         */
        private DeviceInfoBean mDeviceInfo = null;

        private double longitude = -1;
        private double latitude = -1;

        public static class DeviceInfoBean {
            public static final Object MAP_KEY_MAC_ADDRESS = "mac_address";
            private String mac_address;

            public String getMac_address() {
                return mac_address;
            }

            public void setMac_address(String mac_address) {
                this.mac_address = mac_address;
            }

            public static DeviceInfoBean parserDeviceRecordString(String raw) {
                // Empty input returns a new bean with a null mac_address rather than null.
                DeviceInfoBean result = new DeviceInfoBean();
                if (!TextUtils.isEmpty(raw)) {

                    Gson gson = new Gson();
                    result = gson.fromJson(raw, DeviceInfoBean.class);
                }
                return result;
            }
        }

        public DeviceInfoBean getDevice_info() {
            // The parse happens once. Later changes to device_info do not refresh the cached bean.
            if (null == mDeviceInfo) {
                mDeviceInfo = DeviceInfoBean.parserDeviceRecordString(device_info);
            }
            return mDeviceInfo;
        }

        public int getRadius() {
            int result = 0;
            if (!TextUtils.isEmpty(geo_radius)) {
                // Parsed as a double and truncated, so "1000.7" gives 1000. Non-numeric text
                // throws NumberFormatException, which is not caught here.
                result = (int) Double.parseDouble(geo_radius);
            }
            return result;
        }

        public int getSwitchStatus() {
            int result = 0;
            if (!TextUtils.isEmpty(geo_switch)) {
                // Integer.parseInt accepts only whole numbers, so "1.0" throws
                // NumberFormatException.
                result = Integer.parseInt(geo_switch);
            }
            return result;
        }

        public double getLongitude() {
            // Expects "longitude,latitude", for example "116.4,39.9", which gives 116.4. A string
            // without exactly one comma is logged and the previous value, -1 by default, is kept.
            // Each call also updates the cached field.
            if (!TextUtils.isEmpty(geo_coordinate)) {
                String[] arrays = geo_coordinate.split(SPLIT);
                if (2 == arrays.length) {
                    this.longitude = Double.valueOf(arrays[0]);
                } else {
                    LogUtil.e("The Air purifier extra property is wrong, geo_coordinate value:" + geo_coordinate);
                }
            }

            return this.longitude;
        }

        public double getLatitude() {
            // Same parse as getLongitude, but it keeps the second part; for "116.4,39.9" that is
            // 39.9.
            if (!TextUtils.isEmpty(geo_coordinate)) {
                String[] arrays = geo_coordinate.split(SPLIT);
                if (2 == arrays.length) {
                    this.latitude = Double.valueOf(arrays[1]);
                } else {
                    LogUtil.e("The Air purifier extra property is wrong, geo_coordinate value:" + geo_coordinate);
                }
            }

            return this.latitude;
        }

        public String getCoordinate() {
            String result = geo_coordinate;
            // The raw string is reformatted only after both fields have been set away from -1, and
            // %s prints each double with Double.toString.
            if (longitude != -1 && latitude != -1) {
                result = String.format(FORMAT_COORDINATE, longitude, latitude);
            }
            return result;
        }

        public void setCoordinate(double latitude, double longitude) {
            // The parameters come latitude first, but the stored string puts longitude first,
            // matching what getLongitude and getLatitude expect.
            geo_coordinate = String.format(FORMAT_COORDINATE, longitude, latitude);
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public void setCoordinate(String coordinate) {
            geo_coordinate = coordinate;
            // The getters parse the new string and also assign the fields themselves, so these
            // assignments repeat their result.
            longitude = getLongitude();
            latitude = getLatitude();
        }

        public Map<String, Object> getPropertyMap() {
            // device_info is not included. The coordinate goes through getCoordinate, so it is
            // reformatted from the cached doubles when those have been set.
            Map<String, Object> map = new HashMap<>();
            map.put(ExtraProperty.KEY_GEO_RADIUS, geo_radius);
            map.put(ExtraProperty.KEY_GEO_ADDRESS, geo_address);
            map.put(ExtraProperty.KEY_GEO_COORDINATE, getCoordinate());
            map.put(ExtraProperty.KEY_GEO_SWITCH, geo_switch);
            map.put(ExtraProperty.KEY_DEVICE_CITY_ID, device_cityid);
            map.put(ExtraProperty.KEY_DEVICE_ADDRESS, device_address);

            return map;
        }

        @Override
        public String toString() {
            return "ExtraProperty{" +
                    "geo_radius=" + geo_radius +
                    ", geo_address='" + geo_address + '\'' +
                    ", geo_coordinate='" + geo_coordinate + '\'' +
                    ", geo_switch=" + geo_switch +
                    ", device_cityid=" + device_cityid +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", device_address=" + device_address +
                    ", device_info=" + device_info +
                    '}';
        }
    }

    private String formatSensorValue(int value) {
        // Maps the sensor codes to text: 28050 and 55365 become "停止工作", 0x40000000 becomes "未准备好",
        // and 0x80000000 and 0xC0000000 become "故障". Any other value prints as its number.
        String result = "";
        switch (value) {
            case 28050:
                result = "停止工作";
                break;
            case 55365:
                result = "停止工作";
                break;
            case 1073741824:
                result = "未准备好";
                break;
            case -2147483648:
            case -1073741824:
                result = "故障";
                break;
            default:
                result = String.valueOf(value);
                break;
        }

        return result;
    }

    private boolean isNeedFilterValue(int value) {
        // Flags only 0x80000000, 0x40000000 and 0xC0000000. The callers check 28050 and 55365
        // separately where they apply.
        boolean result = false;
        if (value == Integer.MIN_VALUE
                || value == 1073741824
                || value == -1073741824) {
            result = true;
        }
        return result;
    }
}
