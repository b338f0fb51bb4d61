/*
 * Holds an air purifier's extra properties as raw strings and turns them into typed values on
 * demand: the radius and switch flag become ints, and the coordinate becomes two cached doubles.
 * The run state and device info are JSON text decoded into the nested RunState and DeviceInfoBean
 * types. The coordinate string keeps longitude first; the longitude and latitude fields cache the
 * parsed parts, with -1 meaning none yet, and getCoordinate and getPropertyMap read that cache
 * back. RunState keeps filter records and gear counters, and NativeGear turns six per-gear counts
 * into weighted totals.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response.GetVDeviceResponse;
import com.draberen.smarthome.libcommonutil.utils.DateUtil;
import com.draberen.smarthome.libcommonutil.utils.JsonUtil;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirPurifierExtraProperty {
    public static final String DEFAULT_RADIUS = "1000";
    public static final String KEY_GEO_RADIUS = "geo_radius";
    public static final String KEY_GEO_ADDRESS = "geo_address";
    public static final String KEY_GEO_COORDINATE = "geo_coordinate";
    public static final String KEY_GEO_SWITCH = "geo_switch";
    public static final String KEY_DEVICE_CITY_ID = "device_cityid";
    public static final String KEY_DEVICE_ADDRESS = "device_address";
    public static final String KEY_RUN_STATE = "run_state";
    public static final String KEY_DEVICE_INFO = "device_info";
    public static final int SWITCH_ON = 1;
    public static final int SWITCH_OFF = 0;
    /**
     * Longitude goes first and latitude second; setCoordinate and getCoordinate both build the
     * string in that order.
     */
    public static final String FORMAT_COORDINATE = "%s,%s";
    private static final String SPLIT = ",";
    // 地理位置
    public  String geo_radius;
    public  String geo_address;
    public  String geo_coordinate;
    // 0 关闭 1打开
    public  String geo_switch;
    // 城市定位
    public  String device_cityid;
    public  String device_address;
    // 运行状态
    public String run_state;
    //基本属性（设备信息）,如Mac
    public String device_info;
    //内部解析对象防止重复解析
    private DeviceInfoBean mDeviceInfo = null;
    /**
     * -1 marks "not parsed or set yet"; getCoordinate rebuilds the string from these only when
     * both differ from -1.
     */
    private double longitude = -1;
    private double latitude = -1;

    /**
     * Parses device_info only on the first call and caches the bean, so a later change to
     * device_info is not seen here. If parsing yields null, the cache stays empty and the next
     * call parses again.
     */
    public DeviceInfoBean getDevice_info() {
        if (mDeviceInfo == null) {
            mDeviceInfo = JsonUtil.fromJson(device_info, DeviceInfoBean.class);
        }
        return mDeviceInfo;
    }

    /**
     * Unlike getDevice_info there is no cache, so every call parses run_state again. Edits to the
     * returned object do not reach run_state.
     */
    public RunState getRunState() {
        return JsonUtil.fromJson(run_state, RunState.class);
    }

    /**
     * 得到圆半径
     */
    public int getRadius() {
        int radius = 0;
        if (TextUtils.isEmpty(geo_radius)) {
            return radius;
        }
        // The decimal value is truncated toward zero, so "1000.9" gives 1000. A null or empty
        // value gives 0 above, and non-numeric text throws NumberFormatException.
        radius = (int) (Double.parseDouble(geo_radius));
        return radius;
    }

    public int getSwitchStatus() {
        int switchStatus = 0;
        if (TextUtils.isEmpty(geo_switch)) {
            return switchStatus;
        }
        // "1" gives SWITCH_ON and an empty value gives SWITCH_OFF; text such as "1.0" throws
        // NumberFormatException.
        switchStatus = Integer.parseInt(geo_switch);
        return switchStatus;
    }

    /**
     * Takes the part before the comma, so "120.5,30.2" gives 120.5, and stores it in the cache as
     * a side effect. An empty string, or one without exactly two parts, leaves the cached value as
     * it was, which is -1 if nothing was ever set.
     */
    public double getLongitude() {
        if (!TextUtils.isEmpty(geo_coordinate)) {
            String[] strings = geo_coordinate.split(",");
            if (strings.length == 2) {
                longitude = Double.valueOf(strings[0]);
            } else {
                LogUtil.e("The Air purifier extra property is wrong, geo_coordinate value:" + geo_coordinate);
            }
        }
        return longitude;
    }

    /**
     * Same parse as getLongitude but keeps the second part, so "120.5,30.2" gives 30.2; malformed
     * input logs and returns the previous cached latitude.
     */
    public double getLatitude() {
        if (!TextUtils.isEmpty(geo_coordinate)) {
            String[] strings = geo_coordinate.split(",");
            if (strings.length == 2) {
                latitude = Double.valueOf(strings[1]);
            } else {
                LogUtil.e("The Air purifier extra property is wrong, geo_coordinate value:" + geo_coordinate);
            }
        }
        return latitude;
    }

    public String getCoordinate() {
        // Prefers the cached numbers. After setCoordinate(30.2, 120.5) this returns "120.5,30.2";
        // until both are known it returns the raw string.
        if (longitude != -1 && latitude != -1) {
            return String.format(FORMAT_COORDINATE, longitude, latitude);
        } else {
            return geo_coordinate;
        }
    }

    /**
     * Parameters come latitude first, but the stored string puts longitude first.
     */
    public void setCoordinate(double latitude, double longitude) {
        this.geo_coordinate = String.format(FORMAT_COORDINATE, longitude, latitude);
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * If the new string is empty or not in two parts, the cached numbers keep their earlier
     * values. Once both were set, getCoordinate then keeps returning the old pair rather than this
     * string.
     */
    public void setCoordinate(String coordinate) {
        this.geo_coordinate = coordinate;
        longitude = getLongitude();
        latitude = getLatitude();
    }

    /**
     * Only the six location keys are included; run_state and device_info are left out. Null fields
     * become null map values, and the coordinate comes from the cache when it is available.
     */
    public Map<String, Object> getPropertyMap() {
        Map<String, Object> properties = new HashMap<>();
        properties.put(KEY_GEO_RADIUS, geo_radius);
        properties.put(KEY_GEO_ADDRESS, geo_address);
        properties.put(KEY_GEO_COORDINATE, getCoordinate());
        properties.put(KEY_GEO_SWITCH, geo_switch);
        properties.put(KEY_DEVICE_CITY_ID, device_cityid);
        properties.put(KEY_DEVICE_ADDRESS, device_address);
        return properties;
    }

    @Override
    public String toString() {
        return "AirPurifierExtraProperty{" +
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

    /**
     * @return Dump 所有的信息
     */
    public String dumpInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("经纬度: %s%n", geo_coordinate));
        stringBuilder.append(String.format("城市id: %s%n", device_cityid));
        stringBuilder.append(String.format("城市: %s%n", device_address));
        stringBuilder.append(String.format("地址: %s%n", geo_address));
        // Re-parses run_state on each call, so the dump reflects the current string.
        RunState runState = getRunState();
        stringBuilder.append(String.format("RunState: %s%n", runState == null ? "null" : JsonUtil.toJson(runState)));
        DeviceInfoBean deviceInfoBean = getDevice_info();
        if (deviceInfoBean == null) {
            stringBuilder.append("deviceInfo is null\n");
        } else {
            stringBuilder.append(String.format("SSID MAC: %s%n", deviceInfoBean.getMac_address()));
        }
        return stringBuilder.toString();
    }

    /**
     * Decoded from the run_state JSON. The -1 defaults stay when the JSON lacks a field, and
     * isExist relies on ver keeping that default.
     */
    public static class RunState {
        public static final int CURRENT_VER = 2;
        /**
         * One multiplier shared by the g2 term in NativeGear.getCubicMeter and by each counted
         * second in assessGear.getCubicMeter.
         */
        public static final float DEFAULT_GEAR = 0.08555555f;
        public int ver = -1;
        // 累计运行的时间（秒）
        public int assess_second = -1;
        // 一些寿命相关因子
        public int base_running_count = -1;
        public int base_bf_life = -1;
        public long base_time = -1;
        // 滤芯使用状况信息
        public List<BfIdsBean> bf_ids = new ArrayList<>();
        public String city_name = "";
        public int pm25 = -1;
        public assessGear assess_gear = new assessGear();

        /**
         * Rounds to the nearest hour: 5400 s gives 1.5, which rounds to 2. The default of -1
         * rounds to 0.
         */
        public int getWorkHours() {
            return Math.round(assess_second / 3600f);
        }

        @Override
        public String toString() {
            StringBuilder bfIdsStr = new StringBuilder();
            for (BfIdsBean bf :
                    bf_ids) {
                // The first entry goes in without a leading comma, so two records read
                // "{...},{...}".
                if (bfIdsStr.length() == 0) {
                    bfIdsStr.append(String.format("{id: %s; life: %s}", bf.id, bf.life));
                } else {
                    bfIdsStr.append(String.format(",{id: %s; life: %s}", bf.id, bf.life));
                }
            }
            return String.format("assess_second: %s; hours: %s; CubicMeter: %s; native_gear: %s; bf_ids: [%s];", assess_second,
                    Math.round(assess_second / 3600f),
                    assess_gear.getCubicMeter(),
                    assess_gear.native_gear == null ? 0 : assess_gear.native_gear.getSum(),
                    bfIdsStr.toString());
        }

        public boolean isExist() {
            return this.ver != -1;
        }

        /**
         * Matching is exact and case-sensitive; ids built by the BfIdsBean constructor are
         * upper-case, so a lower-case query misses them. TextUtils.equals treats two nulls as
         * equal.
         */
        public boolean isFilterExist(String id) {
            boolean res = false;
            for (BfIdsBean bfIdsBean : bf_ids) {
                if (TextUtils.equals(bfIdsBean.id, id)) {
                    res = true;
                    break;
                }
            }
            return res;
        }

        /**
         * Returns the first record with that id, or null if none matches. The returned record is
         * the list element itself, so editing it changes this RunState.
         */
        public BfIdsBean getBFRecord(String id) {
            BfIdsBean res = null;
            for (BfIdsBean bfIdsBean : bf_ids) {
                if (TextUtils.equals(bfIdsBean.id, id)) {
                    res = bfIdsBean;
                    break;
                }
            }
            return res;
        }

        public String toJson() {
            Gson gson = new Gson();
            // Gson writes the instance fields, including the nested gear and filter objects, and
            // skips static constants by default.
            return gson.toJson(this);
        }

        // 用于更新时间增加档位时更新
        public static class assessGear {
            public NativeGear native_gear;
            public int assess_gear_second = 0;

            public void incAssessGearSecond(int second) {
                assess_gear_second += second;
            }

            public int getCubicMeter() {
                // With no native gear and 100 counted seconds this gives round(100 × DEFAULT_GEAR)
                // = round(8.56) = 9.
                return Math.round((native_gear == null ? 0 : native_gear.getCubicMeter()) + assess_gear_second * DEFAULT_GEAR);
            }

            public int getSum() {
                return (native_gear == null ? 0 : native_gear.getSum()) + this.assess_gear_second;
            }

            /**
             * Replaces the native counts and does not merge them; assess_gear_second keeps its
             * value.
             */
            public void updateNativeGear(NativeGear nativeGear) {
                this.native_gear = nativeGear;
            }
        }

        public static class NativeGear {
            public int g1;
            public int g2;
            public int g3;
            public int g4;
            public int g5;
            public int g6;

            public NativeGear() {
                g1 = g2 = g3 = g4 = g5 = g6 = 0;
            }

            /**
             * A null bean leaves all six counts at 0. Each sum is cast to int, so any fraction is
             * dropped.
             */
            public NativeGear(GetVDeviceResponse.DpAggregateBean dpAggregateBean) {
                if (dpAggregateBean != null) {
                    g1 = (int) dpAggregateBean.get_$15().getSum();
                    g2 = (int) dpAggregateBean.get_$16().getSum();
                    g3 = (int) dpAggregateBean.get_$17().getSum();
                    g4 = (int) dpAggregateBean.get_$18().getSum();
                    g5 = (int) dpAggregateBean.get_$19().getSum();
                    g6 = (int) dpAggregateBean.get_$20().getSum();
                }
            }

            public int getSum() {
                return g1 + g2 + g3 + g4 + g5 + g6;
            }

            public int getCubicMeter() {
                // The weighted terms are summed and rounded once: g1 = 100 with the rest 0 gives
                // round(5.0) = 5.
                return Math.round(0 + g1 * 0.05f + g2 * DEFAULT_GEAR + g3 * 0.12444445f + g4 * 0.18055555f + g5 * 0.24111111f + g6 * 0.26055557f);
            }

            public int getSecondBaseG2() {
                // Weights are scaled so g2 counts as 1; g1 = 100 with the rest 0 gives
                // round(58.44) = 58.
                return Math.round(0 + g1 * 0.58441558f + g2 * 1f + g3 * 1.4545455f + g4 * 2.11038961f + g5 * 2.818182f + g6 * 3.04545470f);
            }

            public String dumpGear() {
                int counts[] = {g1, g2, g3, g4, g5, g6};
                int sum = 0;
                for (int count : counts) {
                    sum += count;
                }
                String dumpStr = String.format("%s%s%s%s%s%s%s", "1: ", g1, " ; 2: ", g2, " ; 3: ", g3, " ; ");
                dumpStr += String.format("%s%s%s%s%s%s%s%s", "4: ", g4, " ; 5: ", g5, " ; 6: ", g6, " ; sum: ", sum + ";");
                return "dumpGear:" + dumpStr;
            }
        }

        public static class BfIdsBean {
            public String id;
            public int life;
            public String last_time;
            public int v;

            /**
             * The id is upper-cased, so a null id throws NullPointerException. lastTime is stored
             * as the text DateUtil formats, and v is always set to 1.
             */
            public BfIdsBean(String id, int life, long lastTime) {
                this.id = id.toUpperCase();
                this.life = life;
                this.last_time = DateUtil.longToDate(lastTime);
                this.v = 1;
            }
        }
    }

    /**
     * 设备信息字段
     */
    public static class DeviceInfoBean {
        public static final Object MAP_KEY_MAC_ADDRESS = "mac_address";
        private String mac_address;

        public String getMac_address() {
            return mac_address;
        }

        public void setMac_address(String mac_address) {
            // Strips colons and upper-cases the address: "aa:bb:cc" becomes "AABBCC". A null
            // address throws NullPointerException.
            this.mac_address = mac_address.replace(":", "").toUpperCase();
        }

        public String getValue() {
            String value;
            // Builds one-key JSON by hand without escaping, so a null address becomes
            // {"mac_address":"null"}.
            value = "{" + String.format("\"%s\":\"%s\"", MAP_KEY_MAC_ADDRESS, mac_address) + "}";
            return value;
        }
    }
}
