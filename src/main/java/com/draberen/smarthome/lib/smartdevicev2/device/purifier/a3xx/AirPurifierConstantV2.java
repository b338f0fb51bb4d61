/*
 * Defines the data-point layout and value codes for an air purifier whose readings arrive as
 * XLinkDataPoint objects. Index constants give each data point's position, and DP_STRING holds a
 * label at the same position, which getDPName reads. The error-code point carries a 16-bit flag
 * word. getErrorEventIntArray and getErrorEventMsg cast the point's value to a byte array, turn it
 * into an int through NumUtil, and pass it to DP_ERROR_EVENT, whose ordinals index
 * CONS_ERROR_EVENT_ARRAY. Nested classes hold the codes of single data points, and FILTER sorts a
 * raw filter-life reading into a counting type by numeric range.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.purifier.a3xx;

import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.libcommonutil.utils.NumUtil;

public class AirPurifierConstantV2 {
    /**
     * Positions run from 0 to 47 with no gaps, and each number is also the slot of the matching
     * label in DP_STRING, so adding a data point means adding a constant and a label at the same
     * position and raising MAX_DP_INDEX.
     */
    public static final int DP_INDEX_TILT_SENSOR = 0;
    public static final int DP_INDEX_REAR_COVER_OPENS_SENSOR = 1;
    public static final int DP_INDEX_ACTUAL_SPEED = 2;
    public static final int DP_INDEX_FILTERED_PM25 = 3;
    public static final int DP_INDEX_LIGHT_SENSOR_REAL_TIME_VALUE = 4;
    public static final int DP_INDEX_ERROR_CODE = 5;
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_DATA_4_7 = 6;
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_8_11 = 7;
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_12_15 = 8;
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_16_19 = 9;
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_22_23 = 10;
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_24_27 = 11;
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_28_29 = 12;
    public static final int DP_INDEX_TEMPERATURE = 13;
    public static final int DP_INDEX_HUMIDITY = 14;
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_1 = 15;
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_2 = 16;
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_3 = 17;
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_4 = 18;
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_5 = 19;
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_6 = 20;
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_1 = 21;
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_2 = 22;
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_3 = 23;
    public static final int DP_INDEX_RFID_TOP = 24;
    public static final int DP_INDEX_RFID_BOTTOM = 25;
    public static final int DP_INDEX_TOP_FILTER_MAXIMUM_LIFE = 26;
    public static final int DP_INDEX_BOTTOM_FILTER_MAXIMUM_LIFE = 27;
    public static final int DP_INDEX_IDENTIFIER = 28;
    public static final int DP_INDEX_SOFTWARE_VERSION_NUMBER = 29;
    public static final int DP_INDEX_HARDWARE_VERSION_NUMBER = 30;
    public static final int DP_INDEX_EQUIPMENT_CONTROL = 31;
    public static final int DP_INDEX_EQUIPMENT_MODE = 32;
    public static final int DP_INDEX_CHILD_LOCK = 33;
    public static final int DP_INDEX_START_OTA_REFRESH_DATA = 34;
    public static final int DP_INDEX_DISPLAY_BRIGHTNESS = 35;
    public static final int DP_INDEX_BUZZER_SWITCH = 36;
    public static final int DP_INDEX_MANUAL_MODE_GEAR_CONTROL = 37;
    public static final int DP_INDEX_FILTER_REMAINING_LIFE_TOP = 38;
    public static final int DP_INDEX_FILTER_REMAINING_LIFE_BOTTOM = 39;
    public static final int DP_INDEX_PARAMETER_FILTER_UP_1 = 40;
    public static final int DP_INDEX_PARAMETER_FILTER_UP_2 = 41;
    public static final int DP_INDEX_PARAMETER_FILTER_UP_3 = 42;
    public static final int DP_INDEX_PARAMETER_FILTER_UP_4 = 43;
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_1 = 44;
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_2 = 45;
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_3 = 46;
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_4 = 47;
    /**
     * A ratio, not a percentage: 0.05 stands for five percent.
     */
    public static final float CONS_FILTER_LIFE_REMAIN_THRESHOLD = 0.05f;
    /**
     * This is the last index, not the count; DP_STRING holds 48 labels, so loops over data points
     * must include 47.
     */
    public static final int MAX_DP_INDEX = 47;
    /**
     * Labels are in index order, but some differ from the constant names: slot 24 reads
     * "RFID_UPPER" for DP_INDEX_RFID_TOP and slot 36 reads "SWITCH_CONTROL" for
     * DP_INDEX_BUZZER_SWITCH, so search log output by label, not by constant name.
     */
    public static final String[] DP_STRING = {
            "TILT_SENSOR"

            , "REAR_COVER_OPENS_SENSOR"

            , "ACTUAL_SPEED"

            , "FILTERED_PM25"

            , "LIGHT_SENSOR_REAL_TIME_VALUE"

            , "ERROR_CODE"

            , "AIR_QUALITY_SENSOR_RAW_DATA_4_7"

            , "AIR_QUALITY_SENSOR_RAW_8_11"

            , "AIR_QUALITY_SENSOR_RAW_12_15"

            , "AIR_QUALITY_SENSOR_RAW_16_19"

            , "AIR_QUALITY_SENSOR_RAW_22_23"

            , "AIR_QUALITY_SENSOR_RAW_24_27"

            , "AIR_QUALITY_SENSOR_RAW_28_29"

            , "TEMPERATURE"

            , "HUMIDITY"

            , "PWRON_MOTOR_RUNNING_TIME_1"

            , "PWRON_MOTOR_RUNNING_TIME_2"

            , "PWRON_MOTOR_RUNNING_TIME_3"

            , "PWRON_MOTOR_RUNNING_TIME_4"

            , "PWRON_MOTOR_RUNNING_TIME_5"

            , "PWRON_MOTOR_RUNNING_TIME_6"

            , "PRESSED_CNT_OF_KEY_1"

            , "PRESSED_CNT_OF_KEY_2"

            , "PRESSED_CNT_OF_KEY_3"

            , "RFID_UPPER"

            , "RFID_LOWER"

            , "FILTER_MAXIMUM_LIFE_UPPER"

            , "FILTER_MAXIMUM_LIFE_LOWER"

            , "IDENTIFIER"

            , "SOFTWARE_VERSION_NUMBER"

            , "HARDWARE_VERSION_NUMBER"

            , "EQUIPMENT_CONTROL"

            , "EQUIPMENT_MODE"

            , "CHILD_LOCK"

            , "START_OTA_REFRESH_DATA"

            , "DISPLAY_BRIGHTNESS"

            , "SWITCH_CONTROL"

            , "MANUAL_MODE_GEAR_CONTROL"

            , "FILTER_REMAINING_LIFE_UPPER"

            , "FILTER_REMAINING_LIFE_LOWER"

            , "PARAMETER_FILTER_UP_1"

            , "PARAMETER_FILTER_UP_2"

            , "PARAMETER_FILTER_UP_3"

            , "PARAMETER_FILTER_UP_4"

            , "PARAMETER_FILTER_DOWN_1"

            , "PARAMETER_FILTER_DOWN_2"

            , "PARAMETER_FILTER_DOWN_3"

            , "PARAMETER_FILTER_DOWN_4"

    };
    /**
     * These are user-facing messages, one per error flag. They are private and are reached only
     * through CONS_ERROR_EVENT_ARRAY.
     */
    private static final String CONS_ERROR_EVENT_FILTER_BOTTOM_EXHAUSTED = "下层滤芯已用尽，请及时更换或购买新滤芯";
    private static final String CONS_ERROR_EVENT_FILTER_TOP_EXHAUSTED = "上层滤芯已用尽，请及时更换或购买新滤芯";
    private static final String CONS_ERROR_EVENT_DEVICE_DUMP = "检测到机身倾斜，请将机身扶正后使用";
    private static final String CONS_ERROR_EVENT_DEVICE_OPEN_COVER = "后盖已打开，请检查并盖紧后盖后使用";
    private static final String CONS_ERROR_EVENT_NOT_READ_RFID_BOTTOM = "未检测到下层滤芯，请重新放置并确保滤芯推至最深处";
    private static final String CONS_ERROR_EVENT_FAULT_KEY_BROAD = "键板通信故障";
    private static final String CONS_ERROR_EVENT_FAULT_MOTOR = "电机控制板通信故障";
    private static final String CONS_ERROR_EVENT_FAULT_SENSOR_PM25 = "PM2.5 传感器异常，请检查并及时更换";
    private static final String CONS_ERROR_EVENT_FAULT_RFID_TOP = "RFID控制板通信故障上";
    private static final String CONS_ERROR_EVENT_FAULT_RFID_BOTTOM = "RFID控制板通信故障下";
    private static final String CONS_ERROR_EVENT_WARNING_WIFI = "WIFI模块通信警告";
    private static final String CONS_ERROR_EVENT_FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY = "温湿度传感器故障，请检查并及时更换";
    private static final String CONS_ERROR_EVENT_FAULT_G_SENSOR = "G-Sensor 通信故障警告";
    private static final String CONS_ERROR_EVENT_FAULT_SENSOR_BRIGHTNESS = "光线传感器故障，请检查并及时更换";
    private static final String CONS_ERROR_EVENT_FILTER_BOTTOM_SOON_DUE = "下滤芯寿命即将到期";
    private static final String CONS_ERROR_EVENT_FILTER_TOP_SOON_DUE = "上滤芯寿命即将到期";
    /**
     * There are sixteen messages, ordered exactly like the DP_ERROR_EVENT constants.
     * convertToArray sizes its result by this length and convertToString indexes it by ordinal, so
     * reordering either list pairs flags with the wrong texts.
     */
    public static final String[] CONS_ERROR_EVENT_ARRAY = new String[]{
            CONS_ERROR_EVENT_FILTER_BOTTOM_EXHAUSTED   // 0
            , CONS_ERROR_EVENT_FILTER_TOP_EXHAUSTED
            , CONS_ERROR_EVENT_DEVICE_DUMP
            , CONS_ERROR_EVENT_DEVICE_OPEN_COVER
            , CONS_ERROR_EVENT_NOT_READ_RFID_BOTTOM

            , CONS_ERROR_EVENT_FAULT_KEY_BROAD
            , CONS_ERROR_EVENT_FAULT_MOTOR
            , CONS_ERROR_EVENT_FAULT_SENSOR_PM25
            , CONS_ERROR_EVENT_FAULT_RFID_TOP
            , CONS_ERROR_EVENT_FAULT_RFID_BOTTOM

            , CONS_ERROR_EVENT_WARNING_WIFI
            , CONS_ERROR_EVENT_FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY
            , CONS_ERROR_EVENT_FAULT_G_SENSOR
            , CONS_ERROR_EVENT_FAULT_SENSOR_BRIGHTNESS

            , CONS_ERROR_EVENT_FILTER_BOTTOM_SOON_DUE
            , CONS_ERROR_EVENT_FILTER_TOP_SOON_DUE

    };

    /**
     * Like the other sensor classes, it extends BASE_SENSOR to inherit the shared markers, so
     * TILT_SENSOR.FAULT and TILT_SENSOR.NOT_READY also resolve here.
     */
    public static class TILT_SENSOR extends BASE_SENSOR {
        public static final int NOT_TILT = 0;
        public static final int TILT = 1;
    }

    public static class REAR_COVER_OPENS_SENSOR extends BASE_SENSOR {
        public static final int NOT_OPEN = 0;
        public static final int OPEN = 1;
    }

    /**
     * This class has no codes of its own; only the markers inherited from BASE_SENSOR apply.
     */
    public static class ACTUAL_SPEED extends BASE_SENSOR {

    }

    public static class FILTERED_PM25 extends BASE_SENSOR {
        /**
         * 64 * 64 = 4096.
         */
        public static final int MAX_VALUE = 64 * 64;
    }

    public static class LIGHT_SENSOR_REAL_TIME_VALUE extends BASE_SENSOR {

    }

    /**
     * This class holds no constants and does not extend BASE_SENSOR. Values of this data point are
     * decoded by DP_ERROR_EVENT through the two getErrorEvent methods.
     */
    public static class ERROR_CODE {
    }

    /**
     * Bit flags of the error code data point; each entry's ordinal is its
     * index in {@link #CONS_ERROR_EVENT_ARRAY}.
     */
    public static enum DP_ERROR_EVENT {
        /**
         * The constructor does not store the first argument, and lookups use ordinal().
         * Declaration order must therefore match the bit position, with constant n carrying 1 <<
         * n.
         */
        FILTER_BOTTOM_EXHAUSTED(0, 1 << 0),
        FILTER_TOP_EXHAUSTED(1, 1 << 1),
        DEVICE_DUMP(2, 1 << 2),
        DEVICE_OPEN_COVER(3, 1 << 3),
        NOT_READ_RFID_BOTTOM(4, 1 << 4),
        FAULT_KEY_BROAD(5, 1 << 5),
        FAULT_MOTOR(6, 1 << 6),
        FAULT_SENSOR_PM25(7, 1 << 7),
        FAULT_RFID_TOP(8, 1 << 8),
        FAULT_RFID_BOTTOM(9, 1 << 9),
        WARNING_WIFI(10, 1 << 10),
        FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY(11, 1 << 11),
        FAULT_G_SENSOR(12, 1 << 12),
        FAULT_SENSOR_BRIGHTNESS(13, 1 << 13),
        FILTER_BOTTOM_SOON_DUE(14, 1 << 14),
        FILTER_TOP_SOON_DUE(15, 1 << 15),;
        /**
         * A single-bit mask, tested with & against the raw event word.
         */
        public int value;

        private DP_ERROR_EVENT(int index, int value) {
            this.value = value;
        }

        /**
         * Builds a 0/1 array the length of CONS_ERROR_EVENT_ARRAY, with 1 at the ordinal of each
         * flag set in event. For example, event 5 (bits 0 and 2) gives 1 at positions 0 and 2 and
         * 0 everywhere else. Event 0 gives sixteen zeros.
         */
        public static int[] convertToArray(int event) {

            int[] result = new int[CONS_ERROR_EVENT_ARRAY.length];
            if ((FILTER_BOTTOM_EXHAUSTED.value & event) != 0) {
                result[FILTER_BOTTOM_EXHAUSTED.ordinal()] = 1;
            }
            if ((FILTER_TOP_EXHAUSTED.value & event) != 0) {
                result[FILTER_TOP_EXHAUSTED.ordinal()] = 1;
            }
            if ((DEVICE_DUMP.value & event) != 0) {
                result[DEVICE_DUMP.ordinal()] = 1;
            }
            if ((DEVICE_OPEN_COVER.value & event) != 0) {
                result[DEVICE_OPEN_COVER.ordinal()] = 1;
            }
            if ((NOT_READ_RFID_BOTTOM.value & event) != 0) {
                result[NOT_READ_RFID_BOTTOM.ordinal()] = 1;
            }

            if ((FAULT_KEY_BROAD.value & event) != 0) {
                result[FAULT_KEY_BROAD.ordinal()] = 1;
            }
            if ((FAULT_MOTOR.value & event) != 0) {
                result[FAULT_MOTOR.ordinal()] = 1;
            }
            if ((FAULT_SENSOR_PM25.value & event) != 0) {
                result[FAULT_SENSOR_PM25.ordinal()] = 1;
            }
            if ((FAULT_RFID_TOP.value & event) != 0) {
                result[FAULT_RFID_TOP.ordinal()] = 1;
            }
            if ((FAULT_RFID_BOTTOM.value & event) != 0) {
                result[FAULT_RFID_BOTTOM.ordinal()] = 1;
            }

            if ((WARNING_WIFI.value & event) != 0) {
                result[WARNING_WIFI.ordinal()] = 1;
            }
            if ((FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.value & event) != 0) {
                result[FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.ordinal()] = 1;
            }
            if ((FAULT_G_SENSOR.value & event) != 0) {
                result[FAULT_G_SENSOR.ordinal()] = 1;
            }
            if ((FAULT_SENSOR_BRIGHTNESS.value & event) != 0) {
                result[FAULT_SENSOR_BRIGHTNESS.ordinal()] = 1;
            }

            // Bits 14 and 15 are the last flags tested. Bits 16 to 31 of event are never examined,
            // so they do not change the result.
            if ((FILTER_BOTTOM_SOON_DUE.value & event) != 0) {
                result[FILTER_BOTTOM_SOON_DUE.ordinal()] = 1;
            }

            if ((FILTER_TOP_SOON_DUE.value & event) != 0) {
                result[FILTER_TOP_SOON_DUE.ordinal()] = 1;
            }

            return result;
        }

        /**
         * Joins the messages of all set flags in ordinal order, with no separator between them.
         * For example, event 3 yields the bottom-filter message followed at once by the top-filter
         * message.
         */
        public static String convertToString(int event) {


            StringBuilder stringBuilder = new StringBuilder();
            if ((FILTER_BOTTOM_EXHAUSTED.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FILTER_BOTTOM_EXHAUSTED.ordinal()]);
            }
            if ((FILTER_TOP_EXHAUSTED.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FILTER_TOP_EXHAUSTED.ordinal()]);
            }
            if ((DEVICE_DUMP.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[DEVICE_DUMP.ordinal()]);
            }
            if ((DEVICE_OPEN_COVER.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[DEVICE_OPEN_COVER.ordinal()]);
            }
            if ((NOT_READ_RFID_BOTTOM.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[NOT_READ_RFID_BOTTOM.ordinal()]);
            }

            if ((FAULT_KEY_BROAD.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_KEY_BROAD.ordinal()]);
            }
            if ((FAULT_MOTOR.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_MOTOR.ordinal()]);
            }
            if ((FAULT_SENSOR_PM25.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_SENSOR_PM25.ordinal()]);
            }
            if ((FAULT_RFID_TOP.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_RFID_TOP.ordinal()]);
            }
            if ((FAULT_RFID_BOTTOM.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_RFID_BOTTOM.ordinal()]);
            }

            if ((WARNING_WIFI.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[WARNING_WIFI.ordinal()]);
            }
            if ((FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.ordinal()]);
            }
            if ((FAULT_G_SENSOR.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_G_SENSOR.ordinal()]);
            }
            if ((FAULT_SENSOR_BRIGHTNESS.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FAULT_SENSOR_BRIGHTNESS.ordinal()]);
            }

            if ((FILTER_BOTTOM_SOON_DUE.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FILTER_BOTTOM_SOON_DUE.ordinal()]);
            }

            if ((FILTER_TOP_SOON_DUE.value & event) != 0) {
                stringBuilder.append(CONS_ERROR_EVENT_ARRAY[FILTER_TOP_SOON_DUE.ordinal()]);
            }
            // Returns an empty string when none of the sixteen tested bits is set.
            return stringBuilder.toString();
        }

    }

    /**
     * Returns one slot per error event, each holding 1 or 0, ready to drive per-event display.
     */
    public static int[] getErrorEventIntArray(XLinkDataPoint dataPoint) {
        // The cast requires the point's value to be a byte[]; any other type throws
        // ClassCastException before any decoding happens.
        return DP_ERROR_EVENT.convertToArray(
                NumUtil.byteArrayToInt((byte[]) dataPoint.getValue()));
    }

    /**
     * This is the text form of the same flag word getErrorEventIntArray reads, and it needs the
     * same byte[] value.
     */
    public static String getErrorEventMsg(XLinkDataPoint dataPoint) {
        return DP_ERROR_EVENT.convertToString(NumUtil
                .byteArrayToInt((byte[]) dataPoint.getValue()));
    }

    public static class TEMPERATURE extends BASE_SENSOR {
    }

    public static class HUMIDITY extends BASE_SENSOR {
    }

    public static class BASE_SENSOR {
        /**
         * These are fixed reading values compared whole, unlike the three bit markers below.
         */
        public static final int TEMPERATURE_NOT_WORK = 55365;
        public static final int HUMIDITY_NOT_WORK = 28050;
        /**
         * Bit 30, 0x40000000.
         */
        public static final int NOT_READY = 0x1 << 30;
        /**
         * Bit 31, 0x80000000. It equals Integer.MIN_VALUE, so a reading carrying it is negative.
         */
        public static final int FAULT = 0x1 << 31;
        /**
         * 0xC0000000 is NOT_READY | FAULT, with both high bits set at once.
         */
        public static final int FAULT_2 = 0xC0000000;
    }

    public static class EQUIPMENT_CONTROL {
        public static final int Default = 0;
        /**
         * Default and SHUTDOWN share the value 0, so a switch statement can use only one of them
         * as a case label.
         */
        public static final int SHUTDOWN = 0;
        public static final int POWER_ON = 1;
        public static final int OPEN_SENSOR_MODE = 2;
    }

    public static class EQUIPMENT_MODE {
        public static final int DEFAULT = 0;
        /**
         * DEFAULT and AUTO share the value 0, so the same single-label rule applies to switch
         * statements.
         */
        public static final int AUTO = 0;
        public static final int MANUAL = 1;
        public static final int FASTEST = 2;
        public static final int SLEEP = 3;
    }

    public static class CHILD_LOCK {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static class OTA_DATA {
        public static final int DEFAULT = 0;
        public static final int START_UPDATE = 1;
        public static final int GET_ALL_DATA_POINT = 2;
        /**
         * Integer.MIN_VALUE + 1 = -2147483647, bit pattern 0x80000001.
         */
        public static final int SLOW_UP_RATE = Integer.MIN_VALUE + 1;
        public static final int FAST_UP_RATE = 3;
    }

    public static class DISPLAY_BRIGHTNESS {
        public static final int AUTO = 0;
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
        public static final int LEVEL_5 = 5;
        public static final int LEVEL_6 = 6;
        public static final int LEVEL_7 = 7;
        public static final int LEVEL_8 = 8;
        /**
         * This value lies outside the 0..8 run of AUTO and the levels, so a check for 0 to 8 would
         * reject it.
         */
        public static final int CLOSE = 249;
    }

    /**
     * Several on/off switches are packed into one int. The TYPE_ constants are bit positions, not
     * values.
     */
    public static class SWITCH_CONTROL {
        public static final int TYPE_BUZZER = 0;
        public static final int TYPE_KITTEN = 1;

        public static final int BUZZER_ENABLE = 1 << TYPE_BUZZER;
        public static final int BUZZER_DISABLE = 0;
        /**
         * Bit 1 has reversed polarity: set (value 2) means the kitten switch is off and clear
         * means on, so KITTEN_ENABLE is 0.
         */
        public static final int KITTEN_ENABLE = 0 << TYPE_KITTEN;
        public static final int KITTEN_DISABLE = 1 << TYPE_KITTEN;
        /**
         * Bits 2 and 3, giving values 4 and 8.
         */
        public static final int RESURRECT_TOP_ENABLE = 1 << 2;
        public static final int RESURRECT_BOTTOM_ENABLE = 1 << 3;

        /**
         * Keeps only bits 0 and 1 of code and drops the resurrect bits. For example, code 15 gives
         * 1 | 2 = 3, and code 12 gives 0.
         */
        public static int getSwitchValue(int code) {
            int buzzer = code & BUZZER_ENABLE;
            int kitten = code & KITTEN_DISABLE;
            return buzzer | kitten;
        }
    }

    public static class MANUAL_MODE_GEAR_CONTROL {
        public static final byte DISABLE = 0;
    }

    public static class SOFTWARE_VERSION {
        /**
         * This flag follows the build's Config.DEBUG_OPERATION setting, not any version reading
         * from the device.
         */
        public static final boolean V6_FEATURE_COMPLETE = Config.DEBUG_OPERATION;
        public static final int V6 = 6;
    }


    public static class IDENTIFIER {
        public static final int T1 = 1;
        public static final int T2 = 2;
    }

    /**
     * A raw filter-life number selects its counting type by which numeric range it falls in. The
     * ranges are TIMING 0..1840000, RESURRECT 1870001..1900001 and CCM 2340000..55840321, and the
     * gaps between them are invalid.
     */
    public static class FILTER {
        public static final int TYPE_INVALID = -1;
        public static final int TYPE_TIMING = 1;
        public static final int TYPE_CCM = 2;
        public static final int TYPE_RESURRECT = 3;
        public static final int TIMING_MIN = 0;
        /**
         * TIMING_COUNT equals TIMING_MAX, and TIMING_THRESHOLD is one above it, so the timing
         * range is inclusive at 1840000.
         */
        public static final int TIMING_MAX = 1840000;
        public static final int TIMING_COUNT = 1840000;
        public static final int TIMING_THRESHOLD = 1840001;
        /**
         * 计数器累计滤芯寿命
         */
        public static final int CCM_MIN = 2340000;
        public static final int CCM_MAX = 55840321;
        public static final int CCM_COUNT = 54000000;

        /**
         * 复活方式累计滤芯寿命
         */
        public static final int RESURRECT_MIN = 1870001;
        public static final int RESURRECT_MAX = 1900001;
        /**
         * This is the width of the resurrect range: 1900001 - 1870001 = 30000.
         */
        public static final int RESURRECT_COUNT = 30000;
        public static final int RESURRECT_HOURS = 500;

        /**
         * Both markers have bit 31 set, so they are negative ints and getLifeType returns
         * TYPE_INVALID for them.
         */
        public static final int ILLEGAL = 0xE0000000;
        public static final int NOTING = 0xA0000000;

        /**
         * Tests the ranges in order and returns the first match; the ranges do not overlap, so the
         * order does not change the answer. For example, 1850000 falls in a gap and gives
         * TYPE_INVALID, 1880000 gives TYPE_RESURRECT, 3000000 gives TYPE_CCM, and any negative
         * value gives TYPE_INVALID.
         */
        public static int getLifeType(int filter) {
            if (filter >= TIMING_MIN && filter < TIMING_THRESHOLD) {
                return TYPE_TIMING;
            }
            if (filter >= CCM_MIN && filter <= CCM_MAX) {
                return TYPE_CCM;
            }
            if (filter >= RESURRECT_MIN && filter <= RESURRECT_MAX) {
                return TYPE_RESURRECT;
            }
            return TYPE_INVALID;
        }

        /**
         * Returns the top of the type's range, not its count: TYPE_CCM gives 55840321 rather than
         * 54000000. TYPE_INVALID and any other code give 0, so a ratio against the result needs a
         * zero check.
         */
        public static int getMaxLifeByType(int type) {
            switch (type) {
                case TYPE_TIMING:
                    return TIMING_MAX;
                case TYPE_CCM:
                    return CCM_MAX;
                case TYPE_RESURRECT:
                    return RESURRECT_MAX;
            }
            return 0;
        }

        /**
         * True only when both layers hold a reading other than NOTING; a missing filter on either
         * side makes it false.
         */
        public static boolean isExistFilter(int top, int bottom) {
            return top != NOTING && bottom != NOTING;
        }

        /**
         * Unlike isExistFilter, one side equal to ILLEGAL is enough to return true.
         */
        public static boolean isIllegalFilter(int top, int bottom) {
            return top == ILLEGAL || bottom == ILLEGAL;
        }

        /**
         * TYPE_INVALID and any other unlisted code give "Unknown".
         */
        public static String getDescribeByType(int type) {
            switch (type) {
                case TYPE_TIMING:
                    return "TIMING";
                case TYPE_CCM:
                    return "CCM";
                case TYPE_RESURRECT:
                    return "RESURRECT";
            }
            return "Unknown";
        }
    }

    /**
     * Volume per hour at each gear, rising from 180 at gear 1 to 938 at gear 6.
     */
    public static class GEAR_TO_AIR_VOLUME_PRE_HOUR {
        public static final int GEAR_1 = 180;
        public static final int GEAR_2 = 308;
        public static final int GEAR_3 = 448;
        public static final int GEAR_4 = 650;
        public static final int GEAR_5 = 868;
        public static final int GEAR_6 = 938;
    }

    public static class GEAR_TO_AIR_VOLUME_PRE_SECOND {
        /**
         * The float cast comes before the division; in int arithmetic 180 / 3600 would be 0. With
         * the cast, GEAR_1 = 0.05 and GEAR_6 = 938 / 3600 ≈ 0.2606.
         */
        public static final float GEAR_1 = (float) GEAR_TO_AIR_VOLUME_PRE_HOUR.GEAR_1 / 3600;
        public static final float GEAR_2 = (float) GEAR_TO_AIR_VOLUME_PRE_HOUR.GEAR_2 / 3600;
        public static final float GEAR_3 = (float) GEAR_TO_AIR_VOLUME_PRE_HOUR.GEAR_3 / 3600;
        public static final float GEAR_4 = (float) GEAR_TO_AIR_VOLUME_PRE_HOUR.GEAR_4 / 3600;
        public static final float GEAR_5 = (float) GEAR_TO_AIR_VOLUME_PRE_HOUR.GEAR_5 / 3600;
        public static final float GEAR_6 = (float) GEAR_TO_AIR_VOLUME_PRE_HOUR.GEAR_6 / 3600;
    }

    /**
     * Ids past the table get a placeholder that also reports the table size, so 50 becomes
     * "UnknownIndex:50_48". Only the upper bound is tested, so callers must pass a non-negative
     * id.
     */
    public static String getDPName(int dpId) {
        return dpId >= DP_STRING.length ? String.format("UnknownIndex:%s_%s", dpId, DP_STRING.length)
                : DP_STRING[dpId];
    }

}
