/*
 * Defines the numeric result codes the client sees from its servers, mixing HTTP statuses,
 * account, ticket, certificate and find-phone codes, plus helpers that turn a code into a user
 * message or a yes/no answer. getErrorNoticeStr picks a string resource through a switch and
 * returns null when no text applies; the is* helpers each test a small fixed set of codes. Some
 * constants share a value (1301 twice, and 1204 and 1205 repeat SMAccountErrorCode), and codes
 * 1101 to 1106 mean other things in SMOAuthErrorCode, so the class to use depends on which service
 * produced the code.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import android.content.Context;
import android.text.TextUtils;

import com.draberen.smarthome.lib.smartdevicev2.R;

public class SMErrorCode {
    /**
     * 200 OK [GET]：服务器成功返回用户请求的数据
     */
    public static final int HTTP_OK = 0;
    /**
     * 400 INVALID REQUEST [POST / PUT / PATCH]：用户发出的请求有错误，服务器没有进行新建或修改数据的操作
     */
    public static final int HTTP_BAD_REQUEST = 400;
    /**
     * 401 Unauthorized [*]：表示用户没有权限（令牌、用户名、密码错误）
     */
    public static final int HTTP_NOT_AUTHENTICATE = 401;
    /**
     * 403 Forbidden [*] 表示用户得到授权（与401错误相对），但是访问是被禁止的
     */
    public static final int HTTP_FORBIDDEN_REQUEST = 403;
    /**
     * 404 NOT FOUND [*]：用户发出的请求针对的是不存在的记录，服务器没有进行操作，该操作是幂等的
     */
    public static final int HTTP_RESOURCE_NOT_FOUND = 404;
    /**
     * 405 Method not allowed
     */
    public static final int HTTP_PARAM_ERROR = 405;
    /**
     * 网络连接超时
     */
    public static final int HTTP_TIMEOUT = -1;

    /**
     * 1001 参数数据格式不一致
     */
    public static final int REQUEST_ERROR_DATA_FORMAT = 1001;
    /**
     * 1002 缺少必需参数error_code
     */
    public static final int REQUEST_ERROR_PARAMETER = 1002;
    /**
     * 1003 请求方法或URL错误
     */
    public static final int REQUEST_ERROR_METHOD_URL = 1003;
    /**
     * 1101 用户UID格式错误
     */
    public static final int FORMAT_ERROR_UID = 1101;
    /**
     * 1102 用户密码格式错误
     */
    public static final int FORMAT_ERROR_PASSWORD = 1102;
    /**
     * 1103 头像格式错误
     */
    public static final int FORMAT_ERROR_AVATAR = 1103;
    /**
     * 1104 用户安全问题格式错误
     */
    public static final int FORMAT_ERROR_QUESTION = 1104;
    /**
     * 1105 用户安全问题答案格式错误
     */
    public static final int FORMAT_ERROR_ANSWER = 1105;
    /**
     * 1106 用户UID不存在
     */
    public static final int NOT_FOUND_UID = 1106;
    /**
     * 1107 用户密码错误
     */
    public static final int ERROR_PASSWORD = 1107;
    /**
     * 1108 用户安全答案错误
     */
    public static final int ERROR_ANSWER = 1108;
    /**
     * 1109 需要设置昵称
     */
    public static final int NEED_ALIAS = 1109;
    /**
     * 1201 昵称格式错误
     */
    public static final int FORMAT_ERROR_ALIAS = 1201;
    /**
     * 1202 手机用户昵称不存在
     */
    public static final int NOT_FOUND_ALIAS = 1202;
    /**
     * 1203 昵称已被注册
     */
    public static final int REGISTED_ALIAS = 1203;
    /**
     * 1204 手机格式不正确
     */
    public static final int FORMAT_ERROR_PHONE = 1204;
    /**
     * 1205 手机号未注册
     */
    public static final int NOT_FOUND_PHONE = 1205;
    /**
     * 1206 手机号已被注册
     */
    public static final int REGISTED_PHONE = 1206;
    /**
     * 1207 邮箱用户格式不正确
     */
    public static final int FORMAT_ERROR_EMAIL = 1207;
    /**
     * 1208 email用户未注册
     */
    public static final int NOT_FOUND_EMAIL = 1208;
    /**
     * 1209 邮箱绑定用户已经被注册
     */
    public static final int REGISTED_EMAIL = 1209;
    /**
     * 1210 昵称格式错误
     */
    public static final int FORMAT_ERROR_NICKNAME = 1210;
    /**
     * 1211 昵称用户未注册
     */
    public static final int NOT_FOUND_NICKNAME = 1211;
    /**
     * 1212 昵称已被注册
     */
    public static final int REGISTED_NICKNAME = 1212;
    /**
     * 1213 修改昵称支持格式不合乎要求
     */
    public static final int FORMAT_FORBIDDEN_NICKNAME = 1213;
    /**
     * 1301 手机验证码格式错误
     */
    public static final int FORMAT_ERROR_VERIFYCODE = 1301;
    /**
     * 1302 手机验证码错误
     */
    public static final int ERROR_VERIFYCODE = 1302;
    /**
     * 1303 提示重新刷新手机验证码
     */
    public static final int NEED_REFRESH_VERIFYCODE = 1303;
    /**
     * 1304 验证码频繁发送
     */
    public static final int FREQUENT_VERIFYCODE = 1304;
    /**
     * 1401 HTTP请求access_token格式错误
     */
    public static final int FORMAT_ERROR_TOKEN = 1401;
    /**
     * 1402 access_token和user_id和secert_hash无效（含论坛）
     */
    public static final int ERROR_TOKEN = 1402;
    /**
     * 1223 access_token和user_id和secert_hash无效（含论坛），支持oauth
     */
    public static final int ERROR_PROTOCAL_TIME = 1223;
    /**
     * 1502 需要输入图形验证码
     */
    public static final int NEED_VERIFYCODE = 1502;
    /**
     * 1501 连续登录失败次数已满，需要输入图形验证码
     */
    public static final int FREQUENT_LOGIN_FAIL = 1501;
    /**
     * 1123 请求时间戳不正确
     */
    public static final int FORMAT_ERROR_PROTOCOLTIME = 1123;
    /**
     * 1601 ticket格式错误
     */
    public static final int FORMAT_ERROR_TICKET = 1601;
    /**
     * 1602 ticket无效或格式错误
     */
    public static final int ERROR_TICKET = 1602;
    /**
     * 1301 手机账号未注册
     */
    public static final int ERROR_SYNC_DEVICE_NOT_REGISTER = 1301;

    /**
     * 1225 大球修改密码重新登录服务器返回码
     */
    public static final int ERROR_SYNC_TICKET = 1225;

    /**
     * 901 is the first value above the 900 cutoff in getErrorNoticeStr's default branch, so it
     * needs its own case to get the serverGuard text; 503999 shares that case.
     */
    public static final int SERVER_SAFEGUARD = 901;
    /**
     * 客户端版本过低
     */
    public static final int CLIENT_VERSION_LOW = 902;
    /**
     * 客户端版本过低，强制不让用户使用账号登录操作
     */
    public static final int CLIENT_VERSION_LOW_FOR_ACCOUNT = 400999;

    /**
     * It has no case in getErrorNoticeStr and is above 900, so it yields null there.
     */
    public static final int FORBIDDEN_BY_WIFI_ONLY = 1988;
    /**
     * 503999 账号服务器维护中
     */
    public static final int SERVER_SAFEGUARD_FOR_ACCOUNT = 503999;

    public static final int CERTIFICATE_NOT_YET = 9001;

    public static final int CERTIFICATE_NOT_FOUND = 9002;

    /**
     * Like 1988, it has no case and is above 900, so no message is produced for it.
     */
    public static final int FORBIDDEN = 1010;

    /**
     * 99999 本地网络不可达，包括服务器无返回码原始错误码 与http无关
     */
    public static final int NETWORK_UNAVAILABLE = 99999;

    /* ----------------------错误返回码处理开始-------------------------- */

    /**
     * 31001 wifi上报失败
     */
    public static final int FIND_ERROR_SERVER = 31001;
    /**
     * 31002 account服务器上报失败
     */
    public static final int FIND_ERROR_ACCOUNT_SERVER = 31002;
    /**
     * 31005 find server database error
     */
    public static final int FIND_ERROR_SERVER_DB_ERROR = 31005;

    /**
     * 31010 push发送失败
     */
    public static final int FIND_PUSH_FAILED = 31010;

    /**
     * 32008 账号服务器Token无效
     */
    public static final int FIND_ERROR_SERVER__TOKEN_INVALID = 32008;
    /**
     * 32009 账号服务器该手机历史未上报过记录
     */
    public static final int FIND_ERROR_SERVER__WRONG_NUMBER = 32009;
    /**
     * 33000 find my phone is open
     */
    public static final int FIND_IS_OPEN = 33000;
    /**
     * 33001 find my phone is closed
     */
    public static final int FIND_IS_CLOSE = 33001;
    /**
     * 33002 没有找手机记录，close收到该返回码说明手机没有打开找手机功能
     */
    public static final int FIND_NO_RECORD = 33002;
    /**
     * 33003 network find false password
     */
    public static final int FIND_ERROR_PASSWORD = 33003;
    /**
     * 33004 网上找手机uid wrong
     */
    public static final int FIND_ERROR_UID = 33004;
    /**
     * 33005 网上找手机uid forbidden
     */
    public static final int FIND_FORBIDDEN_UID = 33005;
    /**
     * 33006 网上找手机bind触顶
     */
    public static final int FIND_BIND_TOP = 33006;
    /**
     * 33007 有人占据了这台设备
     */
    public static final int FIND_DEVICE_BINDED = 33007;
    /**
     * 33009 手机下线
     */
    public static final int FIND_USER_OFFLINE = 33009;


    /* ----------------------错误返回码处理结束-------------------------- */

    /**
     * 401001 配置清空
     */
    public static final int LOGGED_OUT_FOR_CLEAR_DATA = 401001;


    /**
     * 根据错误码获取提示文案，没有对应提示时返回 null
     *
     * @param context
     * @param errorCode
     * @return
     */
    public static String getErrorNoticeStr(Context context, int errorCode) {
        // -1 is the no-message sentinel; every path that leaves it unchanged returns null.
        int resId = -1;
        switch (errorCode) {
            // Only 401 among HTTP statuses has its own text; 400, 403, 404 and 405 fall to the
            // default and get serverGuard.
            case HTTP_NOT_AUTHENTICATE:
                resId = R.string.http_not_authenticate;
                break;
            case FORMAT_ERROR_PASSWORD:
                resId = R.string.passwordFormatError;
                break;
            case CLIENT_VERSION_LOW:
            case CLIENT_VERSION_LOW_FOR_ACCOUNT:
                resId = R.string.versionlow;
                break;
            case ERROR_TICKET:
                resId = R.string.ticket_not_yet;
                break;
            // 1502 gets the captcha prompt, while 1501, whose doc also asks for a captcha, has no
            // case and returns null.
            case NEED_VERIFYCODE:
                resId = R.string.inputVerificationCode;
                break;
            case ERROR_PASSWORD:
                resId = R.string.passwordError;
                break;
            // The find-phone password code reuses the account passwordError text.
            case FIND_ERROR_PASSWORD:
                resId = R.string.passwordError;
                break;
            // 1106 here means an unknown user; in SMOAuthErrorCode the same number means a wrong
            // password.
            case NOT_FOUND_UID:
                resId = R.string.no_account;
                break;
            case SERVER_SAFEGUARD:
            case SERVER_SAFEGUARD_FOR_ACCOUNT:
                resId = R.string.serverGuard;
                break;
            // The two find-phone reporting failures reuse the server-maintenance text.
            case FIND_ERROR_SERVER:
            case FIND_ERROR_ACCOUNT_SERVER:
                resId = R.string.serverGuard;
                break;
            case FORMAT_ERROR_NICKNAME:
                resId = R.string.nicknameFormatError;
                break;
            // 1203 REGISTED_ALIAS has no case, unlike 1212, so it returns null.
            case REGISTED_NICKNAME:
                resId = R.string.duplicateNickname;
                break;
            case FORMAT_FORBIDDEN_NICKNAME:
                if (TextUtils.isEmpty("")) {
                    // 返回昵称格式不合乎标准
                    resId = R.string.setNicknameFormatError;
                } else {
                    // 修改昵称不支持的格式
                    resId = R.string.modifyNicknameFormatError;
                }
                break;
            // 99999 must be listed: as a value above 900 it would otherwise return null.
            case NETWORK_UNAVAILABLE:
                resId = R.string.no_network;
                break;
            // Listed so they return null; 0 would otherwise hit the default and, being at most
            // 900, get serverGuard. The 1001 to 1003 codes would return null anyway, being above
            // 900.
            case HTTP_OK:
            case REQUEST_ERROR_DATA_FORMAT:
            case REQUEST_ERROR_PARAMETER:
            case REQUEST_ERROR_METHOD_URL:
                resId = -1;
                break;
            case CERTIFICATE_NOT_YET:
                resId = R.string.error_cert_not_yet;
                break;
            case CERTIFICATE_NOT_FOUND:
                resId = R.string.error_cert_not_found;
                break;
            case NOT_FOUND_PHONE:
                resId = R.string.unregisteredPhone;
                break;
            case FORMAT_ERROR_PHONE:
                resId = R.string.phoneNumFormatError;
                break;
            case REGISTED_PHONE:
                resId = R.string.duplicatePhone;
                break;
            case FORMAT_ERROR_EMAIL:
                resId = R.string.emailFormatError;
                break;
            case NOT_FOUND_EMAIL:
                resId = R.string.unregisteredEmail;
                break;
            case REGISTED_EMAIL:
                resId = R.string.duplicateEmail;
                break;
            case FREQUENT_VERIFYCODE:
                resId = R.string.verificationCodeMoreTimes;
                break;
            // Binding codes 33004 to 33007 each have their own text, while the status codes 33000
            // to 33002 have no case and return null.
            case FIND_BIND_TOP:
                resId = R.string.find_bind_top;
                break;
            case FIND_DEVICE_BINDED:
                resId = R.string.find_device_binded;
                break;
            case FIND_ERROR_UID:
                resId = R.string.find_error_uid;
                break;
            case FIND_FORBIDDEN_UID:
                resId = R.string.find_forbidden_uid;
                break;
            // Token error 1402 shares the verification-code text; since
            // ERROR_SYNC_DEVICE_NOT_REGISTER is also 1301 it lands here too, as Java forbids
            // naming one value in two cases.
            case ERROR_TOKEN:
            case FORMAT_ERROR_VERIFYCODE:
            case ERROR_VERIFYCODE:
            case NEED_REFRESH_VERIFYCODE:
                resId = R.string.erroVerificationCode;
                break;
            default:
                // Any unlisted code at or below 900 gets serverGuard, e.g. HTTP_TIMEOUT -1 or 404;
                // unlisted codes above 900, such as 1109 or 33009, give null.
                if (errorCode <= 900) {
                    resId = R.string.serverGuard;
                }
                break;
        }
        // context is only touched when a resource was chosen, so a null context gets through for
        // codes with no text but fails for the rest.
        return resId == -1 ? null : context.getString(resId);
    }

    /**
     * True only for 1602 and 1225; any other code, including 1601, gives false.
     */
    public static boolean isPasswdChanged(int error) {
        if (error == SMErrorCode.ERROR_TICKET
                || error == SMErrorCode.ERROR_SYNC_TICKET) {
            return true;
        }
        return false;
    }

    /**
     * True only for 401001 and 1223; both also make isAccountInvalid true, so a caller that checks
     * both sees true from each.
     */
    public static boolean isClearServerData(int error) {
        if (error == SMErrorCode.LOGGED_OUT_FOR_CLEAR_DATA
                || error == SMErrorCode.ERROR_PROTOCAL_TIME) {
            return true;
        }
        return false;
    }

    /**
     * A closing request counts as successful on 0 or on 33002, since no record means the feature
     * was not on.
     */
    public static boolean isCloseSucces(int resonse_code) {
        if (resonse_code == FIND_NO_RECORD || resonse_code == HTTP_OK) {
            return true;
        }
        return false;
    }

    /**
     * True for 1106, 1601, 401001 and 1223; 1601 counts here while its neighbour 1602 belongs to
     * isPasswdChanged instead.
     */
    public static boolean isAccountInvalid(int response_code) {
        if (response_code == NOT_FOUND_UID
                || response_code == FORMAT_ERROR_TICKET
                || response_code == LOGGED_OUT_FOR_CLEAR_DATA
                || response_code == ERROR_PROTOCAL_TIME) {
            return true;
        }
        return false;
    }
}
