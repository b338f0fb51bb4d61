/*
 * Stores the signed-in account in a private SharedPreferences file and caches the loaded object in
 * memory. init must run first, because it opens the preferences that every other method uses.
 * getAccount rebuilds the object from preferences when nothing is cached or the cached object
 * reports a change, and loadAccount returns null when no uid is stored. saveSmartisanAccount
 * clears the file, writes the profile keys and then calls saveXLinkAccountInfo for the token keys,
 * and logout drops the cache and empties the file.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.draberen.smarthome.lib.smartdevicev2.account.SmartisanAccount;

public class SmartisanAccountManager {
    private static final String PREF_FILE_NAME_SMARTISAN_ACCOUNT = "smartisan_account";

    private static SmartisanAccountManager sSmartisanAccountManager = null;
    private Context mContext = null;
    /**
     * Null until the first successful load, and null again after logout.
     */
    private SmartisanAccount mAccount = null;
    private SharedPreferences mSharedPreferences = null;

    private static final String TAG = "SmartisanAccountManager";

    public static SmartisanAccountManager getInstance() {
        if (sSmartisanAccountManager == null) {
            synchronized (SmartisanAccountManager.class) {
                if (sSmartisanAccountManager == null) {
                    sSmartisanAccountManager = new SmartisanAccountManager();
                }
            }
        }
        return sSmartisanAccountManager;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences(PREF_FILE_NAME_SMARTISAN_ACCOUNT, Context.MODE_PRIVATE);
    }

    public boolean hasSingIn() {
        // Needs both a stored account and a positive xlink user id: a stored uid of 42 with an
        // xlink id of 0 gives false.
        return getAccount() != null && getAccount().getXLink_user_id() > 0;
    }

    public SmartisanAccount getAccount() {
        // Otherwise the cached object is returned as is, even after a save, until its hasChange
        // reports true.
        if (mAccount == null || mAccount.hasChange()) {
            mAccount = loadAccount();
        }
        return mAccount;
    }

    private SmartisanAccount loadAccount() {
        SmartisanAccount user = null;
        int uid = mSharedPreferences.getInt("pref_key_smartisan_user_uid", 0);
        // A missing uid key reads as 0, which means no account is stored, so null is returned.
        if (uid != 0) {
            user = new SmartisanAccount();
            user.setToken(mSharedPreferences.getString("pref_key_smartisan_user_token", null));
            user.setOpenId(mSharedPreferences.getString("pref_key_smartisan_user_open_id", null));
            user.setRegisterType(mSharedPreferences.getInt("pref_key_smartisan_user_register_type", -1));
            user.setTokenTimestamp(mSharedPreferences.getLong("pref_key_smartisan_user_login_timestamp", -1));
            user.setPhone(mSharedPreferences.getString("pref_key_smartisan_user_cellphone", null));
            user.setUId(mSharedPreferences.getInt("pref_key_smartisan_user_uid", 0));
            user.setNickname(mSharedPreferences.getString("pref_key_smartisan_user_nickname", null));
            user.setPhotoMd5(mSharedPreferences.getString("pref_key_smartisan_user_avatar", null));
            user.setPhotoURL(mSharedPreferences.getString("pref_key_smartisan_user_avatar_url", null));

            user.setXLink_user_id(mSharedPreferences.getInt("pref_key_xlink_user_id", 0));
            user.setXLink_access_token(mSharedPreferences.getString("pref_key_xlink_access_token", null));
            user.setXlink_refresh_token(mSharedPreferences.getString("pref_key_xlink_refresh_token", null));
            user.setXLink_expire_in(mSharedPreferences.getInt("pref_key_xlink_expire_in", 0));
            user.setXLink_authorize(mSharedPreferences.getString("pref_key_xlink_authorize", null));
            // The empty-string default is passed on when no extra property was saved.
            user.parserExtraProperty(mSharedPreferences.getString("pref_key_xlink_user_extra_property", ""));
            // Marks the fresh object as unchanged so that getAccount keeps it instead of reloading
            // at once.
            user.setChangeToFalse();
        }
        return user;
    }

    public void saveSmartisanAccount(SmartisanAccount user) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Also removes the xlink keys, which saveXLinkAccountInfo rewrites straight afterwards
        // from the same account.
        editor.clear();

        editor.putString("pref_key_smartisan_user_token", user.getToken());
        editor.putString("pref_key_smartisan_user_open_id", user.getOpenId());
        editor.putInt("pref_key_smartisan_user_register_type", user.getRegisterType());
        editor.putString("pref_key_smartisan_user_cellphone", user.getPhone());
        editor.putInt("pref_key_smartisan_user_uid", user.getUId());
        editor.putString("pref_key_smartisan_user_nickname", user.getNickname());
        editor.putString("pref_key_smartisan_user_avatar", user.getPhotoMd5());
        editor.putString("pref_key_smartisan_user_avatar_url", user.getPhotoURL());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the second edit below sees this one.
        editor.apply();
        saveXLinkAccountInfo(user);
    }

    public void saveXLinkAccountInfo(SmartisanAccount user) {
        // Does not clear, so the profile keys written earlier are kept; it also stores the token
        // timestamp.
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt("pref_key_xlink_user_id", user.getXLink_user_id());
        editor.putString("pref_key_xlink_access_token", user.getXLink_access_token());
        editor.putString("pref_key_xlink_refresh_token", user.getXlink_refresh_token());
        editor.putInt("pref_key_xlink_expire_in", user.getXLink_expire_in());
        editor.putString("pref_key_xlink_authorize", user.getXLink_authorize());
        editor.putLong("pref_key_smartisan_user_login_timestamp", user.getTokenTimestamp());
        // Serialized with string(); loadAccount reads it back through parserExtraProperty.
        editor.putString("pref_key_xlink_user_extra_property", user.getExtraProperty().string());
        editor.apply();
    }

    public void logout() {
        // The exception is only logged, to record who triggered the logout.
        Log.e(TAG, "Logout smartisan account", new Exception());
        // With the cache gone and the file cleared, the next getAccount finds uid 0 and returns
        // null.
        mAccount = null;
        clear();
    }

    private void clear() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
