/*
 * Maps a few account-service error codes to Chinese messages held in a static table, and
 * getErrorDescribe just looks the code up there. Several codes (1204, 1205, 1302, 1304) share
 * values with SMErrorCode, whose lookup returns resource strings instead.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SMAccountErrorCode {
    /**
     * 1603 access_token 格式错误
     */
    public static final int ACCESS_TOKEN_FORMAT_ERROR = 1603;
    /**
     * 1604 access_token 无效
     */
    public static final int ACCESS_TOKEN_INVALID = 1604;

    /**
     * 1204 手机号格式错误
     */
    public static final int CELL_PHONE_FORMAT_ERROR = 1204;
    /**
     * 1205 手机号未注册
     */
    public static final int CELL_PHONE_UNREGISTER = 1205;
    /**
     * 1302 手机验证码与手机不匹配
     */
    public static final int CELL_PHONE_CODE_INVALID = 1302;
    /**
     * 1304 验证码发送太频繁
     */
    public static final int CELL_PHONE_TOO_FAST = 1304;

    /**
     * 第三方账号已被其它用户绑定
     */
    public static final int BIND_WITH_OTHER_ACCOUNT = 2009;
    /**
     * 用户已绑定过同平台的其它第三方账号
     */
    public static final int BIND_WITH_HUANXIYUN_OTHER_ACCOUNT = 2010;

    /**
     * Filled once at class load by an instance initializer of an anonymous HashMap subclass; all
     * eight constants above are present.
     */
    public static Map<Integer, String> sHashMap = new HashMap<Integer, String>() {
        {
            put(ACCESS_TOKEN_FORMAT_ERROR, "access_token格式错误");
            put(ACCESS_TOKEN_INVALID, "access_token无效");
            put(CELL_PHONE_CODE_INVALID, "验证码错误");
            put(CELL_PHONE_TOO_FAST, "验证码发送太频繁");
            put(BIND_WITH_OTHER_ACCOUNT, "第三方账号已被其它用户绑定");
            put(BIND_WITH_HUANXIYUN_OTHER_ACCOUNT, "用户已绑定过同平台的其它第三方账号");
            put(CELL_PHONE_UNREGISTER, "手机号未注册");
            put(CELL_PHONE_FORMAT_ERROR, "手机号格式错误");
        }
    };

    /**
     * The context is not used; the int is boxed to an Integer key, and a code missing from the
     * table yields null.
     */
    public static String getErrorDescribe(Context context,int errorCode) {
         return sHashMap.get(errorCode);
    }
}
