/*
 * Maps the humidifier's data point indexes 0 to 47 to display names and human-readable value
 * descriptions, and holds the enumerated values each point can take. getDPDescribe converts the
 * raw bytes to an int and dispatches on the index to one nested descriptor class. Sensor
 * descriptors first let BASE_SENSOR claim its fault values, then format the reading. ERROR_CODE
 * decodes a bit mask either into text or into a flag array that follows the order of
 * CONS_ERROR_EVENT_ARRAY.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx;

import android.text.TextUtils;

import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

/**
 * 加湿器常量定义
 */
public class HumidifierConstant {
    /**********************Constant************************/
    public static final int DP_INDEX_TILT_SENSOR = 0;
    public static final int DP_INDEX_DOOR_STATE = 1;
    public static final int DP_INDEX_ACTUAL_SPEED = 2;
    public static final int DP_INDEX_WATER_STORAGE = 3;

    /**
     * Reserved indexes keep numeric names; getDPDescribe shows "--" for each of them.
     */
    public static final int DP_INDEX_4 = 4;
    public static final int DP_INDEX_ERROR_CODE = 5;
    public static final int DP_INDEX_6 = 6;
    public static final int DP_INDEX_7 = 7;
    public static final int DP_INDEX_8 = 8;
    public static final int DP_INDEX_9 = 9;
    public static final int DP_INDEX_10 = 10;

    public static final int DP_INDEX_TEMPERATURE = 11;
    public static final int DP_INDEX_HUMIDITY = 12;
    public static final int DP_INDEX_GEAR_1 = 13;
    public static final int DP_INDEX_GEAR_2 = 14;
    public static final int DP_INDEX_GEAR_3 = 15;
    public static final int DP_INDEX_GEAR_4 = 16;
    public static final int DP_INDEX_GEAR_5 = 17;
    public static final int DP_INDEX_GEAR_6 = 18;
    public static final int DP_INDEX_GEAR_7 = 19;
    public static final int DP_INDEX_GEAR_8 = 20;

    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_1 = 21;
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_2 = 22;
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_3 = 23;
    public static final int DP_INDEX_PRESSED_CNT_BT = 24;
    public static final int DP_INDEX_EVAPORATION_IN_HOUR = 25;
    public static final int DP_INDEX_RESIDUAL_QUANTITY_BT = 26;

    public static final int DP_INDEX_27 = 27;
    public static final int DP_INDEX_IDENTIFIER = 28;
    public static final int DP_INDEX_SOFTWARE_VERSION_NUMBER = 29;
    public static final int DP_INDEX_HARDWARE_VERSION_NUMBER = 30;

    public static final int DP_INDEX_EQUIPMENT_CONTROL = 31;//设备开关控制
    public static final int DP_INDEX_EQUIPMENT_MODE = 32;//设备状态控制
    public static final int DP_INDEX_CHILD_LOCK = 33;//童锁
    public static final int DP_INDEX_START_OTA_REFRESH_DATA = 34;//启动OTA
    public static final int DP_INDEX_BLE_STATE = 35;//蓝牙温湿度计状态

    public static final int DP_INDEX_BUZZER_SWITCH = 36;//蜂鸣器
    public static final int DP_INDEX_SEND_BLE_PAIRING = 37;//发起蓝牙温湿度计配对

    public static final int DP_INDEX_TEMPERATURE_BT = 38;
    public static final int DP_INDEX_HUMIDITY_BT = 39;

    public static final int DP_INDEX_40 = 40;
    public static final int DP_INDEX_41 = 41;
    public static final int DP_INDEX_42 = 42;
    public static final int DP_INDEX_43 = 43;
    public static final int DP_INDEX_44 = 44;
    public static final int DP_INDEX_45 = 45;
    public static final int DP_INDEX_46 = 46;
    public static final int DP_INDEX_47 = 47;

    /**
     * This is the last named, non-reserved index (DP_INDEX_HUMIDITY_BT). DP_STRING and
     * getDPDescribe still cover up to 47.
     */
    public static final int MAX_DP_INDEX = 39;


    /**
     * Array position equals data point index, 48 entries for indexes 0 to 47, so entries must stay
     * in index order.
     */
    public static final String[] DP_STRING = {
            "倾倒状态",//0
            "开门状态",//1
            "实时转速",//2
            "水量百分比",//3
            "4 保留",//4
            "错误代码",//5
            "6 保留",//6
            "7 保留",//7
            "8 保留",//8
            "9 保留",//9
            "10 保留",//10
            "加湿器自带的温度",//11
            "加湿器自带的湿度",//12
            "1档运行时间",//13
            "2档运行时间",//14
            "3档运行时间",//15
            "4档运行时间",//16
            "5档运行时间",//17
            "6档运行时间",//18
            "7档运行时间",//19
            "8档运行时间",//20
            "电源按键按下次数",//21
            "模式按键按下次数",//22
            "WIFI按键按下次数",//23
            "清洁按键按下次数",//24
            "１小时下降百分比",//25
            "蓝牙温湿度计剩余电量",//26
            "27 保留",//27
            "标识符",//28
            "软件版本号",//29
            "硬件版本号",//30
            "设备开关控制",//31
            "设备状态控制",//32
            "童锁",//33
            "启动OTA",//34
            "蓝牙温湿度计状态",//35
            "蜂鸣器",//36
            "发起蓝牙温湿度计配对",//37
            "蓝牙温湿度计的温度",//38
            "蓝牙温湿度计的湿度",//39
            "40 保留",
            "41 保留",
            "42 保留",
            "43 保留",
            "44 保留",
            "45 保留",
            "46 保留",
            "47 保留"
    };

    /**
     * Only the upper bound is checked: for example index 50 returns "UnknownIndex:50_48", while a
     * negative index reaches the array access and throws ArrayIndexOutOfBoundsException.
     */
    public static String getDPName(int index) {
        if (index >= DP_STRING.length) {
            return String.format("UnknownIndex:%s_%s", index, DP_STRING.length);
        } else {
            return DP_STRING[index];
        }
    }

    /**
     * Returns a display string for one data point value. Indexes outside 0 to 47 give "None". The
     * meaning of -1 depends on the branch: ERROR_CODE shows "--", enum descriptors show "", and
     * numeric branches print "-1".
     */
    public static String getDPDescribe(int index, byte[] dp_bytes) {
        String ret = "";
        // Null bytes become -1, and ERROR_CODE treats that as 0xffffffff.
        int dp_value = dp_bytes == null ? -1 : NumUtil.byteArrayToInt(dp_bytes);
        NumUtil.bytesToHexString(dp_bytes);
        switch (index) {
            case DP_INDEX_TILT_SENSOR://0 倾倒
                ret = TILT_SENSOR.getDescribe(dp_value);
                break;
            case DP_INDEX_DOOR_STATE://1 开门状态
                ret = DOOR_STATE.getDescribe(dp_value);
                break;
            case DP_INDEX_ACTUAL_SPEED://2 实时转速
                ret = String.valueOf(dp_value);
                break;
            case DP_INDEX_WATER_STORAGE://3 水量百分比
                ret = WaterStorage.getDescribe(dp_value);
                break;
            case DP_INDEX_4://4
                ret = "--";
                break;
            case DP_INDEX_ERROR_CODE://5 错误代码
                ret = ERROR_CODE.getDescribe(dp_value);
                break;
            case DP_INDEX_6://6
                ret = "--";
                break;
            case DP_INDEX_7://7
                ret = "--";
                break;
            case DP_INDEX_8://8
                ret = "--";
                break;
            case DP_INDEX_9://9
                ret = "--";
                break;
            case DP_INDEX_10://10
                ret = "--";
                break;
            // The device's own temperature and humidity share the Temperature and Humidity
            // formatters with the Bluetooth readings at 38 and 39.
            case DP_INDEX_TEMPERATURE://11 加湿器自带的温度
                ret = Temperature.getDescribe(dp_value);
                break;
            case DP_INDEX_HUMIDITY://12 加湿器自带的湿度
                ret = Humidity.getDescribe(dp_value);
                break;
            case DP_INDEX_GEAR_1://13 1档运行时间
            case DP_INDEX_GEAR_2://14 2档运行时间
            case DP_INDEX_GEAR_3://15 3档运行时间
            case DP_INDEX_GEAR_4://16 4档运行时间
            case DP_INDEX_GEAR_5://17 5档运行时间
            case DP_INDEX_GEAR_6://18 6档运行时间
            case DP_INDEX_GEAR_7://19 7档运行时间
            case DP_INDEX_GEAR_8://20 8档运行时间
                // The raw int is printed directly, so a gear value of 3600 shows as "3600 s".
                ret = String.format("%s s", dp_value);
                break;
            case DP_INDEX_PRESSED_CNT_OF_KEY_1://21
            case DP_INDEX_PRESSED_CNT_OF_KEY_2://22
            case DP_INDEX_PRESSED_CNT_OF_KEY_3://23
            case DP_INDEX_PRESSED_CNT_BT://24
                ret = String.format("%s 次", dp_value);
                break;
            case DP_INDEX_EVAPORATION_IN_HOUR://25
            case DP_INDEX_RESIDUAL_QUANTITY_BT://26
                // Prints the raw int followed by a percent sign, e.g. 15 becomes "15%".
                ret = String.format("%s%%", dp_value);
                break;
            case DP_INDEX_27://27
                ret = "--";
                break;
            case DP_INDEX_IDENTIFIER://28
            case DP_INDEX_SOFTWARE_VERSION_NUMBER://29
            case DP_INDEX_HARDWARE_VERSION_NUMBER://30
                ret = String.format("%s", dp_value);
                break;
            case DP_INDEX_EQUIPMENT_CONTROL://31
                ret = EQUIPMENT_CONTROL.getDescribe(dp_value);
                break;
            case DP_INDEX_EQUIPMENT_MODE://32
                ret = EQUIPMENT_MODE.getDescribe(dp_value);
                break;
            case DP_INDEX_CHILD_LOCK://33
                ret = CHILD_LOCK.getDescribe(dp_value);
                break;
            case DP_INDEX_START_OTA_REFRESH_DATA://34
                ret = String.format("%s", dp_value);
                break;
            case DP_INDEX_BLE_STATE://35
                ret = BLE_STATE.getDescribe(dp_value);
                break;
            case DP_INDEX_BUZZER_SWITCH://36
                // -1 is passed through unmasked because -1 & 1 would be 1 and show as enabled.
                // With the mask, a value of 5 (bits 0 and 2) reduces to 1 and shows "开启".
                ret = SWITCH_CONTROL.getDescribe(dp_value == -1 ? dp_value : SWITCH_CONTROL.getSwitchValue(dp_value));
                break;
            case DP_INDEX_SEND_BLE_PAIRING://37
                ret = PAIRING.getDescribe(dp_value);
                break;
            case DP_INDEX_TEMPERATURE_BT: //38
                ret = Temperature.getDescribe(dp_value);
                break;
            case DP_INDEX_HUMIDITY_BT://39
                ret = Humidity.getDescribe(dp_value);
                break;
            case DP_INDEX_40://40
                ret = "--";
                break;
            case DP_INDEX_41://41
                ret = "--";
                break;
            case DP_INDEX_42://42
                ret = "--";
                break;
            case DP_INDEX_43://43
                ret = "--";
                break;
            case DP_INDEX_44://44
                ret = "--";
                break;
            case DP_INDEX_45://45
                ret = "--";
                break;
            case DP_INDEX_46://46
                ret = "--";
                break;
            case DP_INDEX_47://47
                ret = "--";
                break;
            // Reached only for indexes outside 0 to 47, since every index in that range has its
            // own case.
            default:
                ret = "None";
                break;
        }
        return ret;
    }

    /**
     * The value is cast to byte[], so the point must hold a byte array. The result is null when
     * the decoded int is -1.
     */
    public static int[] getErrorEventIntArray(XLinkDataPoint dp) {
        return ERROR_CODE.convertToArray(NumUtil.byteArrayToInt((byte[]) dp.getValue()));
    }


    /********************* Parsing tool method *******************************/

    public static class SOFTWARE_VERSION {

        /**
         * Copied from Config.DEBUG_OPERATION when this class initialises.
         */
        public static final boolean V6_FEATURE_COMPLETE = Config.DEBUG_OPERATION;
        public static final int V6 = 6;

    }

    public static class IDENTIFIER {

        public static final int T2 = 2;
        public static final int T1 = 1;

    }

    /**
     * 设备开关控制
     */
    public static class EQUIPMENT_CONTROL {
        public static final int SHUTDOWN = 0;//关机
        public static final int POWER_ON = 1;//开机
        public static final int OPEN_SENSOR_MODE = 2;//传感器模式
        /**
         * The default state is shut down (value 0).
         */
        public static final int Default = SHUTDOWN;

        /**
         * Any value other than 0, 1 or 2 returns the empty string, and so does -1 for a missing
         * point.
         */
        public static String getDescribe(int dp_value) {
            String ret = "";
            switch (dp_value) {
                case SHUTDOWN:
                    ret = "关机";
                    break;
                case POWER_ON:
                    ret = "开机";
                    break;
                case OPEN_SENSOR_MODE:
                    ret = "传感器模式";
                    break;
            }
            return ret;
        }
    }

    /**
     * 设备状态控制
     */
    public static class EQUIPMENT_MODE {
        public static final int AUTO = 0; //自动
        public static final int LOW = 1;//低档
        public static final int MID = 2;//中档
        public static final int HIGH = 3;//高档
        public static final int CLEAN = 4;//清洁
        public static final int COMFORTABLE = 5;//舒适
        public static final int DEFAULT = AUTO;

        /**
         * Unknown values, including -1, give the empty string.
         */
        public static String getDescribe(int dp_value) {
            String ret = "";
            switch (dp_value) {
                case AUTO:
                    ret = "自动";
                    break;
                case LOW:
                    ret = "低档";
                    break;
                case MID:
                    ret = "中档";
                    break;
                case HIGH:
                    ret = "高档";
                    break;
                case CLEAN:
                    ret = "清洁";
                    break;
                case COMFORTABLE:
                    ret = "舒适";
                    break;
            }
            return ret;
        }
    }

    /**
     * 童锁
     */
    public static class CHILD_LOCK {
        public static final int DISABLE = 0;//关
        public static final int ENABLE = 1;//开

        public static String getDescribe(int dp_value) {
            String ret = "";
            switch (dp_value) {
                case DISABLE:
                    ret = "关闭";
                    break;
                case ENABLE:
                    ret = "开启";
                    break;
            }
            return ret;
        }
    }

    /**
     * 启动OTA
     */
    public static class OTA_DATA {
        public static final int DEFAULT = 0;
        public static final int START_UPDATE = 1;
        public static final int GET_ALL_DATA_POINT = 2;
        public static final int FAST_UP_RATE = 3;
        public static final int SLOW_UP_RATE = 0x80000001;
    }

    /**
     * 蓝牙温湿度计状态
     */
    public static class BLE_STATE {
        /**
         * These are byte constants; in the int switch and comparisons below they widen to int, so
         * they match values 0 to 3.
         */
        public static final byte NOT_PAIRED = 0;//未配对
        public static final byte CONNECTING = 1;//配对中
        public static final byte PAIRED_CONNECTED = 2;//已配对在线
        public static final byte PAIRED_NOT_CONNECTED = 3;//已配对离线

        public static String getDescribe(int dp_value) {
            String ret = "";
            switch (dp_value) {
                case NOT_PAIRED:
                    ret = "未配对";
                    break;
                case CONNECTING:
                    ret = "配对中";
                    break;
                case PAIRED_CONNECTED:
                    ret = "已配对在线";
                    break;
                case PAIRED_NOT_CONNECTED:
                    ret = "已配对离线";
                    break;
            }
            return ret;
        }

        /**
         * Both paired states count, whether connected or not, so 2 and 3 return true while 0 and 1
         * do not.
         */
        public static boolean hasPaired(int dp_value) {
            return dp_value == PAIRED_CONNECTED || dp_value == PAIRED_NOT_CONNECTED;
        }

        public static boolean isConnecting(int dp_value) {
            return dp_value == CONNECTING;
        }
    }

    /**
     * 发起蓝牙温湿度计配对
     */
    public static class PAIRING {
        public static final byte NONE = 0;//无请求
        public static final byte REQUEST_CONNECT = 1;//请求配对
        public static final byte REQUEST_DISCONNECT = 2;//请求解绑

        public static String getDescribe(int dp_value) {
            String ret = "";
            switch (dp_value) {
                case NONE:
                    ret = "无请求";
                    break;
                case REQUEST_CONNECT:
                    ret = "请求配对";
                    break;
                case REQUEST_DISCONNECT:
                    ret = "请求解绑";
                    break;
            }
            return ret;
        }
    }


    /**
     * 蜂鸣器
     */
    public static class SWITCH_CONTROL {
        public static final int TYPE_BUZZER = 0;//蜂鸣器
        public static final int TYPE_KITTEN = 1;
        /**
         * Bit 0 is the buzzer. BUZZER_DISABLE is just 0, and bits 2 and 3 are separate flags that
         * share the same data point.
         */
        public static final int BUZZER_DISABLE = 0<<0;//关
        public static final int BUZZER_ENABLE = 1<<0;//开
        public static final int RESURRECT_TOP_ENABLE = 1<<2;
        public static final int RESURRECT_BOTTOM_ENABLE = 1<<3;

        /**
         * Keeps only bit 0, so other flags such as RESURRECT_TOP_ENABLE (4) do not change the
         * buzzer reading.
         */
        public static int getSwitchValue (int dp_value) {
            return dp_value & 1;
        }

        /**
         * Expects an already masked value of 0 or 1; any other value returns "".
         */
        public static String getDescribe(int dp_value) {
            String ret = "";
            switch (dp_value) {
                case BUZZER_DISABLE:
                    ret = "关闭";
                    break;
                case BUZZER_ENABLE:
                    ret = "开启";
                    break;
            }
            return ret;
        }
    }

    /**
     * Holds sentinel readings shared by the sensor descriptors, and returns "" for any other value
     * so callers can fall through to normal formatting.
     */
    public static class BASE_SENSOR {

        /**
         * Per the constant's own comment this is -1073741824 in decimal, the value reported for a
         * communication fault.
         */
        public static final int FAULT_2 = 0xC0000000;//十进制 -1073741824
        public static final int OUT_LIMIT = 1024;//返回值超出范围

        public static String getDescribe(int dp_value) {
            String ret = "";
            switch (dp_value) {
                case FAULT_2:
                    ret = "通讯故障";
                    break;
                case OUT_LIMIT:
                    ret = "返回值超出范围";
                    break;
            }
            return ret;
        }

    }

    public static class TILT_SENSOR extends BASE_SENSOR {
        public static final int NOT_TILT = 0;//正常
        public static final int TILT = 1;//倾斜

        /**
         * Static methods are hidden, not overridden, so the base check is called by name first.
         * Only when it returns empty do 0 and 1 map to normal and tilted; other values give "".
         */
        public static String getDescribe(int dp_value) {
            String ret = BASE_SENSOR.getDescribe(dp_value);
            if (TextUtils.isEmpty(ret)) {
                switch (dp_value) {
                    case NOT_TILT:
                        ret = "正常";
                        break;
                    case TILT:
                        ret = "倾斜";
                        break;
                }
            }
            return ret;
        }
    }

    public static class DOOR_STATE extends BASE_SENSOR {
        public static final int NOT_OPEN = 0;//没开启
        public static final int OPEN = 1;//开启

        /**
         * Same pattern as TILT_SENSOR: sentinel values first, then 0 means closed and 1 means
         * open.
         */
        public static String getDescribe(int dp_value) {
            String ret = BASE_SENSOR.getDescribe(dp_value);
            if (TextUtils.isEmpty(ret)) {
                switch (dp_value) {
                    case NOT_OPEN:
                        ret = "没有开启";
                        break;
                    case OPEN:
                        ret = "开启";
                        break;
                }
            }
            return ret;
        }
    }

    public static class ACTUAL_SPEED extends BASE_SENSOR {

    }

    /**
     * The value is already a percentage, so getValue returns it unchanged. For example 80 displays
     * as "80%", unless it equals a BASE_SENSOR sentinel.
     */
    public static class WaterStorage extends BASE_SENSOR {

        public static int getValue(int dp_value) {
            return dp_value;
        }

        public static String getDescribe(int dp_value) {
            String ret = BASE_SENSOR.getDescribe(dp_value);
            if (TextUtils.isEmpty(ret)) {
                ret = String.format("%s%%", getValue(dp_value));
            }
            return ret;
        }
    }

    /**
     * Bit flags: bits 0 to 4 are device faults and bits 8 to 11 are communication faults. Bits 5
     * to 7 are not decoded.
     */
    public static class ERROR_CODE {
        /**
         * D0：倾倒故障
         */
        public static final int DUMP = 1;
        /**
         * D1：开盖故障
         */
        public static final int OPEN_COVER = 1 << 1;
        /**
         * D2：电磁阀故障
         */
        public static final int SOLENOID = 1 << 2;
        /**
         * D3：水泵故障
         */
        public static final int WATER_PUMP = 1 << 3;
        /**
         * D4：缺水故障
         */
        public static final int NEED_WATER = 1 << 4;

        /**
         * D8：按键板通信故障
         */
        public static final int KEY = 1 << 8;
        /**
         * D9 温湿度通信故障
         */
        public static final int T_H = 1 << 9;
        /**
         * D10 电源板通信故障
         */
        public static final int KEY_POWER = 1 << 10;
        /**
         * D11 gsensor通信故障
         */
        public static final int SENSOR = 1 << 11;

        /**
         * The order must match the slots in convertToArray. Index 5 holds bit 8, so array
         * positions are not bit numbers.
         */
        public static final String[] CONS_ERROR_EVENT_ARRAY = {
                "倾倒故障",
                "开盖故障",
                "电磁阀故障",
                "水泵故障",
                "缺水故障",
                "按键板通信故障",
                "温湿度通信故障",
                "电源板通信故障",
                "gsensor通信故障",
        };

        public static String getDescribe(int dp_value) {
            StringBuilder sb = new StringBuilder();
            // All bits set, which is how getDPDescribe passes a missing value, is shown as "--"
            // instead of every fault.
            if (dp_value == 0xffffffff) {
                sb.append("--");
            } else {
                // Zero shows as normal. Otherwise each set bit adds its label plus a trailing
                // space, e.g. 0x11 gives "倾倒故障 缺水故障 ".
                if (dp_value == 0) sb.append("正常");
                // The > 0 tests are sound because every mask is at most bit 11, so a masked result
                // is never negative.
                if ((dp_value & DUMP) > 0) sb.append("倾倒故障 ");
                if ((dp_value & OPEN_COVER) > 0) sb.append("开盖故障 ");
                if ((dp_value & SOLENOID) > 0) sb.append("电磁阀故障 ");
                if ((dp_value & WATER_PUMP) > 0) sb.append("水泵故障 ");
                if ((dp_value & NEED_WATER) > 0) sb.append("缺水故障 ");
                if ((dp_value & KEY) > 0) sb.append("按键板通信故障 ");

                if ((dp_value & T_H) > 0) sb.append("温湿度通信故障 ");
                if ((dp_value & KEY_POWER) > 0) sb.append("电源板通信故障 ");
                if ((dp_value & SENSOR) > 0) sb.append("gsensor通信故障 ");
            }
            return sb.toString();
        }

        /**
         * Returns one 0/1 slot per CONS_ERROR_EVENT_ARRAY entry, or null for the all-bits-set
         * value. For example 0x300 (bits 8 and 9) sets slots 5 and 6.
         */
        public static int[] convertToArray(int dp_value) {
            int[] array = new int[CONS_ERROR_EVENT_ARRAY.length];
            if (dp_value == 0xffffffff) {
                array = null;
            } else {
                if ((dp_value & DUMP) > 0) array[0] = 1;
                if ((dp_value & OPEN_COVER) > 0) array[1] = 1;
                if ((dp_value & SOLENOID) > 0) array[2] = 1;
                if ((dp_value & WATER_PUMP) > 0) array[3] = 1;
                if ((dp_value & NEED_WATER) > 0) array[4] = 1;
                if ((dp_value & KEY) > 0) array[5] = 1;

                if ((dp_value & T_H) > 0) array[6] = 1;
                if ((dp_value & KEY_POWER) > 0) array[7] = 1;
                if ((dp_value & SENSOR) > 0) array[8] = 1;
            }
            return array;
        }
    }

    /**
     * Raw readings are in tenths of a degree, and BASE_SENSOR sentinels are checked before
     * scaling.
     */
    public static class Temperature extends BASE_SENSOR {
        public static final int MAX = 100;
        public static final int MIN = -20;

        /**
         * Compares the raw value passed in against MIN and MAX, with both bounds included.
         */
        public static boolean isOutOfRange(int dp_value) {
            return dp_value < Temperature.MIN || dp_value > Temperature.MAX;
        }

        /**
         * Divides by 10 as a float, so 235 becomes 23.5 and the description shows "23.5 ℃".
         */
        public static float getValue(int dp_value) {
            return dp_value / 10f;
        }

        public static String getDescribe(int dp_value) {
            String ret = BASE_SENSOR.getDescribe(dp_value);
            if (TextUtils.isEmpty(ret)) {
                ret = String.format("%s ℃", getValue(dp_value));

            }
            return ret;
        }
    }

    /**
     * Raw readings are in tenths of a percent, with the same sentinel handling as Temperature.
     */
    public static class Humidity extends BASE_SENSOR {
        public static final int MAX = 100;
        public static final int MIN = 0;

        /**
         * The check is inclusive on both ends and works on the raw value passed in.
         */
        public static boolean isOutOfRange(int dp_value) {
            return dp_value < Humidity.MIN || dp_value > Humidity.MAX;
        }

        /**
         * Divides by 10 as a float, so 456 becomes 45.6 and the description shows "45.6%".
         */
        public static float getValue(int dp_value) {
            return dp_value / 10f;
        }

        public static String getDescribe(int dp_value) {
            String ret = BASE_SENSOR.getDescribe(dp_value);
            if (TextUtils.isEmpty(ret)) {
                ret = String.format("%s%%", getValue(dp_value));
            }
            return ret;
        }
    }

}
