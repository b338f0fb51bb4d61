/*
 * Holds the key and values that mark the type of a QR code payload: a home invite or a device
 * share.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

public class QRCodeConstants {

    /**
     * 纯邀请码类型，邀请对象加入指定家庭
     */
    public static final String TAPE_VALUE_HOME_INVITE = "HomeInvite";

    /**
     * 二维码类型key值
     */
    public static final String TYPE_KEY = "Type";

    /**
     * 设备分享类型取值
     */
    public static final String TYPE_VALUE_DEVICE_SHARE = "DeviceShare";
}
