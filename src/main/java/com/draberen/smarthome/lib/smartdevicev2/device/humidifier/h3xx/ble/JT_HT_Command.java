/*
 * Holds one-byte payload constants: OPEN is 0xFF, and WATER_LEVEL_0 through WATER_LEVEL_5 hold
 * 0x00 through 0x05 in name order.
 */
package com.draberen.smarthome.lib.smartdevicev2.device.humidifier.h3xx.ble;

public class JT_HT_Command {
    public static final byte[] OPEN = {(byte) 0xFF};
    public static final byte[] WATER_LEVEL_0 = {(byte) 0x00};
    public static final byte[] WATER_LEVEL_1 = {(byte) 0x01};
    public static final byte[] WATER_LEVEL_2 = {(byte) 0x02};
    public static final byte[] WATER_LEVEL_3 = {(byte) 0x03};
    public static final byte[] WATER_LEVEL_4 = {(byte) 0x04};
    public static final byte[] WATER_LEVEL_5 = {(byte) 0x05};
}
