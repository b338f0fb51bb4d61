/*
 * Presents an air purifier as typed readings and commands over the numbered data points (0 to 47)
 * held by the wrapped ChxDevice. Getters read a point through the inherited getNativeValue
 * helpers. They map sentinel raw values such as 0x40000000 to 0 or to a status label, and scale
 * the rest into temperature, humidity, PM, gear-runtime and filter-life figures. Most setters look
 * up the cached XLinkDataPoint, overwrite its value locally, then send the same bytes through the
 * ChxRestful singleton; true means the request was handed off, not that the device confirmed it.
 * Filter RFID details are rebuilt from four points per filter into a 16-byte block decoded by
 * Sector2, and EventBus events announce when every point is present or a full refresh completes.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.lib.smartdevicev2.device.AbstractDevice;
import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.DataPointUpdateEvent;
import com.draberen.smarthome.lib.smartdevicev2.eventbus.PurifierDeviceHasAllDpEvent;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.lib.smartdevicev2.util.XLinkUtils;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.liblocationinfo.weather.helper.WeatherDataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no readings of its own apart from an unused handler field: every getter reads the wrapped
 * mChxDevice, so values change as soon as that device's data points or property JSON are updated
 * elsewhere.
 */
public class AirPurifierDevice extends AbstractDevice {
    private static final String TAG = AirPurifierDevice.class.getSimpleName();

    public static final String DEFAULT_NAME = "畅呼吸空气净化器";
    /**
     * Compared against the fractions from getTopFilterRemainingLife and
     * getBottomFilterLifePercent, so a filter counts as low once less than 5 percent of its life
     * remains.
     */
    public static final float FILTER_LIFE_TIME_THRESHOLD = .05f;

    private static final int MESSAGE_SEND_FAST_RATE_COMMAND = 1;
    private static final int MESSAGE_SEND_SLOW_RATE_COMMAND = 2;
    private static final int MSG_FAST_RATE_FIRST_SEND_DELAY = 2000;
    private static final int MSG_FAST_RATE_SEND_DELAY = 30 * 1000;

    private static final int TAB_WIDTH = 4;
    private Handler mFastRateCommandHandler = null;

    public AirPurifierDevice(ChxDevice chxDevice) {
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

    /**
     * Collects only the indexes, in the order mChxDevice lists its data points; an index absent
     * from that list also makes getNativeValue return null, which hasAllDP reports.
     */
    public List<Integer> getDPIndexList() {
        List<Integer> dpList = new ArrayList<>();
        List<XLinkDataPoint> dataPoints = mChxDevice.getDataPoints();
        for (XLinkDataPoint dataPoint : dataPoints) {
            dpList.add(dataPoint.getIndex());
        }
        return dpList;
    }

    @Override
    public String getMacAddress() {
        return mChxDevice.getMacAddress();
    }

    @Override
    public String getName() {
        String deviceName = mChxDevice.getDeviceName();
        // An empty or null stored name falls back to DEFAULT_NAME, so callers always receive a
        // displayable string.
        return TextUtils.isEmpty(deviceName) ? DEFAULT_NAME : deviceName;
    }

    @Override
    public String getProductId() {
        return mChxDevice.getProductId();
    }

    /**
     * Parses the raw property JSON on every call and then runs correctCityId, which may start an
     * asynchronous property write; the returned object still carries the city id it was parsed
     * with.
     */
    public AirPurifierExtraProperty getProperty() {
        String raw = mChxDevice.getPropertyRaw();
        AirPurifierExtraProperty property = JsonUtil.fromJson(raw, AirPurifierExtraProperty.class);
        correctCityId(property);
        return property;
    }

    // 修复城市id
    private boolean correctCityId(AirPurifierExtraProperty property) {
        // Returns true only when the stored city id is non-empty and found in the weather
        // database; otherwise it picks the city nearest the property's longitude and latitude and
        // pushes it to the server as device_cityid.
        if (property == null)
            return false;
        WeatherDataBaseHelper dataBaseHelper = WeatherDataBaseHelper.getInstance();
         String deviceCityId = property.device_cityid;
        final StringBuilder messageBugly = new StringBuilder();
        // An empty id is treated as unknown without querying the database, so it always triggers
        // the correction below.
        boolean hasCityId = TextUtils.isEmpty(deviceCityId) ? false : dataBaseHelper
                .hasCityId(deviceCityId);
        LogUtil.d("hasCityId : " + deviceCityId + " : " + hasCityId);
       
        if (!hasCityId) {
             final String newCityID = dataBaseHelper.getCityIdBeanNearly(property.getLongitude(),
             property.getLatitude()).getCityId();
             // These callbacks only log and append text to the local messageBugly builder; they
             // change neither the parsed property nor this method's return value.
             RESTfulCallback<String> callbackSetProperty = new RESTfulCallback<String>() {

             @Override
             public void onResponse(int code, String content) {
                    String build = String.format("build device property onResponse %s.", content);
                    LogUtil.d(content);
                    messageBugly.append("hasCityId : " + deviceCityId + " : false"+"  newCityId : "+ newCityID +" \n");
                    messageBugly.append("updated response : \n " + build);
             }

             @Override
             public void onError(int statusCode, String errMsg) {
                    String build = String.format("build device property onError %s.", errMsg);
                    messageBugly.append("error response : \n" +build);
             }

             @Override
             public void onStart() {
             }
             };
            
             Map<String, Object> restFulHashMap = new HashMap<>();
             restFulHashMap.put("device_cityid", newCityID);
             // The write is asynchronous, so this method returns before the server answers and the
             // caller sees the old city id until the property JSON is reloaded.
             mChxDevice.setProperty(restFulHashMap, callbackSetProperty);
        }
        
        return hasCityId;
    }

    public void setName(String name) {
        mChxDevice.setDeviceName(name);
    }

    public int getTiltSensor() {
        return getNativeValueByInt(0, 0);
    }

    public String getTiltSensorInfo() {
        return formatSensorValue(getTiltSensor());
    }

    public int getCoverOpensSensor() {
        // A missing point (default -1) is reported as 0, so a stored raw -1 is indistinguishable
        // from a missing one.
        int coverOpenSensorInt = getNativeValueByInt(1, -1);
        if(coverOpenSensorInt == -1) return 0;
        return coverOpenSensorInt;
    }

    public String getCoverOpenSensorInfo() {
        return formatSensorValue(getCoverOpensSensor());
    }

    // 设备转速
    public int getSpeed() {
        int rawSpeed = getNativeValueByInt(2, -1);
        // Missing data (-1) and the three sentinel words 0x40000000, 0x80000000 and 0xC0000000 all
        // read as speed 0; getSpeedInfo instead passes the raw value to formatSensorValue so the
        // sentinels become status labels.
        if (rawSpeed == -1 || rawSpeed == 0x40000000||rawSpeed == 0x80000000||rawSpeed == 0xC0000000) {
            return 0;
        }
        return rawSpeed;
    }

    public String getSpeedInfo() {
        return formatSensorValue(getNativeValueByInt(2));
    }

    // pm2.5
    public int getFacName_PM25() {
        int pm25 = getNativeValueByInt(3, -1);
        if (pm25 != -1) {
            // Sentinels become 0, then anything above 0x1000 or below 0 is also clamped to 0: raw
            // 35 stays 35, raw 5000 becomes 0, and raw 0x40000000 becomes 0 at the first step.
            pm25 = isNeedFilterValue(pm25) ? 0 : pm25;
            pm25 = pm25 > 0x1000 || pm25 < 0 ? 0 : pm25;
        }  else {
            pm25 = 0;
        }
        LogUtil.d("inside pm 2.5 : " + pm25);
        return pm25;
    }

    public String getFacName_PM25Info() {
        return formatSensorValue(getNativeValueByInt(3));
    }

    // 人体周围环境光
    public int getSensorLight() {
        int light = getNativeValueByInt(4, -1);
        // Missing data and the isNeedFilterValue sentinels both read as 0 light.
        if (light == -1 || isNeedFilterValue(light)) {
            light = 0;
        }
        return light;
    }

    public String getSensorLightInfo() {
        return formatSensorValue(getNativeValueByInt(4));
    }

    // 设备故障码
    public int getErrorCode() {
        // Read as a bit mask: isTopDeplete and isBottomDeplete each test one DP_ERROR_EVENT bit of
        // this value.
        return getNativeValueByInt(5);
    }

    // 上/下滤芯是否复活
    public boolean isTopResurrect() {
        // Life type 3 from AirPurifierConstantV2.FILTER is what these checks treat as resurrected;
        // the top check classifies DP 38 and the bottom check DP 39.
        int lifeTypeTop = AirPurifierConstantV2.FILTER.getLifeType(getNativeTopFilterRemainingLife());
        return lifeTypeTop == 3;
    }

    public boolean isBottomResurrect() {
        int lifeTypeBottom = AirPurifierConstantV2.FILTER.getLifeType(getNativeBottomFilterLifeValue());
        return lifeTypeBottom == 3;
    }

    public boolean isTopLowerThreshold() {
        // Only a present, legal filter can be low, and a resurrected one (life type 3) is excluded
        // before the fraction is compared.
        boolean isExist = isExistTopFilter();
        if (!isExist || isIllegalTopFilter())
            return false;
        int lifeTypeTop = AirPurifierConstantV2.FILTER.getLifeType(getNativeTopFilterRemainingLife());
        if (lifeTypeTop == 3) {
            return false;
        }
        // For example, with life type 1 a raw value of 91999 gives about 0.04999, below the 0.05
        // threshold, while 92000 gives exactly 0.05 and is not low.
        return getTopFilterRemainingLife() < FILTER_LIFE_TIME_THRESHOLD;
    }

    public boolean isBottomLowerThreshold() {
        boolean isExist = isExistBottomFilter();
        if (!isExist || isIllegalBottomFilter())
            return false;

        int lifeTypeBottom = AirPurifierConstantV2.FILTER.getLifeType(getNativeBottomFilterLifeValue());
        if (lifeTypeBottom == 3) {
            return false;
        }
        return getBottomFilterLifePercent() < FILTER_LIFE_TIME_THRESHOLD;
    }

    public boolean isBottomDeplete() {
        // True only when every bit of the exhausted flag is set in the error code; other error
        // bits do not affect the result.
        return (getErrorCode() & AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_BOTTOM_EXHAUSTED.value) == AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_BOTTOM_EXHAUSTED.value;
    }

    public boolean isTopDeplete() {
        return (getErrorCode() & AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_TOP_EXHAUSTED.value) == AirPurifierConstantV2.DP_ERROR_EVENT.FILTER_TOP_EXHAUSTED.value;
    }

    public String getPMRelated() {
        StringBuilder sb = new StringBuilder();
        byte[] byteDP7 = getNativeValue(7);
        byte[] byteDP8 = getNativeValue(8);
        // Either missing point yields an empty string; a point that is not exactly 4 bytes yields
        // two hex dump lines instead of readings.
        if (byteDP7 == null || byteDP8 == null) {
            return "";
        } else if (byteDP7.length != 4 || byteDP8.length != 4) {
            return sb.append(String.format("%n    dp_index_7 error, value is: %s", NumUtil.bytesToHexString(byteDP7))).append(String.format("%n    dp_index_8 error, value is: %s", NumUtil.bytesToHexString(byteDP8))).toString();
        }
        byte[] pm1 = new byte[2];
        byte[] pm2_5 = new byte[2];
        byte[] pm10 = new byte[2];
        // PM1.0 comes from bytes 2-3 of DP 7, while DP 8 holds PM2.5 in bytes 0-1 and PM10 in
        // bytes 2-3; each line starts with a %n line separator.
        System.arraycopy(byteDP7, 2, pm1, 0, 2);
        System.arraycopy(byteDP8, 0, pm2_5, 0, 2);
        System.arraycopy(byteDP8, 2, pm10, 0, 2);
        sb.append(String.format("%n    PM1.0: %s", NumUtil.byteArrayToInt(pm1)));
        sb.append(String.format("%n    PM2.5: %s", NumUtil.byteArrayToInt(pm2_5)));
        sb.append(String.format("%n    PM10:  %s", NumUtil.byteArrayToInt(pm10)));
        return sb.toString();
    }

    public int getFacName_PM1() {
        int pm1 = getNativeValueByInt(7, -1);
        if (pm1 != -1) {
            // Keeps only the low 16 bits of the integer read from DP 7; a missing point (-1)
            // becomes 0.
            pm1 = pm1 & 0xffff;
        } else {
            pm1 = 0;
        }
        
        LogUtil.d("inside pm 1 : " + pm1);
        return pm1; 
    }

    public int getFacName_PM10() {
        int pm10 = getNativeValueByInt(8, -1);
        if (pm10 != -1) {
            // Also keeps the low 16 bits, here of DP 8.
            pm10 = pm10 & 0xffff;
        } else {
            pm10 = 0;
        }
        
        LogUtil.d("inside pm 10 : " + pm10);
        return pm10;
    }

    /**
     * Keeps the low 16 bits, subtracts 27315 and divides by 100, truncating toward zero. Bit 7 of
     * the quotient is then read as a sign and bits 0–6 as the magnitude. For example, raw 30000
     * gives 2685 / 100 = 26, and raw 40315 gives 130, which has bit 7 set and becomes -2. A
     * negative quotient, below 0 ℃, is returned as it is: raw 26815 gives -5.
     */
    private int covertTemperature(int rawTemperature) {
        rawTemperature = rawTemperature & 0xffff;
        int temp = (rawTemperature - 27315) / 100;
        if (temp < 0) {
            return temp;
        }

        boolean negative = (temp & 0x80) != 0;
        temp = temp & 0x7f;
        if (negative) {
            temp = temp * -1;
        }
        return temp;
    }

    public int getTemperature() {
        int temperature = getNativeValueByInt(13, -1);

        // Missing data, the isNeedFilterValue sentinels and the literal 0xd845 all report 0 ℃;
        // only other values go through covertTemperature.
        if (temperature == -1 || isNeedFilterValue(temperature)
                || temperature == 0xd845) {
            temperature = 0;
        } else {
            temperature = covertTemperature(temperature);
        }

        return temperature;
    }

    public String getTemperatureInfo() {
        int rawTemperature = getNativeValueByInt(13);
        // Reads without the -1 default, so sentinel values and 0xd845 are shown through
        // formatSensorValue labels, and everything else as the converted whole-degree number.
        if (isNeedFilterValue(rawTemperature)
                || rawTemperature == 0xd845) {
            return formatSensorValue(rawTemperature);
        }
        return String.valueOf(covertTemperature(rawTemperature));
    }

    private int covertHumidity(int rawHumidity) {
        rawHumidity = rawHumidity & 0xffff;
        // Keeps the low 16 bits and divides by 100, truncating: raw 6050 gives 60.
        return rawHumidity == 0 ? rawHumidity : rawHumidity / 100;
    }

    public int getHumidity() {
        int humidity = getNativeValueByInt(14, -1);

        // Missing data, the sentinels and the literal 0x6d92 all report 0 humidity.
        if (humidity == -1 || isNeedFilterValue(humidity)
                || humidity == 0x6d92) {
            humidity = 0;
        } else {
            humidity = covertHumidity(humidity);
        }

        return humidity;
    }

    public String getHumidityInfo() {
        int rawHumidity = getNativeValueByInt(14);

        // As in getTemperatureInfo, sentinels and 0x6d92 are shown as formatSensorValue labels
        // instead of a converted number.
        if (isNeedFilterValue(rawHumidity)
                || rawHumidity == 0x6d92) {
            return formatSensorValue(rawHumidity);
        }
        return String.valueOf(covertHumidity(rawHumidity));
    }

    /**
     * get all gears current work time
     * getNativeValueByInt(15)
     * +getNativeValueByInt(16)
     * +getNativeValueByInt(17)
     * +getNativeValueByInt(18)
     * +getNativeValueByInt(19)
     * +getNativeValueByInt(20)
     */
    public int getGearTotalRuntime() {
        int totalGearRuntime = 0;
        // Plain int sum of the six per-gear runtime points DP 15 to DP 20; a sum beyond
        // Integer.MAX_VALUE wraps negative.
        totalGearRuntime += getNativeValueByInt(15);
        totalGearRuntime += getNativeValueByInt(16);
        totalGearRuntime += getNativeValueByInt(17);
        totalGearRuntime += getNativeValueByInt(18);
        totalGearRuntime += getNativeValueByInt(19);
        totalGearRuntime += getNativeValueByInt(20);

        return totalGearRuntime;
    }

    public int getFilterAirVolumeValue() {
        float ratio = 0f;
        int total = 0;
        // Each gear's runtime is weighted by its own factor, from 0.05 for DP 15 up to 0.26055557
        // for DP 20. For example, 100 on DP 15 and 100 on DP 20 give 5.0 + 26.055557 = 31.055557.
        ratio += 0.05f * getNativeValueByInt(15);
        ratio += 0.08555555f * getNativeValueByInt(16);
        ratio += 0.12444445f * getNativeValueByInt(17);
        ratio += 0.18055555f * getNativeValueByInt(18);
        ratio += 0.24111111f * getNativeValueByInt(19);
        ratio += 0.26055557f * getNativeValueByInt(20);

        // The float sum is truncated once at the end, so the example above returns 31.
        total = (int) ratio;
        return total;
    }

    public String getGearRuntimeInfo() {
        StringBuilder gearRuntimeInfo = new StringBuilder();

        int tmp = getNativeValueByInt(15);
        // Both branches of each conditional produce the same text, so every gear appears as "n:
        // value ;" whether its runtime is zero or not.
        gearRuntimeInfo.append(tmp == 0 ? String.format("1: %s ;", tmp) : String.format("1: %s ;", tmp));

        tmp = getNativeValueByInt(16);
        gearRuntimeInfo.append(tmp == 0 ? String.format("2: %s ;", tmp) : String.format("2: %s ;", tmp));

        tmp = getNativeValueByInt(17);
        gearRuntimeInfo.append(tmp == 0 ? String.format("3: %s ;", tmp) : String.format("3: %s ;", tmp));

        tmp = getNativeValueByInt(18);
        gearRuntimeInfo.append(tmp == 0 ? String.format("4: %s ;", tmp) : String.format("4: %s ;", tmp));

        tmp = getNativeValueByInt(19);
        gearRuntimeInfo.append(tmp == 0 ? String.format("5: %s ;", tmp) : String.format("5: %s ;", tmp));

        tmp = getNativeValueByInt(20);
        gearRuntimeInfo.append(tmp == 0 ? String.format("6: %s ;", tmp) : String.format("6: %s ;", tmp));

        return gearRuntimeInfo.toString();
    }

    public void getVDeviceData(RESTfulCallback<GetVDeviceResponse> callback) {
        // Delegates to the REST layer with this device's product and device ids; the result
        // arrives only through the callback.
        ChxRestful.getInstance().getVDeviceData(mChxDevice.getProductId(), mChxDevice.getDeviceId(), callback);
    }

    public int getTotalHours() {
        return mChxDevice.getTotalHours();
    }

    public int getTotalCube() {
        return mChxDevice.getTotalCube();
    }

    public String getPressedCntKey() {
        // Each count is placed into a format string ending in %n, which String.format turns into
        // the platform line separator.
        String powerPressedCount = "    电源: " + getNativeValueByInt(21) + "%n";
        String functionPressedCount = "    功能: " + getNativeValueByInt(22) + "%n";
        String wifiPressedCount = "    Wifi: " + getNativeValueByInt(23) + "%n";

        return String.format(powerPressedCount) + String.format(functionPressedCount) + String.format(wifiPressedCount);
    }

    public int getPowerPressedCount() {
        return getNativeValueByInt(21);
    }

    public int getFounctionPressedCount() {
        return getNativeValueByInt(22);
    }

    public int getWifiPressedCount() {
        return getNativeValueByInt(23);
    }

    public String getTopFilterUId() {
        // An empty hex string is normalised to null here; getBottomFilterUId does not normalise,
        // so isExistBottomFilter checks emptiness itself.
        String rfid = getNativeValueByHex(24);
        if (TextUtils.isEmpty(rfid)) {
            rfid = null;
        }

        LogUtil.d("upper Rfid : " + rfid);
        return rfid;
    }

    public boolean isExistTopFilter() {
        String rfid = getTopFilterUId();
        // With no RFID the top filter is absent; otherwise checkTopIllegal decides whether it
        // counts as present.
        return (rfid != null) ? checkTopIllegal() : false;
    }

    private boolean checkTopIllegal() {
        int remain = getNativeValueByInt(26);
        int max = getNativeValueByInt(38);

        // When the identifier point DP 28 equals 1, the filter counts as present unless DP 26 and
        // DP 38 are both 0; any other identifier, including a missing one (-1), defers to
        // FILTER.isExistFilter.
        if (1 == getIdentifierInt()) {
            return !(remain == max && remain == 0);
        }
        return AirPurifierConstantV2.FILTER.isExistFilter(remain, max);
    }

    public boolean isIllegalTopFilter() {
        int remain = getNativeValueByInt(26);
        int max = getNativeValueByInt(38);
        // Uses the same DP 26 and DP 38 pair as checkTopIllegal, so the presence and legality
        // checks always see the same inputs.
        return AirPurifierConstantV2.FILTER.isIllegalFilter(remain, max);
    }

    public String getBottomFilterUId() {
        String rfid = getNativeValueByHex(25);

        LogUtil.d("lower Rfid : " + rfid);
        return rfid;
    }

    public boolean isExistBottomFilter() {
        String rfid = getBottomFilterUId();
        // Present only when the bottom RFID string is non-empty and checkBottomIllegal accepts DP
        // 27 and DP 39.
        return (!TextUtils.isEmpty(rfid)) ? checkBottomIllegal() : false;
    }

    private boolean checkBottomIllegal() {
        int remain = getNativeValueByInt(27);
        int max = getNativeValueByInt(39);

        if (1 == getIdentifierInt()) {
            return !(remain == max && remain == 0);
        }
        return AirPurifierConstantV2.FILTER.isExistFilter(remain, max);
    }

    public boolean isIllegalBottomFilter() {
        int remain = getNativeValueByInt(27);
        int max = getNativeValueByInt(39);
        return AirPurifierConstantV2.FILTER.isIllegalFilter(remain, max);
    }

    public int getTopFilterMaxLife() {
        // Returns DP 26, the value checkTopIllegal and isIllegalTopFilter pass as their first
        // operand.
        return getNativeValueByInt(26);
    }

    public int getBottomFilterMaxLife() {
        return getNativeValueByInt(27);
    }


    public String getIdentifier() {
        String identifier = getNativeValueByHex(28);
        // An empty hex string becomes the literal text "Null" rather than null, so callers can
        // display it directly.
        return TextUtils.isEmpty(identifier) ? "Null" : identifier;
    }

    public int getIdentifierInt() {
        return getNativeValueByInt(28, -1);
    }

    public String getFirmwareVersionHex() {
        return getNativeValueByHex(29);
    }

    public int getFirmwareVersionInt() {
        return getNativeValueByInt(29, -1);
    }

    public String getFirmwareVersionFormat() {
        int value = getFirmwareVersionInt();
        // A firmware value of 3 is shown as "v3.0"; any negative value, including the -1 used for
        // a missing point, is shown as "v--".
        return String.format("v%s", value < 0 ? "--" : String.format("%s.0", String.valueOf(value)));
    }

    // 硬件版本
    public String getHardwareVersion() {
        return getNativeValueByHex(30);
    }

    // 开关
    public int getSwitchValue() {
        int switchValue = getNativeValueByInt(31, -1);
        switchValue = switchValue == -1 ? 0 : switchValue;
        return switchValue;
    }

    @Override
    public boolean isPowerOn() {
        int switchValue = getNativeValueByInt(31, -1);
        // Only bit 0 of DP 31 decides power: raw 3 counts as on and raw 2 as off, and a missing
        // point counts as off.
        if (switchValue == -1 || (switchValue & 0x01) == 0)
            return false;

        return true;
    }
    
    public boolean isDevicePowerOn(){
        int deviceValue = getNativeValueByInt(31, -1);
        deviceValue = deviceValue == -1 ? 0 : deviceValue;
        // Stricter than isPowerOn: only a value of exactly 1 counts, so raw 3 is on for isPowerOn
        // but off here.
        if(deviceValue==1){
            return true;
        }
        return false;
    }

    @Override
    public boolean setPowerOn(boolean power) {
        //开为1， 关为2；
        boolean switchSuccess;
        if(power){
            switchSuccess = setPowerOn(1);
        }else{
            // Switching off sends value 1 and then value 2; because of the && the second write is
            // skipped if the first one reports failure.
            switchSuccess = setPowerOn(1) && setPowerOn(2);
        }
        return switchSuccess;
     }
    
    private boolean setPowerOn(int switchValue){
        // When DP 31 is not cached, a new point is built with XLinkUtils.buildDataPoints so the
        // command can still be sent.
        XLinkDataPoint dataPoint = getDataPointByIndex(31);
        if (dataPoint == null) {
            Log.w(TAG, String.format("AirPurifier setPowerOn error, dp is null. mac: %s, dpIndex: %s; mode: %s", getMacAddress(), 31, switchValue));
            dataPoint = XLinkUtils.buildDataPoints(31, switchValue);
        }
        if (dataPoint != null) {
            // The cached point is updated before the request is sent, so local reads show the new
            // value even if the device never applies it.
            dataPoint.setValue(NumUtil.intToByteArray(switchValue));
            ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), NumUtil.intToByteArray(switchValue));
            return true;
        }
        return false;
    }

    // 工作模式
    public int getWorkMode() {
        int workMode = getNativeValueByInt(32, -1);
        workMode = workMode == -1 ? 0 : workMode;
        return workMode;
    }

    public String getStatusDescribe(int workModeValue) {

        // Offline takes precedence over power state, which takes precedence over the mode label; a
        // mode outside 0 to 3 yields an empty string.
        if(!isConnection()){
            return "离线";
        }
        if (!isPowerOn()) {
            return "关机";
        }
        String workModeDes = "";
        switch (workModeValue) {
        case 0:
            workModeDes = "自动模式";
            break;
        case 1:
            workModeDes = "手动模式";
            break;
        case 2:
            workModeDes = "极速模式";
            break;
        case 3:
            workModeDes = "睡眠模式";
            break;
        }
        return workModeDes;
    }

    /**
     * failure handler false success handler true
     */
    public boolean setWorkMode(final int workMode, final CallbackListener<XLinkDataPoint> listener) {
        // Unlike setWorkModeForce, this builds DP 32 when it is not cached and sends through
        // setDataPointCanRemove; true only means the request was issued.
        XLinkDataPoint dataPoint = getDataPointByIndex(32);
        if (dataPoint == null) {
            Log.w(TAG, String.format("AirPurifier setWorkMode error, dp is null. mac: %s, dpIndex: %s; mode: %s", getMacAddress(), 32, workMode));
            dataPoint = XLinkUtils.buildDataPoints(32, workMode);
        }
        if (dataPoint != null) {
            dataPoint.setValue(NumUtil.intToByteArray(workMode));
            ChxRestful.getInstance().setDataPointCanRemove(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue(), listener);
            return true;
        }
        return false;
    }

    public boolean setWorkModeForce(final int workMode, final CallbackListener<XLinkDataPoint> listener) {
        // Sends only when DP 32 is already cached, returning false otherwise, and uses plain
        // setDataPoint with the listener.
        XLinkDataPoint dataPoint = getDataPointByIndex(32);
        if (dataPoint != null) {
            dataPoint.setValue(NumUtil.intToByteArray(workMode));
            ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue(), listener);
            return true;
        }
        return false;
    }

    public boolean setBrightness(int bright) {
        // Returns false without sending anything when DP 35 is not cached.
        XLinkDataPoint dataPoint = getDataPointByIndex(35);
        if (dataPoint != null) {
            dataPoint.setValue(NumUtil.intToByteArray(bright));
            ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
            return true;
        }
        return false;
    }

    public int getBrightness() {
        return getNativeValueByInt(35);
    }

    public Short getRoomAQI() {
        return 0;
    }

    // 童锁
    public int getChildLock() {
        int value = getNativeValueByInt(33);
        return value ;
    }
    
    public boolean setChildLock(boolean lock) {
        // Returns true without sending when the current state already matches. Because
        // isChildLockEnable treats values other than 0 and 1 as unlocked, unlocking from such a
        // value also sends nothing.
        if(isChildLockEnable()==lock){
            return true;
        }
        
        XLinkDataPoint dataPoint = getDataPointByIndex(33);
        if(dataPoint!=null){
            int value = lock ? 1 : 0;
            dataPoint.setValue(NumUtil.intToByteArray(value));
            ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
            return true;
        }else{
            return false;
        }
        
    }
    
    public boolean isChildLockEnable(){
        int value = getNativeValueByInt(33);
        // Any value other than 0 or 1 is logged as an error and read as unlocked.
        if(value==0){
            return false;
        }else if(value==1){
            return true;
        }else {
            LogUtil.e("child lock result error, value:"+value);
            return false;
        }
    }

    public String getOTAData() {
        String result = getNativeValueByHex(34);
        // Same "Null" fallback as getIdentifier, applied to the hex form of DP 34.
        return TextUtils.isEmpty(result) ? "Null" : result;
    }

    /**
     * 判断 DP 0~47 是否都已拿到，全部拿到时发送 PurifierDeviceHasAllDpEvent
     */
    @Override
    public boolean hasAllDP() {
        // Checks all 48 indexes 0 to 47 in order and stops at the first missing one, logging its
        // index.
        for (int i = 0; i <= 47; i++) {
            byte[] value = getNativeValue(i);
            if (value == null) {
                Log.w(TAG, String.format("DP index %s is null", i));
                return false;
            }
        }
        // Posted on every call that finds all points, so repeated calls post repeated events.
        EventBus.getDefault().post(new PurifierDeviceHasAllDpEvent(getMacAddress()));
        return true;
    }

    // 主动请求全部 DP
    @Override
    public void forceGetAllDP() {
        // Requests a full refresh by writing 2 to DP 34 through a freshly built byte-array point,
        // so it works even when DP 34 is not cached.
        XLinkDataPoint dp = new XLinkDataPoint(34, DataPointValueType.BYTE_ARRAY);

        dp.setValue(NumUtil.intToByteArray(2));
        ChxRestful.getInstance().setDataPoint(mChxDevice, dp.getIndex(), dp.getType(), dp.getValue(), new CallbackListener<XLinkDataPoint>() {
            @Override
            public void onError(String s) {
                LogUtil.d("forceGetAllDP " + AirPurifierDevice.this.getMacAddress() + " onError:" + s);
            }

            @Override
            public void onStart() {
                LogUtil.d("forceGetAllDP " + AirPurifierDevice.this.getMacAddress() + " onStart");
            }

            @Override
            public void onComplete(XLinkDataPoint dataPoint) {
                LogUtil.d("forceGetAllDP " + AirPurifierDevice.this.getMacAddress() + " onComplete");
                // The update event carries only the MAC address and a null payload, telling
                // subscribers to reread the device rather than apply one point.
                EventBus.getDefault().post(new DataPointUpdateEvent(AirPurifierDevice.this.getMacAddress(), null));
            }
        });
    }

    private void setRateMode(int mode) {
        LogUtil.d("setRateMode value：" + mode);
        // Builds a new DP 34 point each time, like forceGetAllDP, and sends the mode without a
        // listener.
        XLinkDataPoint dp = new XLinkDataPoint(34, DataPointValueType.BYTE_ARRAY);
        dp.setValue(NumUtil.intToByteArray(mode));
        ChxRestful.getInstance().setDataPoint(mChxDevice, dp.getIndex(), dp.getType(), dp.getValue());
    }

    public void startFastRateMode() {
    }

    public void startSlowRateMode() {

        setRateMode(-2147483647);
    }

    public void stopRateMode() {
    }

    public int getDisplayBrightness() {
        return getNativeValueByInt(35);
    }

    public boolean setBuzzerSwitch(boolean buzzOn) {
        XLinkDataPoint dataPoint = getDataPointByIndex(36);
        if (dataPoint == null || dataPoint.getValue() == null) {
            return false;
        }
        int buzzerValue = buzzOn? 1:0;
        // Keeps bit 1 (the kitten flag) and replaces bit 0 with the buzzer flag: current value 3
        // with buzzOn false gives (3 & 2) | 0 = 2.
        int value = NumUtil.byteArrayToInt((byte[]) dataPoint.getValue()) &0x02 | buzzerValue;
        dataPoint.setValue(NumUtil.intToByteArray(value));
        ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
        return true;
    }
    
    public boolean setKittenSwitch(boolean on){
        // The kitten flag is inverted in bit 1, 0 meaning on and 2 meaning off; bit 0, the buzzer,
        // is preserved, so current 1 with on false gives 1 | 2 = 3.
        int kittenValue = on ? 0 : 2;
        XLinkDataPoint dataPoint = getDataPointByIndex(36);
        if (dataPoint == null || dataPoint.getValue() == null) {
            return false;
        }
        int value = NumUtil.byteArrayToInt((byte[]) dataPoint.getValue()) &0x01 | kittenValue;
        dataPoint.setValue(NumUtil.intToByteArray(value));
        ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
        return true;
    }

    public boolean isOnBuzzer() {
        // Tests bit 0 of DP 36, the same bit setBuzzerSwitch writes.
        return (getNativeValueByInt(36)&1)==1;
    }

    public int getBuzzerSwitch() {
        int value = getNativeValueByInt(36, -1);
        if (value != -1) {
            value &= 0x01;
        } else {
            value = 0;
        }
        return value;
    }
    
    public boolean sendBottomResurrect(){
        int bottomValue = 4;
        LogUtil.d("sendBottomResurrect mac:"+getMacAddress());
        XLinkDataPoint dataPoint = getDataPointByIndex(36);
        if (dataPoint == null || dataPoint.getValue() == null) {
            return false;
        }
        // Bit 4 requests the bottom resurrect and is combined with the switch bits that
        // SWITCH_CONTROL.getSwitchValue extracts from the current DP 36 value; sendTopResurrect
        // does the same with bit 8.
        int value = bottomValue | AirPurifierConstantV2.SWITCH_CONTROL.getSwitchValue(NumUtil.byteArrayToInt((byte[]) dataPoint.getValue()));
        dataPoint.setValue(NumUtil.intToByteArray(value));
        ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
        return true;
    }
    
    public boolean sendTopResurrect(){
        int topValue = 8;
        LogUtil.d("sendTopResurrect mac:"+getMacAddress());
        XLinkDataPoint dataPoint = getDataPointByIndex(36);
        if (dataPoint == null || dataPoint.getValue() == null) {
            return false;
        }
        int value = topValue | AirPurifierConstantV2.SWITCH_CONTROL.getSwitchValue(NumUtil.byteArrayToInt((byte[]) dataPoint.getValue()));
        dataPoint.setValue(NumUtil.intToByteArray(value));
        ChxRestful.getInstance().setDataPoint(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue());
        return true;
    }

    public boolean isOnKitten() {
        // Inverse of the stored bit: kitten mode is on when bit 1 of DP 36 is clear, matching
        // setKittenSwitch.
        return (getNativeValueByInt(36)&2)!=2;
    }

    public int getSmallCatSwitch() {
        int value = getNativeValueByInt(36, -1);
        if (value != -1) {
            // Returns the raw masked bit, so the result is 0 or 2, and 0 also when the point is
            // missing.
            value &= 0x02;
        } else {
            value = 0;
        }
        return value;
    }

    public void setGear(int gear, CallbackListener<XLinkDataPoint> listener) {
        LogUtil.d("manual gear set : " + gear);
        // Manual mode (1) is sent first on every call, so even a call whose gear already matches
        // switches the device to manual mode.
        setWorkModeForce(1, null);
        // Skips the gear write when getGear already reports the requested gear; the listener is
        // then never called.
        if(getGear() == gear){
            return;
        }
        XLinkDataPoint dataPoint = getDataPointByIndex(37);
        if (dataPoint != null) {
            dataPoint.setValue(NumUtil.intToByteArray(gear));
            ChxRestful.getInstance().setDataPointCanRemove(mChxDevice, dataPoint.getIndex(), dataPoint.getType(), dataPoint.getValue(), listener);
        }
    }

    public int getGear() {
        int gearValue = getNativeValueByInt(37, -1);
        // A missing DP 37 reads as gear 1, which also makes a later setGear(1) skip its write.
        int gear = 1;
        if (gearValue != -1) {
            gear = gearValue;
        } 
        
        LogUtil.d("gear:"+gearValue+"; gear : " + gear);
        return gear;
    }

    public int getNativeTopFilterRemainingLife() {
        return getNativeValueByInt(38);
    }

    /**
     * 获取上层滤芯剩余寿命比例
     */
    public float getTopFilterRemainingLife() {
        int lifeValue = getNativeValueByInt(38);
        // Only life type 1 produces a fraction, raw value divided by 1,840,000: raw 920000 gives
        // 0.5. Every other type reports 0.
        int lifeType = AirPurifierConstantV2.FILTER.getLifeType(lifeValue);
        if (lifeType == 1) {
            return (float) lifeValue / 1.84E06F;
        }
        return 0.0f;
    }

    /**
     * 获取下层滤芯剩余寿命原始值
     */
    public int getNativeBottomFilterLifeValue() {
        return getNativeValueByInt(39);
    }

    public float getBottomFilterLifePercent(){
        float bottomFilterLife = 0.0f;
        int lifeValue = getNativeBottomFilterLifeValue();
        int lifeType = AirPurifierConstantV2.FILTER.getLifeType(lifeValue);
        switch (lifeType) {
        case 1:
            bottomFilterLife = lifeValue / 1.84E06F;
            break;
        case 2:
            // Type 2 subtracts 1840001 and divides by 54,000,000, so raw 1840001 + 2700000 =
            // 4540001 gives 0.05; any other type leaves 0.
            bottomFilterLife = (lifeValue - 1840001) / 54000000f;
        }
        return bottomFilterLife;
    }
    
    
    public int getBottomFilterLifeValue(){
        int value = 0;
        int lifeValue = getNativeBottomFilterLifeValue();
        int lifeType = AirPurifierConstantV2.FILTER.getLifeType(lifeValue);
        switch (lifeType) {
        case 1:
            value = lifeValue;
            break;
        case 2:
        // Types 2 and 3 share the same offset of 1840001; any other type returns 0.
        case 3:
            value = lifeValue - 1840001;
        }
        return value;
    }

    private int getMaxLifeByBottomFilterType() {
        int bottomLifeValue = getNativeBottomFilterLifeValue();
        // At or above 2340000 the lower RFID sector is consulted: no sector gives 0, any sector
        // gives 54000000. Below the limit the result is 1840000.
        if (bottomLifeValue >= 2340000) {
            Sector2 rfId = buildRFID(true);
            if (rfId == null) {
                return 0;
            }
            boolean isHepa = (rfId.MasterFilterType & 0x01) > 0;
            boolean isActivatedCarbon = (rfId.MasterFilterType & 0x02) > 0;
            if (isHepa) {
                return 54000000;
            }
            return 54000000;
        }
        return 1840000;
    }

    public String getTopFilterInfo() {
        Sector2 sector2 = buildRFID(false);
        if (sector2 == null)
            return "    无";
        return sector2.toString();
    }

    private Sector2 buildRFID(boolean isLower) {
        // The top filter uses DP 40 to 43 and the bottom filter DP 44 to 47; if any of the four is
        // missing, the block stays all zeros.
        byte[] block8 = new byte[16];
        if (isLower) {
            byte[] blockC = getNativeValue(44);
            byte[] blockD = getNativeValue(45);
            byte[] blockE = getNativeValue(46);
            byte[] blockF = getNativeValue(47);
            if (blockC == null || blockD == null || blockE == null || blockF == null) {
                block8 = new byte[16];
            } else {
                // Offsets are multiples of the first block's length, so the layout is only
                // consistent when all four blocks share that length; four 4-byte blocks fill the
                // 16 bytes exactly.
                System.arraycopy(blockC, 0, block8, 0, blockC.length);
                System.arraycopy(blockD, 0, block8, blockC.length, blockD.length);
                System.arraycopy(blockE, 0, block8, blockC.length * 2, blockE.length);
                System.arraycopy(blockF, 0, block8, blockC.length * 3, blockF.length);
            }
        } else {
            byte[] block8_0 = getNativeValue(40);
            byte[] block8_1 = getNativeValue(41);
            byte[] block8_2 = getNativeValue(42);
            byte[] block8_3 = getNativeValue(43);
            if (block8_0 == null || block8_1 == null || block8_2 == null || block8_3 == null) {
                block8 = new byte[16];
            } else {
                System.arraycopy(block8_0, 0, block8, 0, block8_0.length);
                System.arraycopy(block8_1, 0, block8, block8_0.length, block8_1.length);
                System.arraycopy(block8_2, 0, block8, block8_0.length * 2, block8_2.length);
                System.arraycopy(block8_3, 0, block8, block8_0.length * 3, block8_3.length);
            }
        }

        Sector2 block8Sector2 = null;
        // A block that is still all zeros gives null, which getTopFilterInfo and
        // getBottomFilterInfo show as "无".
        if (!NumUtil.bytesIsZero(block8)) {
            block8Sector2 = new Sector2();
            parserBlock8(block8Sector2, block8);
        }
        return block8Sector2;
    }

    public String getBottomFilterInfo() {
        Sector2 sector2 = buildRFID(true);
        if (sector2 == null)
            return "    无";
        return sector2.toString();
    }

    private static void parserBlock8(Sector2 sector, byte[] block) {
        // Fixed layout: byte 0 position, bytes 1-4 master type, 5-8 slave type, 9 manufacturer, 10
        // factory, 11-12 release time; bytes 13-15 are not read.
        sector.FilterPosition = block[0];
        byte[] bytes = new byte[4];
        System.arraycopy(block, 1, bytes, 0, 4);
        sector.MasterFilterType = NumUtil.byteArrayToInt(bytes);
        bytes = new byte[4];
        System.arraycopy(block, 5, bytes, 0, 4);
        sector.SlaveFilterType = NumUtil.byteArrayToInt(bytes);
        bytes = new byte[1];
        System.arraycopy(block, 9, bytes, 0, 1);
        sector.Manufacturer = NumUtil.byteArrayToInt(bytes);
        bytes = new byte[1];
        System.arraycopy(block, 10, bytes, 0, 1);
        sector.FilterFactory = NumUtil.byteArrayToInt(bytes);
        bytes = new byte[2];
        System.arraycopy(block, 11, bytes, 0, 2);
        sector.ReleaseTime = NumUtil.byteArrayToInt(bytes);
    }

    @Override
    public int getDeviceId() {
        return mChxDevice.getDeviceId();
    }

    private String formatSensorValue(int value) {
        String tips = "";
        // Maps Integer.MIN_VALUE and 0xC0000000 (written here as decimals) to "故障", the literals
        // 0x6d92 and 0xd845 to "停止工作", and 0x40000000 to "未准备好"; any other value is printed as a
        // number.
        if (value == -2147483648 || value == -1073741824) {
            tips = "故障";
        } else if (value == 0x6d92 || value == 0xd845) {
            tips = "停止工作";
        } else if (value == 0x40000000) {
            tips = "未准备好";
        } else {
            tips = String.valueOf(value);
        }
        return tips;
    }

    public AirPurifierExtraProperty.RunState getRunState() {
        String propertyRaw = mChxDevice.getPropertyRaw();
        // Returns null for an empty property string or when the JSON cannot be parsed into a
        // property object.
        if (TextUtils.isEmpty(propertyRaw))
            return null;
        AirPurifierExtraProperty property = JsonUtil.fromJson(propertyRaw, AirPurifierExtraProperty.class);
        if (property != null) {
            return property.getRunState();
        }
        return null;
    }

    private boolean isNeedFilterValue(int value) {
        // The three sentinel words that the sensor getters turn into 0; formatSensorValue gives
        // each of them a label instead.
        return value == Integer.MIN_VALUE || value == 0x40000000 || value == 0xC0000000;
    }

    public int getCleanAirValue() {

        return 0;
    }

    public int getCleanPollValue() {

        return 0;
    }

    public short getFilterType() {
        return 0;
    }

    public int getTimeToTargetPurify() {
        return 0;
    }

    public byte[] getTimer() {

        return new byte[0];
    }

    /**
     * Field defaults are overwritten by parserBlock8 whenever a sector is built from device data,
     * since buildRFID only returns parsed sectors.
     */
    public static class Sector2 {
        public int FilterPosition = 1;
        public int MasterFilterType = 0x03;
        public int SlaveFilterType = 0x00;
        public int Manufacturer = 0x01;
        public int FilterFactory = 0x02;
        public int ReleaseTime = 0x00;

        @Override
        public String toString() {
            // Each line starts with four spaces so the text lines up with the other indented
            // device-info strings built in this class.
            return "    滤芯材料: " + getFilterTypeDescribe(MasterFilterType) + "\n    配套滤芯材料: " + getFilterTypeDescribe(SlaveFilterType) + "\n    生产厂商: " + getManufacturerDescribe(Manufacturer) + "\n    代工厂编号: " + getOemFactoryDescribe(FilterFactory) + "\n    发卡时间: " + ReleaseTime;
        }

        private String getFilterTypeDescribe(int type) {
            String filterTypeDescribe = "";

            // Each set bit adds a material name followed by "+", and the trailing "+" is trimmed:
            // type 0x03 gives "HEPA+活性炭". Type 0, or only bits above 0x10, gives an empty string.
            if ((type & 0x01) != 0) {
                filterTypeDescribe += "HEPA+";
            }

            if ((type & 0x02) != 0) {
                filterTypeDescribe += "活性炭+";
            }

            if ((type & 0x04) != 0) {
                filterTypeDescribe += "玻纤+";
            }

            if ((type & 0x08) != 0) {
                filterTypeDescribe += "夹炭布+";
            }

            if ((type & 0x10) != 0) {
                filterTypeDescribe += "增效+";
            }

            if (filterTypeDescribe.endsWith("+")) {
                filterTypeDescribe = filterTypeDescribe.substring(0, filterTypeDescribe.length() - 1);
            }
            return filterTypeDescribe;
        }

        private String getManufacturerDescribe(int manufacturer) {
            String manufacturerDescribe = "";
            // Codes other than 1 to 3 produce an empty string; getOemFactoryDescribe does the same
            // for codes other than 1 and 2.
            switch (manufacturer) {
            case 0x01:
                manufacturerDescribe = "万恩";
                break;
            case 0x02:
                manufacturerDescribe = "阿波罗";
                break;
            case 0x03:
                manufacturerDescribe = "其他";
                break;
            }
            return manufacturerDescribe;
        }

        private String getOemFactoryDescribe(int oemFactory) {
            String oemFactoryDescribe = "";
            switch (oemFactory) {
            case 0x01:
                oemFactoryDescribe = "HF";
                break;
            case 0x02:
                oemFactoryDescribe = "VS";
                break;
            }
            return oemFactoryDescribe;
        }
        
    }

}
