/*
 * Holds the constants for an air purifier's numbered data points, which travel as XLinkDataPoint
 * values, and decodes the device's error-event bit mask into per-event flags or message text. The
 * DP_INDEX_* constants run from 0 to 47 and double as positions in DP_STRING, which getDPName
 * reads. The nested classes hold the codes each data point can carry. DP_ERROR_EVENT ties each
 * event bit to a slot in CONS_ERROR_EVENT_ARRAY by enum ordinal. getErrorEventIntArray and
 * getErrorEventMsg turn a data point's byte[] value into an int with NumUtil and pass it to that
 * enum's decoders.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import com.draberen.smarthome.libcommonutil.utils.NumUtil;

public class AirPurifierConstantV2 {
    /**
     * V4_FEATURE_COMPLETE is a compile-time constant boolean, so any check on it in other classes
     * is resolved when those classes are compiled, not at run time.
     */
    public static class SOFTWARE_VERSION {
        public static final int V4 = 4;
        public static final boolean V4_FEATURE_COMPLETE = false;

    }

    public static class IDENTIFIER {
        public static final int T1 = 1;
        public static final int T2 = 2;
    }

    /**
     * 手机APP对应的DP点列表(xlink)
     */

    public static final int DP_INDEX_TILT_SENSOR = 0;//是否倾斜
    /**
     * These indexes are contiguous from 0 to 47 with no gaps, and each must equal the position of
     * its name in DP_STRING. Adding a data point means appending a name at the same position there
     * and moving MAX_DP_INDEX along with it.
     */
    public static final int DP_INDEX_REAR_COVER_OPENS_SENSOR = 1;//后盖状态
    public static final int DP_INDEX_ACTUAL_SPEED = 2;//风力档位
    public static final int DP_INDEX_FILTERED_PM25 = 3;//PM2.5数值
    public static final int DP_INDEX_LIGHT_SENSOR_REAL_TIME_VALUE = 4;//光线传感器
    public static final int DP_INDEX_ERROR_CODE = 5;//通讯故障
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_DATA_4_7 = 6;//TVOC值
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_8_11 = 7;// 甲醛值
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_12_15 = 8;//甲醛原始值
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_16_19 = 9;//温度原始值
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_22_23 = 10;//湿度原始值
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_24_27 = 11;//TVOC原始值
    public static final int DP_INDEX_AIR_QUALITY_SENSOR_RAW_28_29 = 12;//PM2.5原始值
    public static final int DP_INDEX_TEMPERATURE = 13;//温度
    public static final int DP_INDEX_HUMIDITY = 14;// 湿度
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_1 = 15;// 电机档位1累计工作时长
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_2 = 16;// 电机档位2的累计工作时长
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_3 = 17;//电机档位3的累计工作时长
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_4 = 18;//电机档位4的累计工作时长
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_5 = 19;//电机档位5的累计工作时长
    public static final int DP_INDEX_PWRON_MOTOR_RUNNING_TIME_6 = 20;//电机档位6的累计工作时长
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_1 = 21;//累计按下KEY1的次数
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_2 = 22;//累计按下KEY2的次数
    public static final int DP_INDEX_PRESSED_CNT_OF_KEY_3 = 23;//累计按下KEY3的次数
    public static final int DP_INDEX_RFID_TOP = 24;//上层滤芯信息
    public static final int DP_INDEX_RFID_BOTTOM = 25;//底层滤芯信息
    public static final int DP_INDEX_TOP_FILTER_MAXIMUM_LIFE = 26;//上层滤芯最大寿命
    public static final int DP_INDEX_BOTTOM_FILTER_MAXIMUM_LIFE = 27;//底层滤芯最大寿命
    public static final int DP_INDEX_IDENTIFIER = 28;//设备标识
    public static final int DP_INDEX_SOFTWARE_VERSION_NUMBER = 29;//软件版本号
    public static final int DP_INDEX_HARDWARE_VERSION_NUMBER = 30;//硬件版本号
    public static final int DP_INDEX_EQUIPMENT_CONTROL = 31;//机器的开启，关闭，或者默认状态
    public static final int DP_INDEX_EQUIPMENT_MODE = 32;//机器的工作模式，自动，手动或者睡眠
    public static final int DP_INDEX_CHILD_LOCK = 33;//儿童锁，开启或者关闭
    public static final int DP_INDEX_START_OTA_REFRESH_DATA = 34;//开始OTA，并且刷新数据
    public static final int DP_INDEX_DISPLAY_BRIGHTNESS = 35;//显示屏的亮度
    public static final int DP_INDEX_BUZZER_SWITCH = 36;//按键音，开启，静音或者猫叫声
    public static final int DP_INDEX_MANUAL_MODE_GEAR_CONTROL = 37;// 手动档下风档控制
    public static final int DP_INDEX_FILTER_REMAINING_LIFE_TOP = 38;//上层滤芯剩余寿命
    public static final int DP_INDEX_FILTER_REMAINING_LIFE_BOTTOM = 39;//底层滤芯剩余寿命
    public static final int DP_INDEX_PARAMETER_FILTER_UP_1 = 40;//上层全风力第一档滤芯寿命参数
    public static final int DP_INDEX_PARAMETER_FILTER_UP_2 = 41;//上层全风力第二档滤芯寿命参数
    public static final int DP_INDEX_PARAMETER_FILTER_UP_3 = 42;//上层全风力第三档滤芯寿命参数
    public static final int DP_INDEX_PARAMETER_FILTER_UP_4 = 43;//上层全风力第四档滤芯寿命参数
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_1 = 44;//下层全风力第一档滤芯寿命参数
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_2 = 45;//下层全风力第二档滤芯寿命参数
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_3 = 46;//下层全风力第三档滤芯寿命参数
    public static final int DP_INDEX_PARAMETER_FILTER_DOWN_4 = 47;//下层全风力第四档滤芯寿命参数


    /**
     * The highest valid index is 47, not a count. A loop over every data point must run up to and
     * including it, which covers 48 points.
     */
    public static final int MAX_DP_INDEX = DP_INDEX_PARAMETER_FILTER_DOWN_4;
    /**
     * Entries are matched by position only, and the 48 names line up one for one with indexes 0 to
     * 47. Some names differ from their constants: index 24, DP_INDEX_RFID_TOP, is listed here as
     * "RFID_UPPER". A lookup by constant therefore returns these strings, not the constant's own
     * suffix.
     */
    public static final String[] DP_STRING = {"TILT_SENSOR", "REAR_COVER_OPENS_SENSOR", "ACTUAL_SPEED",
            "FILTERED_PM25",
            "LIGHT_SENSOR_REAL_TIME_VALUE", "ERROR_CODE", "AIR_QUALITY_SENSOR_RAW_DATA_4_7",
            "AIR_QUALITY_SENSOR_RAW_8_11", "AIR_QUALITY_SENSOR_RAW_12_15",
            "AIR_QUALITY_SENSOR_RAW_16_19",
            "AIR_QUALITY_SENSOR_RAW_22_23", "AIR_QUALITY_SENSOR_RAW_24_27",
            "AIR_QUALITY_SENSOR_RAW_28_29",
            "TEMPERATURE", "HUMIDITY", "PWRON_MOTOR_RUNNING_TIME_1",
            "PWRON_MOTOR_RUNNING_TIME_2",
            "PWRON_MOTOR_RUNNING_TIME_3", "PWRON_MOTOR_RUNNING_TIME_4",
            "PWRON_MOTOR_RUNNING_TIME_5",
            "PWRON_MOTOR_RUNNING_TIME_6", "PRESSED_CNT_OF_KEY_1",
            "PRESSED_CNT_OF_KEY_2", "PRESSED_CNT_OF_KEY_3",
            "RFID_UPPER", "RFID_LOWER", "FILTER_MAXIMUM_LIFE_UPPER",
            "FILTER_MAXIMUM_LIFE_LOWER", "IDENTIFIER", "SOFTWARE_VERSION_NUMBER",
            "HARDWARE_VERSION_NUMBER", "EQUIPMENT_CONTROL","EQUIPMENT_MODE",
            "CHILD_LOCK",
            "START_OTA_REFRESH_DATA", "DISPLAY_BRIGHTNESS",
            "BUZZER_SWITCH", "MANUAL_MODE_GEAR_CONTROL",
            "FILTER_REMAINING_LIFE_UPPER", "FILTER_REMAINING_LIFE_LOWER",
            "PARAMETER_FILTER_UP_1", "PARAMETER_FILTER_UP_2",
            "PARAMETER_FILTER_UP_3", "PARAMETER_FILTER_UP_4", "PARAMETER_FILTER_DOWN_1",
            "PARAMETER_FILTER_DOWN_2", "PARAMETER_FILTER_DOWN_3",
            "PARAMETER_FILTER_DOWN_4"};


    //传感器错误码
    public static class BASE_SENSOR {
        /**
         * Java accepts these hex literals above Integer.MAX_VALUE as raw 32-bit patterns. FAULT is
         * the sign bit alone and equals Integer.MIN_VALUE. NOT_READY is bit 30. FAULT_2 is both
         * bits, FAULT | NOT_READY = 0xC0000000, which as an int is -1073741824; hence the note
         * that it is negative. Any comparison with these codes has to treat the value as a signed
         * int.
         */
        public static final int FAULT = 0x80000000;
        public static final int NOT_READY = 0x40000000;
        public static final int FAULT_2 = 0xC0000000;//负数
        public static final int HUMIDITY_NOT_WORK = 0x6D92;//湿度内部异常
        public static final int TEMPERATURE_NOT_WORK = 0xD845;//温度内部异常

    }

    /**
     * Static fields are inherited, so TILT_SENSOR.FAULT and the like resolve to the BASE_SENSOR
     * codes. Here only the 0 and 1 states are added on top of them.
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
     * The empty subclasses add nothing of their own; their members are just the inherited
     * BASE_SENSOR codes, reachable under each data point's name.
     */
    public static class ACTUAL_SPEED extends BASE_SENSOR {
    }

    public static class FILTERED_PM25 extends BASE_SENSOR {
    }

    public static class LIGHT_SENSOR_REAL_TIME_VALUE extends BASE_SENSOR {
    }

    /**
     * Unlike the other per-point classes, this one does not extend BASE_SENSOR, so it exposes no
     * sensor codes at all.
     */
    public static class ERROR_CODE {
    }

    public static class TEMPERATURE extends BASE_SENSOR {
    }

    public static class HUMIDITY extends BASE_SENSOR {
    }

    public static class FILTER {
        /**
         * Both codes have the sign bit set, so they are negative ints: 0xA0000000 is -1610612736
         * (bits 31 and 29) and 0xE0000000 is -536870912 (bits 31, 30 and 29).
         */
        public static final int NOTING = 0xA0000000;
        public static final int ILLIGAL = 0xE0000000;

        public static final int CCM_CONSTANT = 1840001;
        public static final int MAX_CCM = 54000000;

    }

    /**
     * There are six values, for gears 1 to 6, rising with the gear. The per-second class below
     * repeats the same six numbers as literals, so a change here must be made there too.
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

        private static final int NORMAL_CCM_CONSTANT = 3600;

        /**
         * The float cast is needed because int division would give 0 for every gear (180 / 3600 ==
         * 0). With it, gear 1 is 180 / 3600 = 0.05 and gear 6 is 938 / 3600 ≈ 0.2606.
         */
        public static final float GEAR_1 = 180 /(float) NORMAL_CCM_CONSTANT;
        public static final float GEAR_2 = 308 /(float) NORMAL_CCM_CONSTANT;
        public static final float GEAR_3 = 448 /(float) NORMAL_CCM_CONSTANT;
        public static final float GEAR_4 = 650 /(float) NORMAL_CCM_CONSTANT;
        public static final float GEAR_5 = 868 /(float) NORMAL_CCM_CONSTANT;
        public static final float GEAR_6 = 938 /(float) NORMAL_CCM_CONSTANT;
    }

    /**
     * POWER_ON uses bit 0 and OPEN_SENSOR_MODE uses bit 1, so OR-ing them gives 0x03. SHUTDOWN and
     * Default are the same zero value, and the value alone cannot tell them apart.
     */
    public static class EQUIPMENT_CONTROL {
        //机器开启bit
        public static final int POWER_ON = 0x01;
        //机器关闭bit
        public static final int SHUTDOWN = 0x00;
        //机器默认状态bit
        public static final int Default = 0x00;
        //机器开盖控制bit
        public static final int OPEN_SENSOR_MODE = 0x02;
    }

    /**
     * These are plain values 0 to 3, not bit flags. DEFAULT equals AUTO, so a default mode reads
     * back as automatic.
     */
    public static class EQUIPMENT_MODE {
        //自动模式
        public static final int AUTO =  0x00;
        //手动模式
        public static final int MANUAL =  0x01;
        //超净模式
        public static final int FASTEST =  0x02;
        //睡眠
        public static final int SLEEP =  0x03;
        //机器默认模式
        public static final int DEFAULT = 0x00;

    }
    public static class CHILD_LOCK {
        //儿童锁关闭
        public static final int DISABLE = 0;
        //儿童锁开启
        public static final int ENABLE = 1;
    }

    /**
     * The first four codes are small values from 0 to 3. SLOW_UP_RATE is the sign bit plus 1,
     * which as an int is -2147483647, so it sits far outside that range.
     */
    public static class OTA_DATA {
        //默认
        public static final int DEFAULT = 0x00;
        //开始更新
        public static final int START_UPDATE = 0x01;
        //刷新数据
        public static final int GET_ALL_DATA_POINT = 0x02;
        //快速上报
        public static final int FAST_UP_RATE = 3;
        //慢速上报
        public static final int SLOW_UP_RATE = 0x80000001;
    }

    /**
     * AUTO is 0 and the manual levels are 1 to 8. CLOSE is 0xF9 (249), well outside that range, so
     * a range check of 1 to 8 will not catch it.
     */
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
        public static final int CLOSE = 0xF9;


    }

    /**
     * The values overlap: TYPE_BUZZER, BUZZER_DISABLE and SMALL_CAT_ENABLE are all 0, and
     * TYPE_SMALL_CAT and BUZZER_ENABLE are both 1. A raw value read back cannot be mapped to one
     * constant unless the caller already knows which group applies.
     */
    public static class BUZZER_SWITCH {
        public static final int TYPE_BUZZER = 0;//蜂鸣声
        public static final int TYPE_SMALL_CAT = 1;//小猫叫
        public static final int BUZZER_DISABLE = 0;//关闭
        public static final int BUZZER_ENABLE = 1;//开启
        public static final int SMALL_CAT_DISABLE = 2;
        public static final int SMALL_CAT_ENABLE = 0;

    }

    public static class MANUAL_MODE_GEAR_CONTROL {
        /**
         * Unlike the other codes this is typed byte, so comparing it with an int widens it. Its
         * value 0 is the same either way.
         */
        public static final byte DISABLE = 0x00;
    }

    //阈值
    public static final float CONS_FILTER_LIFE_REMAIN_THRESHOLD = 0.05F;//剩余寿命threshold为5%
    /**
     * Holds 16 messages, and each position must equal the ordinal of the DP_ERROR_EVENT it belongs
     * to. The array length also sets the length of the array convertToArray returns, so
     * reordering, adding or removing an entry without changing the enum shifts every mapping.
     */
    public static final String[] CONS_ERROR_EVENT_ARRAY = {"下层滤芯已用尽，请及时更换或购买新滤芯"                           //0
            , "上层滤芯已用尽，请及时更换或购买新滤芯"                                                                           //1
            , "检测到机身倾斜，请将机身扶正后使用"                                                                               //2
            , "后盖已打开，请检查并盖紧后盖后使用"                                                                               //3
            , "未检测到下层滤芯，请重新放置并确保滤芯推至最深处"                                                                //4
            , "键板通信故障"                                                                                              //5
            , "电机控制板通信故障"                                                                                            //6
            , "PM2.5 传感器异常，请检查并及时更换"                                                                                //7
            , "RFID控制板通信故障上"                                                                                         //8
            , "RFID控制板通信故障下"                                                                                         //9
            , "WIFI模块通信警告"                                                                                              //10
            , "温湿度传感器故障，请检查并及时更换"                                                                                        //11
            , "G-Sensor 通信故障警告"                                                                                        //12
            , "光线传感器故障，请检查并及时更换"                                                                                       //13
            , "下滤芯寿命即将到期"                                                                                             //14
            , "上滤芯寿命即将到期"};                                                                                           //15

    /**
     * Each constant's mask is 1 shifted left by its ordinal, from 0x01 at ordinal 0 to 0x8000 at
     * ordinal 15. The event id is therefore a 16-bit field, and bit n selects message n.
     */
    public enum DP_ERROR_EVENT {
        FILTER_BOTTOM_EXHAUSTED(0, 0x01),//下层滤芯已用尽
        FILTER_TOP_EXHAUSTED(1, 0x02),//上层滤芯已用尽（中层滤芯已用尽）
        DEVICE_DUMP(2, 0x04),//机身倾斜
        DEVICE_OPEN_COVER(3, 0x08),//后盖打开
        NOT_READ_RFID_BOTTOM(4, 0x10),//未识别到下层滤芯
        FAULT_KEY_BROAD(5, 0x20),//键板故障
        FAULT_MOTOR(6, 0x40),//电机通信故障
        FAULT_SENSOR_PM25(7, 0x80),//PM2.5传感器异常
        FAULT_RFID_TOP(8, 0x100),//RFID控制板（上）通信故障
        FAULT_RFID_BOTTOM(9, 0x200),//RFID控制板（下）通信故障
        WARNING_WIFI(10, 0x400),//WIFI模块通信警告
        FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY(11, 0x800),//温湿度传感器故障
        FAULT_G_SENSOR(12, 0x1000),//G-sensor故障
        FAULT_SENSOR_BRIGHTNESS(13, 0x2000),//光线传感器故障
        FILTER_BOTTOM_SOON_DUE(14, 0x4000),//下滤芯寿命即将到期
        FILTER_TOP_SOON_DUE(15, 0x8000); //上滤芯寿命即将到期
        /**
         * This mask is ANDed with the event id; a non-zero result means the event is active.
         */
        public int value;

        DP_ERROR_EVENT(int index, int value) {
            this.value = value;
        }

        /**
         * Returns a fresh array of 16 ints holding 1 where the matching bit is set and 0
         * elsewhere. Bits above 15 are ignored, and an event id of 0 yields all zeros. Each bit is
         * tested on its own, so any number of flags can be set. For example, 0x0A has bits 1 and 3
         * set, which marks positions 1 (FILTER_TOP_EXHAUSTED) and 3 (DEVICE_OPEN_COVER).
         */
        public static int[] convertToArray(int event_id) {
            int[] deviceErrArray = new int[CONS_ERROR_EVENT_ARRAY.length];
            if ((FILTER_BOTTOM_EXHAUSTED.value & event_id) != 0) {//下层滤芯已用尽
                deviceErrArray[FILTER_BOTTOM_EXHAUSTED.ordinal()] = 1;
            }
            if ((FILTER_TOP_EXHAUSTED.value & event_id) != 0) {//中层滤芯已用尽
                deviceErrArray[FILTER_TOP_EXHAUSTED.ordinal()] = 1;
            }
            if ((DEVICE_DUMP.value & event_id) != 0) {//机身倾斜
                deviceErrArray[DEVICE_DUMP.ordinal()] = 1;
            }
            if ((DEVICE_OPEN_COVER.value & event_id) != 0) {//后盖打开
                deviceErrArray[DEVICE_OPEN_COVER.ordinal()] = 1;
            }
            if ((NOT_READ_RFID_BOTTOM.value & event_id) != 0) {//未识别到下层滤芯
                deviceErrArray[NOT_READ_RFID_BOTTOM.ordinal()] = 1;
            }
            if ((FAULT_KEY_BROAD.value & event_id) != 0) {//键板故障
                deviceErrArray[FAULT_KEY_BROAD.ordinal()] = 1;
            }
            if ((FAULT_MOTOR.value & event_id) != 0) {//电机故障
                deviceErrArray[FAULT_MOTOR.ordinal()] = 1;
            }
            if ((FAULT_SENSOR_PM25.value & event_id) != 0) {//PM2.5传感器异常
                deviceErrArray[FAULT_SENSOR_PM25.ordinal()] = 1;
            }
            if ((FAULT_RFID_TOP.value & event_id) != 0) {//RFID控制板（上）通信故障
                deviceErrArray[FAULT_RFID_TOP.ordinal()] = 1;
            }
            if ((FAULT_RFID_BOTTOM.value & event_id) != 0) {//RFID控制板（下）通信故障
                deviceErrArray[FAULT_RFID_BOTTOM.ordinal()] = 1;
            }
            if ((WARNING_WIFI.value & event_id) != 0) {//WIFI通信警告
                deviceErrArray[WARNING_WIFI.ordinal()] = 1;
            }
            if ((FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.value & event_id) != 0) {//温湿度传感器故障
                deviceErrArray[FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.ordinal()] = 1;
            }
            if ((FAULT_G_SENSOR.value & event_id) != 0) {
                deviceErrArray[FAULT_G_SENSOR.ordinal()] = 1;
            }
            if ((FAULT_SENSOR_BRIGHTNESS.value & event_id) != 0) {
                deviceErrArray[FAULT_SENSOR_BRIGHTNESS.ordinal()] = 1;
            }

            if ((FILTER_BOTTOM_SOON_DUE.value & event_id) != 0) {
                deviceErrArray[FILTER_BOTTOM_SOON_DUE.ordinal()] = 1;
            }
            if ((FILTER_TOP_SOON_DUE.value & event_id) != 0) {
                deviceErrArray[FILTER_TOP_SOON_DUE.ordinal()] = 1;
            }

            return deviceErrArray;
        }

        /**
         * Appends the message of every set bit in ordinal order, with no separator between
         * messages. For example, 0x0A yields message 1 immediately followed by message 3. An event
         * id of 0, or one with only bits above 15 set, yields an empty string.
         */
        public static String convertToString(int event_id) {
            StringBuilder sb = new StringBuilder();
            if ((FILTER_BOTTOM_EXHAUSTED.value & event_id) != 0) {//下层滤芯已用尽
                sb.append(CONS_ERROR_EVENT_ARRAY[FILTER_BOTTOM_EXHAUSTED.ordinal()]);
            }
            if ((FILTER_TOP_EXHAUSTED.value & event_id) != 0) {//中层滤芯已用尽
                sb.append(CONS_ERROR_EVENT_ARRAY[FILTER_TOP_EXHAUSTED.ordinal()]);
            }
            if ((DEVICE_DUMP.value & event_id) != 0) {//机身倾斜
                sb.append(CONS_ERROR_EVENT_ARRAY[DEVICE_DUMP.ordinal()]);
            }
            if ((DEVICE_OPEN_COVER.value & event_id) != 0) {//后盖打开
                sb.append(CONS_ERROR_EVENT_ARRAY[DEVICE_OPEN_COVER.ordinal()]);
            }
            if ((NOT_READ_RFID_BOTTOM.value & event_id) != 0) {//未识别到下层滤芯
                sb.append(CONS_ERROR_EVENT_ARRAY[NOT_READ_RFID_BOTTOM.ordinal()]);
            }
            if ((FAULT_KEY_BROAD.value & event_id) != 0) {//键板故障
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_KEY_BROAD.ordinal()]);
            }
            if ((FAULT_MOTOR.value & event_id) != 0) {//电机故障
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_MOTOR.ordinal()]);
            }
            if ((FAULT_SENSOR_PM25.value & event_id) != 0) {//PM2.5传感器异常
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_SENSOR_PM25.ordinal()]);
            }
            if ((FAULT_RFID_TOP.value & event_id) != 0) {//RFID控制板（上）通信故障
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_RFID_TOP.ordinal()]);
            }
            if ((FAULT_RFID_BOTTOM.value & event_id) != 0) {//RFID控制板（下）通信故障
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_RFID_BOTTOM.ordinal()]);
            }
            if ((WARNING_WIFI.value & event_id) != 0) {//WIFI通信警告
                sb.append(CONS_ERROR_EVENT_ARRAY[WARNING_WIFI.ordinal()]);
            }
            if ((FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.value & event_id) != 0) {//温湿度传感器故障
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_SENSOR_TEMPERATURE_AND_HUMIDITY.ordinal()]);
            }
            if ((FAULT_G_SENSOR.value & event_id) != 0) {
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_G_SENSOR.ordinal()]);
            }
            if ((FAULT_SENSOR_BRIGHTNESS.value & event_id) != 0) {
                sb.append(CONS_ERROR_EVENT_ARRAY[FAULT_SENSOR_BRIGHTNESS.ordinal()]);
            }

            if ((FILTER_BOTTOM_SOON_DUE.value & event_id) != 0) {
                sb.append(CONS_ERROR_EVENT_ARRAY[FILTER_BOTTOM_SOON_DUE.ordinal()]);
            }
            if ((FILTER_TOP_SOON_DUE.value & event_id) != 0) {
                sb.append(CONS_ERROR_EVENT_ARRAY[FILTER_TOP_SOON_DUE.ordinal()]);
            }

            return sb.toString();
        }
    }

    /**
     * This is a direct array read, so any index outside 0 to MAX_DP_INDEX throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDPName(int i) {
        return DP_STRING[i];
    }

    /**
     * The data point's value must be a byte[], or the cast throws ClassCastException. How the
     * bytes become an int is left to NumUtil.byteArrayToInt, and that int is decoded by
     * convertToArray.
     */
    public static int[] getErrorEventIntArray(XLinkDataPoint xLinkDataPoint) {
        int event_id = NumUtil.byteArrayToInt((byte[]) xLinkDataPoint.getValue());
        return DP_ERROR_EVENT.convertToArray(event_id);
    }


    /**
     * Reads the value the same way as getErrorEventIntArray and returns the joined messages from
     * convertToString, which is an empty string when no event bit in the low 16 is set.
     */
    public static String getErrorEventMsg(XLinkDataPoint xLinkDataPoint) {
        int event_id = NumUtil.byteArrayToInt((byte[]) xLinkDataPoint.getValue());
        return DP_ERROR_EVENT.convertToString(event_id);
    }
}
