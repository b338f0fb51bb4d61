/*
 * Lists error codes of the OAuth authorize and client endpoints and maps two of them, wrong
 * username and wrong password, to login messages, with every other code giving null. The numbers
 * overlap SMErrorCode with other meanings (1106 is a wrong password here but an unknown user
 * there), so use this class only for OAuth responses.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.content.Context;

import com.draberen.smarthome.lib.smartdevicev2.R;

public class SMOAuthErrorCode {
    /**
     * 场景：/oauth/authorize缺少必填参数
     * 解决：补全必填参数
     */
    public static final int PARAM_ERROR = 1100;
    /**
     * 场景：创建authorization对应的client时出现参数错误
     * 解决：检查参数
     */
    public static final int CREATE_CLIENT_PARAM_ERROR = 1101;
    /**
     * 场景：创建authorization时对应的client已经存在
     * 解决：直接使用对应的client_id和client_secret
     */
    public static final int SAME_CLIENT_EXISTS = 1102;
    /**
     * 场景：client创建的数量超过限制
     * 解决：清除一些没有用到的client
     */
    public static final int CLIENT_COUNT_OVER_QUOTA = 1103;
    /**
     * 场景：（/oauth/authorize）登录时用户名对应的用户未找到
     * 解决：检查用户名是否有误
     */
    public static final int NOT_FOUND_CLIENT = 1104;
    /**
     * 场景：（/oauth/authorize）登录时用户名错误
     * 解决：检查用户名是否有误
     */
    public static final int INVALID_USERNAME = 1105;
    /**
     * 场景：（/oauth/authorize）登录时密码错误
     * 解决：检查密码是否有误
     */
    public static final int INVALID_PASSWORD = 1106;
    /**
     * 场景：/oauth/authorization批量删除时找不到对应的authorization code
     * 解决：不删除或删除已有
     */
    public static final int NOT_FOUND_AUTHORIZATION = 1201;
    /**
     * 场景：/oauth/authorization方式取消授权，没有解除对应client关联的token
     * 解决：解除client关联的token
     */
    public static final int AUTHORIZATION_CANNOT_BE_REVOKED = 1202;
    /**
     * 场景：没有token
     * 解决：获取token
     */
    public static final int INVALID_TOKEN = 1301;

    /**
     * With no default branch the sentinel stays -1 for all codes except 1105 and 1106, and the
     * context is then left unused.
     */
    public static String getErrorNoticeStr(Context context, int errorCode) {
        int resId = -1;
        switch (errorCode) {
            case INVALID_USERNAME:
                resId = R.string.login_invalid_phone;
                break;
            case INVALID_PASSWORD:
                resId = R.string.login_invalid_pwd;
                break;
        }
        return resId == -1 ? null : context.getString(resId);
    }

}
