/*
 * Shared string constants: the package and activity name of the account screen, the extra keys for
 * platform login data, and the action for the local broadcast that carries that data.
 */
package com.draberen.smarthome.util;

public class ShareConfig {
    public static final String PLATFORM_PACKAGE_NAME = "com.draberen.smarthome";
    public static final String PLATFORM_ACTIVITY_NAME = "com.draberen.smarthome.app.main.account.AccountPlatformActivity";

    // key of account platform info
    public static final String PLATFORM_KEY_TYPE = "platform";
    public static final String PLATFORM_KEY_UNIONID_ID = "union_id";
    public static final String PLATFORM_KEY_ACCESS_TOKEN = "access_token";
    public static final String PLATFORM_KEY_OPEN_ID = "open_id";
    public static final String PLATFORM_KEY_CODE = "code";


    /**
     * WXEntryActivity sends this action through LocalBroadcastManager, with the platform type and
     * auth code under the keys above.
     */
    public static final String LOCAL_ACTION_RECEIVE_PLATFORM_INFO = "com.draberen.smarthome.LOCAL_ACTION_RECEIVE_PLATFORM_INFO";


}
