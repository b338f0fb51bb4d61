/*
 * Builds and labels byte commands for a humidifier's BLE link. Most fixed arrays start with a type
 * byte, then a length byte counting the bytes after it, then those bytes, and buildTLVCommand
 * wraps any value in the same header. buildTLVSsid and buildBSSID turn network strings into raw
 * value bytes, and buildUpgradeCommand appends one byte to the upgrade prefix. getCommandDescribe
 * maps a command back to a Chinese log label, by its first byte and, where several commands share
 * that byte, by comparing the whole array. The class holds no state and all members are static.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble;

import com.draberen.smarthome.libcommonutil.utils.NumUtil;
import com.draberen.smarthome.libcommonutil.utils.StringUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class H3xxBLEATCommand {

    public static final byte SOCKET_FAILED = -1;
    public static final long WAIT_TIMEOUT = 5000L;
    public static final int WAIT_TO_SEND_NEXT = 1000;
    public static final int MAX_TRY_COUNT = 5;

    public static final byte AT1 = 0x01;
    public static final byte AT2 = 0x02;
    public static final byte AT3 = 0x03;
    public static final byte AT4 = 0x04;
    public static final byte AT5 = 0x05;
    public static final byte AT6 = 0x06;
    public static final byte AT7 = 0x07;
    public static final byte AT8 = 0x08;


    public static final byte INDEX_GET_MAC = 0x40;

    public static final byte MAX_V_LENGTH = 18;
    /**
     * The AT type bytes in a fixed order; LinkModuleWifiAT is the same sequence without AT6 and
     * AT7, which getCommandDescribe labels as the second SSID and the second password.
     */
    public static final List<Byte> LinkModuleAT = Arrays.asList(AT1, AT6, AT2, AT7, AT3, AT4, AT8);
    public static final List<Byte> LinkModuleWifiAT = Arrays.asList(AT1, AT2, AT3, AT4, AT8);

    public static final byte[] AT_GET_MAC = {(byte) 0x40, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_GET_MODE = {(byte) 0x0F, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_ENTER_TEST_MODE = {(byte) 0x10,
            (byte) 0x04,
            (byte) 0xA5,
            (byte) 0xA4,
            (byte) 0xA3,
            (byte) 0xA2,};
    public static final byte[] AT_EXIT_TEST_MODE = {(byte) 0x10, (byte) 0x04,
            (byte) 0xFA,
            (byte) 0xFB,
            (byte) 0xFC,
            (byte) 0xFD,};
    public static final byte[] AT_RESET_DEVICE = {(byte) 0x10, (byte) 0x04,
            (byte) 0xEE,
            (byte) 0xEE,
            (byte) 0xEE,
            (byte) 0xEE,};
    public static final byte[] AT_GET_SENSOR_WATER_PRESSURE = {(byte) 0x11,
            (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_GET_SENSOR = {(byte) 0x12, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_GET_STATE_DOOR = {(byte) 0x15, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_GET_STATE_BOTTOM_WATER_LEVEL = {(byte) 0x43,
            (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_GET_STATE_TOP_WATER_LEVEL = {(byte) 0x42,
            (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_OPEN_WATER_PUMP = {(byte) 0x13, (byte) 0x01,
            (byte) 0x00,};
    public static final byte[] AT_CLOSE_WATER_PUMP = {(byte) 0x13,
            (byte) 0x01,
            (byte) 0xFF,};
    public static final byte[] AT_OPEN_SOLENOID_VALVE = {(byte) 0x14,
            (byte) 0x01,
            (byte) 0x00,};
    public static final byte[] AT_CLOSE_SOLENOID_VALVE = {(byte) 0x14,
            (byte) 0x01,
            (byte) 0xFF,};
    public static final byte[] AT_GET_KEY_VALUE = {(byte) 0x20, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_OPEN_LED = {(byte) 0x21, (byte) 0x02,
            (byte) 0x1F,
            (byte) 0x7F,};
    public static final byte[] AT_TEST_MOTOR = {(byte) 0x30, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_TEST_BUZZER = {(byte) 0x31, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_GET_WIFI_STATE = {(byte) 0x41, (byte) 0x01,
            (byte) 0x01,};
    /**
     * Bare one-byte headers with no length or value; getCommandDescribe labels any command whose
     * first byte matches either of them.
     */
    public static final byte[] AT_WIFI_TEST_SEND_IP_HEADER = {(byte) 0x44};
    public static final byte[] AT_WIFI_TEST_SEND_CONTENT_HEADER = {(byte) 0x45};
    public static final byte[] AT_OPERATION_PUMP = {(byte) 0x46, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_GET_TEMP_HUMIDIFY = {(byte) 0x47,
            (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_TEST_Add_WATER = {(byte) 0x48, (byte) 0x01,
            (byte) 0x01,};
    public static final byte[] AT_TEST_Add_WATER_FULL = {(byte) 0x49,
            (byte) 0x01,
            (byte) 0x01,};
    /**
     * Carries a length byte of 4 but only three value bytes; buildUpgradeCommand appends the
     * fourth, so the sent command is 0x10, 0x04 and four value bytes.
     */
    public static final byte[] AT_UPGRADE_DEVICE = {(byte) 0x10,
            (byte) 0x04,
            (byte) 0xDD,
            (byte) 0xDD,
            (byte) 0xDD,};
    public static final byte[] AT_GET_VERSION = {(byte) 0x10, (byte) 0x04,
            (byte) 0xBB,
            (byte) 0xBB,
            (byte) 0xBB,
            (byte) 0xBB,};
    public static final byte[] AT_DEBUG_STATE = {(byte) 0x10,
            (byte) 0x04,
            (byte) 0xAA,
            (byte) 0xAA,
            (byte) 0xAA,
            (byte) 0xAA,};
    /**
     * Type AT3 with two value bytes; getCommandDescribe labels this array as password and the next
     * one as no password.
     */
    public static final byte[] AT3_PWD_BYTES = {(byte) 0x03, (byte) 0x02,
            (byte) 0x09,
            (byte) 0x08,};
    public static final byte[] AT3_NO_PWD_BYTES = {(byte) 0x03, (byte) 0x02,
            (byte) 0x00,
            (byte) 0x01,};
    /**
     * Type AT4 with one value byte; getCommandDescribe labels these two arrays 2.4G and 5G.
     */
    public static final byte[] AT4_BYTES_24G = {(byte) 0x04, (byte) 0x01,
            (byte) 0x30,};
    public static final byte[] AT4_BYTES_5G = {(byte) 0x04, (byte) 0x01,
            (byte) 0x31,};

    /**
     * Copies the five-byte prefix and puts type in a sixth byte, so buildUpgradeCommand(x) gives
     * 0x10, 0x04, 0xDD, 0xDD, 0xDD, x. The shared constant is only read, never written.
     */
    public static byte[] buildUpgradeCommand(byte type) {
        byte[] bytes = new byte[AT_UPGRADE_DEVICE.length + 1];
        System.arraycopy(AT_UPGRADE_DEVICE, 0, bytes, 0, AT_UPGRADE_DEVICE.length);
        bytes[bytes.length - 1] = type;
        return bytes;
    }

    /**
     * Encodes value through StringUtils.getAsciiIndexs and prefixes the byte count, so a value
     * yielding n bytes gives n + 2 bytes: type, n, then the bytes.
     */
    public static byte[] buildTLVCommand(byte type, String value) {
        byte[] ascIIIndexs = StringUtils.getAsciiIndexs(value);
        byte length = (byte) ascIIIndexs.length;
        byte[] result = new byte[length + 2];
        result[0] = type;
        result[1] = length;
        System.arraycopy(ascIIIndexs, 0, result, 2, ascIIIndexs.length);
        return result;
    }

    /**
     * Splits the string into two-character pieces and keeps the first parsed byte of each.
     * "A1B2C3D4E5F6" gives 6 bytes, 0xA1 through 0xF6; colons are dropped first, so
     * "A1:B2:C3:D4:E5:F6", as the phone reports a BSSID, gives the same.
     */
    public static byte[] buildBSSID(String bssid) {
        String[] bssidArray = StringUtils.splitByLength(bssid.replace(":", ""), 2);
        byte[] bytes = new byte[bssidArray.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = NumUtil.hexStringToBytes(bssidArray[i])[0];
        }
        return bytes;
    }

    /**
     * Returns only value bytes, with no type or length header. A character up to 0x7F becomes one
     * byte. Any other character, or one StringUtils.isChineseChar accepts, is taken as a whole
     * code point and encoded by String.getBytes in the platform default charset, which is UTF-8 on
     * Android. For "a中" that gives 0x61, then the three UTF-8 bytes of 中.
     */
    public static byte[] buildTLVSsid(String ssid) {
        List<Byte> bytes = new LinkedList<>();
        for (int i = 0; i < ssid.length(); i++) {
            char c = ssid.charAt(i);
            if (StringUtils.isChineseChar(c) || c > 0x7F) {
                int codePoint = ssid.codePointAt(i);
                // A character outside the BMP is a surrogate pair of two chars; skipping charCount
                // - 1 extra positions keeps the low surrogate from being encoded again on its own.
                i += Character.charCount(codePoint) - 1;
                byte[] arrays = new String(Character.toChars(codePoint)).getBytes();
                for (byte array : arrays) {
                    bytes.add(array);
                }
            } else {
                // The narrowing cast loses nothing here because this branch only sees chars at or
                // below 0x7F.
                bytes.add((byte) c);
            }
        }

        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }

    /**
     * Same layout as the String overload, but value is copied as given. buildTLVCommand(AT3,
     * {0x09, 0x08}) gives {0x03, 0x02, 0x09, 0x08}, equal to AT3_PWD_BYTES.
     */
    public static byte[] buildTLVCommand(byte type, byte[] value) {

        byte length = (byte) value.length;
        byte[] result = new byte[length + 2];
        result[0] = type;
        result[1] = length;
        System.arraycopy(value, 0, result, 2, value.length);
        return result;
    }

    /**
     * Reads command[0], so an empty array throws ArrayIndexOutOfBoundsException. A type no branch
     * matches returns the default 空. So do 0x10 commands other than the three compared below, such
     * as AT_GET_VERSION.
     */
    public static String getCommandDescribe(byte[] command) {
        String result = "空";
        byte type = command[0];
        if (type == AT_GET_MAC[0]) {
            result = "获取mac地址";
        } else if (type == AT_GET_MODE[0]) {
            result = "查询系统模式";
        } else if (type == AT_ENTER_TEST_MODE[0]) {
            if (Arrays.equals(command, AT_ENTER_TEST_MODE)) {
                result = "进入测试模式";
            } else if (Arrays.equals(command, AT_EXIT_TEST_MODE)) {
                result = "退出测试模式";
            } else if (Arrays.equals(command, AT_RESET_DEVICE)) {
                result = "重置";
            }
        } else if (type == AT_GET_SENSOR_WATER_PRESSURE[0]) {
            result = "读取水压传感器";
        } else if (type == AT_GET_SENSOR[0]) {
            result = "读取gsensor";
        } else if (type == AT_GET_STATE_DOOR[0]) {
            result = "门磁状态读取";
        } else if (type == AT_GET_STATE_BOTTOM_WATER_LEVEL[0]) {
            result = "下水位状态读取";
        } else if (type == AT_GET_STATE_TOP_WATER_LEVEL[0]) {
            result = "上水位状态读取";
        } else if (type == AT_OPEN_WATER_PUMP[0]) {
            // Only an exact match with AT_OPEN_WATER_PUMP reads as open, so any other 0x13
            // command, not just AT_CLOSE_WATER_PUMP, is labelled as closing the pump; the valve
            // branch below works the same way.
            result = Arrays.equals(command, AT_OPEN_WATER_PUMP) ? "打开水泵" : "关闭水泵";
        } else if (type == AT_OPEN_SOLENOID_VALVE[0]) {
            result = Arrays.equals(command, AT_OPEN_SOLENOID_VALVE)
                    ? "打开电磁阀" : "关闭电磁阀";
        } else if (type == AT_GET_KEY_VALUE[0]) {
            result = "读取键盘值";
        } else if (type == AT_OPEN_LED[0]) {
            result = "点亮所有灯";
        } else if (type == AT_TEST_MOTOR[0]) {
            result = "马达测试";
        } else if (type == AT_TEST_BUZZER[0]) {
            result = "蜂鸣器测试";
        } else if (type == AT_GET_WIFI_STATE[0]) {
            result = "WIFI板门磁状态";
        } else if (type == AT_WIFI_TEST_SEND_IP_HEADER[0]) {
            result = "wifi连通测试";
        } else if (type == AT_WIFI_TEST_SEND_CONTENT_HEADER[0]) {
            result = "wifi连通测试2";
        } else if (type == AT_OPERATION_PUMP[0]) {
            result = "抽空操作";
        } else if (type == AT_GET_TEMP_HUMIDIFY[0]) {
            result = "温湿度数据读取";
        } else if (type == AT_TEST_Add_WATER[0]) {
            result = "加水检测";
        } else if (type == AT_TEST_Add_WATER_FULL[0]) {
            result = "加水加满检测";
        } else if (type == AT1) {
            // The SSID and password branches pass the whole command array, type and length bytes
            // included, to NumUtil.assicBytesToString.
            result = "SSID " + NumUtil.assicBytesToString(command);
        } else if (type == AT6) {
            result = "SSID_2 " + NumUtil.assicBytesToString(command);
        } else if (type == AT2) {
            result = "PWD " + NumUtil.assicBytesToString(command);
        } else if (type == AT7) {
            result = "PWD_2 " + NumUtil.assicBytesToString(command);
        } else if (type == AT3) {
            result = "加密模式 ";
            // The suffix is added only for a four-byte command equal to one of the two constants;
            // any other value leaves just the prefix label, and the AT4 branch below follows the
            // same rule with three bytes.
            if (command.length == AT3_PWD_BYTES.length) {
                if (Arrays.equals(command, AT3_PWD_BYTES)) {
                    result += "密码";
                } else if (Arrays.equals(command, AT3_NO_PWD_BYTES)) {
                    result += "无密码";
                }
            }
        } else if (type == AT4) {
            result = "频段 ";
            if (command.length == AT4_BYTES_24G.length) {
                if (Arrays.equals(command, AT4_BYTES_24G)) {
                    result += "2.4G";
                } else if (Arrays.equals(command, AT4_BYTES_5G)) {
                    result += "5G";
                }
            }
        }

        return result;
    }

}
