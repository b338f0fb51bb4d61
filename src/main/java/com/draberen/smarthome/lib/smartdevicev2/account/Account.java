/*
 * Holds one account's app, login and token data as plain fields behind getters and setters, with
 * no checks or side effects. The constructor seeds the product ID list with one fixed ID. toString
 * prints only the account name, corp ID, app key and user ID, so tokens, password and auth key
 * stay out of that text.
 */
package com.draberen.smarthome.lib.smartdevicev2.account;

import java.util.ArrayList;
import java.util.List;

public class Account {
    private int mAppId = 0;
    private String mAuthKey = null;
    private int mUserId = 0;
    private String mAccessToken = null;
    private String mRefreshToken = null;
    private String mNickname = null;
    private String mAccount = null;
    private String mCorpId = null;
    private String mPwd = null;
    private String mAppKey = null;
    private List<String> mProductIds = new ArrayList<>();
    /**
     * Expiry length and access timestamp are only stored here; this class does not compare them or
     * compute expiry from them.
     */
    private int mExpireIn = 0;
    private long mAccessTimestamp = 0;

    public Account() {
        // Every new Account starts with exactly one product ID, so the list is never empty unless
        // a caller clears it.
        mProductIds.add("160fa6b1b95b03e9160fa6b1b95b2401");
    }

    public long getAccessTimestamp() {
        return mAccessTimestamp;
    }

    public void setAccessTimestamp(long accessTimestamp) {
        mAccessTimestamp = accessTimestamp;
    }

    public int getExpireIn() {
        return mExpireIn;
    }

    public void setExpireIn(int mExpireIn) {
        this.mExpireIn = mExpireIn;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String mAppKey) {
        this.mAppKey = mAppKey;
    }

    public String getPwd() {
        return mPwd;
    }

    public void setPwd(String mPwd) {
        this.mPwd = mPwd;
    }

    public String getCorpId() {
        return mCorpId;
    }

    public void setCorpId(String mCorpId) {
        this.mCorpId = mCorpId;
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    public void setAuthKey(String mAuthKey) {
        this.mAuthKey = mAuthKey;
    }

    public int getUid() {
        return mUserId;
    }

    public void setUid(int mUid) {
        this.mUserId = mUid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    @Override
    public String toString() {
        // The int user ID goes through %s, so 0 prints as "0"; null string fields print as "null".
        String ret =String.format("Smart Account name:%s; CorpId:%s; AppKey:%s; Uid:%s;", mAccount, mCorpId, mAppKey, mUserId);
        return ret;
    }

    /**
     * Returns the live list, not a copy, so entries a caller adds or removes change this account's
     * product IDs.
     */
    public List<String> getProductIds() {
        return mProductIds;
    }

}
