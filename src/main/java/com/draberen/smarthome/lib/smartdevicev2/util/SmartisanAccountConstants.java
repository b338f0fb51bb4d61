/*
 * Holds fixed values for account screens: intent and extra keys, request and result codes,
 * verification-code timing and length, shared-preference file and key names for the account and
 * xlink tokens, and password rules with their check-result codes. The values are plain constants
 * with no logic of their own. The one computed value is the forgot-password address, which is read
 * once from a system property, falls back to a built-in host when the property is unset, and gets
 * a fixed path appended.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

/**
 * SmartisanAccountConstants
 * 锤子账号常量的定义
 *
 */

public class SmartisanAccountConstants {
    // 找回密码的url
    public static final String FIND_PASSWORD = System.getProperty("smarthome.accountweb.url", "https://account.homeaccount.example") + "/#/forgotPassword";

    /**
     * String keys, each equal to its own lowercase name, used to hand the entered cellphone number
     * and verification code around.
     */
    public static final String REGISTER_USER_CELLPHONE = "register_user_cellphone";
    public static final String REGISTER_USER_VERIFICATION = "register_user_verification";
    /**
     * CHOOSE_COUNTRY_RESULT and REQUEST_CODE_CHOOSE_COUNTRY are both 1, so code that compares only
     * the number cannot tell which of the two was meant.
     */
    public static final int CHOOSE_COUNTRY_RESULT = 1;
    public static final int REQUEST_CODE_CHOOSE_COUNTRY = 1;
    public static final int RETURN_FROM_CHOOSE_COUNTRY = 2;
    /**
     * 61 * 1000 gives 61000, and the interval is 1 * 1000 = 1000, so a countdown stepping by the
     * interval takes 61 steps.
     */
    public static final int VERIFICATION_COUNT_TIMER = 61 * 1000;
    public static final int VERIFICATION_INTERVAL_SECONDS = 1 * 1000;
    /**
     * Verification codes are six characters long.
     */
    public static final int VARIFICATION_CODE_LENGTH = 6;

    /**
     * Extra key whose value is one of the two APP_TAG_ strings below.
     */
    public static final String KEY_APP_TAG = "smartisan_origin_app_tag";

    /**
     * 区分开始注册用户来源：1.从桌面，2.可以通过修改密码进入
     */
    public static final String APP_TAG_LAUNCHER = "from_launcher";
    public static final String APP_TAG_PASSWORD_SETTINGS = "register_login_from_settings";

    /**
     * Name of the preference file that holds the keys below; each key string starts with
     * pref_key_.
     */
    public static final String PREF_FILE_NAME_SMARTISAN_ACCOUNT = "smartisan_account";
    public static final String PREF_KEY_SMARTISAN_USER_NICKNAME = "pref_key_smartisan_user_nickname";
    public static final String PREF_KEY_SMARTISAN_USER_SECRET = "pref_key_smartisan_user_secret";
    public static final String PREF_KEY_SMARTISAN_USER_TOKEN = "pref_key_smartisan_user_token";
    /**
     * The stored key string ends in login_timestamp, and lookups go by that string.
     */
    public static final String PREF_KEY_TOKEN_TIMESTAMP = "pref_key_smartisan_user_login_timestamp";
    public static final String PREF_KEY_SMARTISAN_USER_UDI = "pref_key_smartisan_user_uid";
    public static final String PREF_KEY_SMARTISAN_USER_CELLPHONE = "pref_key_smartisan_user_cellphone";
    public static final String PREF_KEY_SMARTISAN_USER_AVATAR = "pref_key_smartisan_user_avatar";
    public static final String PREF_KEY_SMARTISAN_USER_AVATAR_URL = "pref_key_smartisan_user_avatar_url";
    public static final String PREF_KEY_SMARTISAN_USER_REGISTER_TYPE = "pref_key_smartisan_user_register_type";
    public static final String PREF_KEY_SMARTISAN_USER_PKEY = "pref_key_smartisan_user_pkey";
    public static final String PREF_KEY_SMARTISAN_USER_ACTIVITY = "pref_key_smartisan_user_activity";
    public static final String PREF_KEY_SMARTISAN_USER_EXPIRE_IN = "pref_key_smartisan_user_expire_in";
    public static final String PREF_KEY_SMARTISAN_USER_VERIFICATION_CODE = "pref_key_smartisan_user_verification_code";
    public static final String PREF_KEY_SMARTISAN_USER_TICKET = "pref_key_smartisan_user_ticket";
    public static final String PREF_KEY_SMARTISAN_USER_OPEN_ID = "pref_key_smartisan_user_open_id";
    /**
     * Key for the xlink authorization record, kept apart from the xlink 3.0 token keys that
     * follow.
     */
    public static final String PREF_KEY_XLINK_AUTHORIZE = "pref_key_xlink_authorize";

    // xlink3.0 的token与刷新token以及有效期
    public static final String PREF_KEY_XLINK_ACCESS_TOKEN = "pref_key_xlink_access_token";
    public static final String PREF_KEY_XLINK_REFRESH_TOKEN = "pref_key_xlink_refresh_token";
    public static final String PREF_KEY_XLINK_USER_ID = "pref_key_xlink_user_id";
    public static final String PREF_KEY_XLINK_USER_EXTRA_PROPERTY = "pref_key_xlink_user_extra_property";
    public static final String PREF_KEY_XLINK_EXPIRE_IN = "pref_key_xlink_expire_in";

    /**
     * A valid password length is between 6 and 16; the check codes below report which bound
     * failed.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_PASSWORD_LENGTH = 16;

    // 密码类型
    public static final int PASSWORD_OK = 0;
    /**
     * 0 means the password passed, and 1 to 4 name the failed rule: too short, too long, a
     * character outside the allowed set, or a confirmation that does not match.
     */
    public static final int PASSWORD_LENGTH_SHORT = 1;
    public static final int PASSWORD_LENGTH_LONG = 2;
    public static final int PASSWORD_NOT_NECESSARY_CHAR = 3;
    public static final int PASSWORD_CONFIRM_NOT_EQUALS = 4;

}
