/*
 * Keeps the signed-in account in a private SharedPreferences file and caches it in memory. init
 * must run first, since every read and write goes through the preferences object it sets.
 * getAccount rebuilds the cached ChxAccount from the stored keys when none is cached or the cached
 * one reports a change. The save methods write an account's fields back, and logout wipes both the
 * cache and the file.
 */
package com.draberen.smarthome.lib.smartdevicev2.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.libcommonutil.utils.ChxLogUtils;

public class ChxAccountManager {
    private static final String PREF_FILE_NAME_SMARTISAN_ACCOUNT = "smartisan_account";
    private static final String TAG = "ChxAccountManager";

    /**
     * Lazily created single instance, shared across the app.
     */
    private static ChxAccountManager sChxAccountManager = null;

    /**
     * In-memory copy of the stored account; null until first loaded and again after logout.
     */
    private ChxAccount mAccount = null;
    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;


    public static ChxAccountManager getInstance() {
        if (sChxAccountManager == null) {
            synchronized (ChxAccountManager.class) {
                if (sChxAccountManager == null) {
                    sChxAccountManager = new ChxAccountManager();
                }
            }
        }
        return sChxAccountManager;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold an
     * activity; calling this again replaces the preferences handle.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mSharedPreferences = context.getSharedPreferences(PREF_FILE_NAME_SMARTISAN_ACCOUNT, Context.MODE_PRIVATE);
    }

    /**
     * Signed in means the stored XLink user id is positive; an account with a uid but an id of 0
     * still counts as signed out.
     */
    public boolean hasSingIn() {
        ChxAccount account = getAccount();
        if (account != null) {
            return account.getXLink_user_id() > 0;
        }
        return false;
    }

    /**
     * Returns null whenever no uid is stored, and in that case the file is read again on every
     * call because nothing gets cached.
     */
    public ChxAccount getAccount() {
        if (mAccount == null || mAccount.hasChange()) {
            mAccount = loadAccount();
        }
        return mAccount;
    }

    private ChxAccount loadAccount() {
        String uId = "";
        try {
            uId = mSharedPreferences.getString("pref_key_smartisan_user_uid", "");
        } catch (ClassCastException e) {
            // older versions stored the uid as an int; migrate it to a string
            ChxLogUtils.e(TAG, "load Account exception, because get old version uid: " + Log.getStackTraceString(e));
            // An old int uid of 0 becomes an empty string, which the check below treats as no
            // account; 42 becomes "42".
            int old_id = mSharedPreferences.getInt("pref_key_smartisan_user_uid", 0);
            uId = old_id == 0 ? "" : String.valueOf(old_id);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove("pref_key_smartisan_user_uid");
            editor.putString("pref_key_smartisan_user_uid", uId);
            // commit writes synchronously, so the uid read again further down already sees the
            // string form instead of throwing again.
            editor.commit();
        }
        // Without a uid, none of the other stored fields are read.
        if (TextUtils.isEmpty(uId)){
            Log.e(TAG, "load account failure, user id is not exist, return null.");
            return null;
        }
        ChxAccount account = new ChxAccount();
        account.setToken(mSharedPreferences.getString("pref_key_smartisan_user_token", null));
        account.setOpenId(mSharedPreferences.getString("pref_key_smartisan_user_open_id", null));
        account.setRegisterType(mSharedPreferences.getInt("pref_key_smartisan_user_register_type", -1));
        account.setTokenTimestamp(mSharedPreferences.getLong("pref_key_smartisan_user_login_timestamp", -1));
        account.setPhone(mSharedPreferences.getString("pref_key_smartisan_user_cellphone", null));
        account.setUId(mSharedPreferences.getString("pref_key_smartisan_user_uid", ""));
        account.setNickname(mSharedPreferences.getString("pref_key_smartisan_user_nickname", null));
        account.setPhotoMd5(mSharedPreferences.getString("pref_key_smartisan_user_avatar", null));
        account.setPhotoURL(mSharedPreferences.getString("pref_key_smartisan_user_avatar_url", null));

        //xlink
        account.setXLink_user_id(mSharedPreferences.getInt("pref_key_xlink_user_id", 0));
        account.setXLink_access_token(mSharedPreferences.getString("pref_key_xlink_access_token", null));
        account.setXlink_refresh_token(mSharedPreferences.getString("pref_key_xlink_refresh_token", null));
        account.setXLink_expire_in(mSharedPreferences.getInt("pref_key_xlink_expire_in", 0));
        account.setXLink_authorize(mSharedPreferences.getString("pref_key_xlink_authorize", null));
        account.parserExtraProperty(mSharedPreferences.getString("pref_key_xlink_user_extra_property", ""));

        // Marks the fresh account as unchanged, so getAccount keeps returning this cached object.
        account.setChangeToFalse();
        return account;
    }

    /**
     * Clears the whole file before writing, so any key not rewritten here or in
     * saveXLinkAccountInfo is dropped; the cached account is not touched.
     */
    public void saveSmartisanAccount(ChxAccount account) {
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.clear();
        e.putString("pref_key_smartisan_user_token", account.getToken());
        e.putString("pref_key_smartisan_user_open_id", account.getOpenId());
        e.putInt("pref_key_smartisan_user_register_type", account.getRegisterType());
        e.putString("pref_key_smartisan_user_cellphone", account.getPhone());
        e.putString("pref_key_smartisan_user_uid", account.getUId());
        e.putString("pref_key_smartisan_user_nickname", account.getNickname());
        e.putString("pref_key_smartisan_user_avatar", account.getPhotoMd5());
        e.putString("pref_key_smartisan_user_avatar_url", account.getPhotoURL());
        e.apply();
        saveXLinkAccountInfo(account);
    }

    /**
     * Overwrites only the XLink keys and the login timestamp, leaving the other account keys as
     * they are.
     */
    public void saveXLinkAccountInfo(ChxAccount account) {
        SharedPreferences.Editor e = mSharedPreferences.edit();

        e.putInt("pref_key_xlink_user_id", account.getXLink_user_id());
        e.putString("pref_key_xlink_access_token", account.getXLink_access_token());
        e.putString("pref_key_xlink_refresh_token", account.getXlink_refresh_token());
        e.putInt("pref_key_xlink_expire_in", account.getXLink_expire_in());
        e.putString("pref_key_xlink_authorize", account.getXLink_authorize());
        e.putLong("pref_key_smartisan_user_login_timestamp", account.getTokenTimestamp());
        e.putString("pref_key_xlink_user_extra_property", account.getExtraProperty().string());
        e.apply();
    }

    public void logout() {
        // The new Exception is only there so the log shows the stack trace of whoever logged out.
        Log.e(TAG, "Logout smartisan account", new Exception());
        // Dropping the cache before wiping the file makes the next getAccount read the empty file
        // and return null.
        mAccount = null;
        clear();
    }

    private void clear() {
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.clear();
        e.apply();
    }
}
