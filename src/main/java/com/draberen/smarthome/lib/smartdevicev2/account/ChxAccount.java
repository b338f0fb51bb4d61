/*
 * Holds a signed-in user's account state: the service token and open id, profile fields, IMEI
 * check settings, token timing, the XLink credentials and an extension record. Each field setter
 * also raises mHasChange. Callers read that flag through hasChange and clear it with
 * setChangeToFalse, so it records any change made since the last clear. The static valuesOfV3 and
 * valuesOfV2 factories build an account from login responses. getNewAccessTokenIfNeed passes the
 * instance to ChxRestful for a token refresh. ExtraProperty turns a small wizard record into a
 * JSON string and parses it back with Gson.
 */
package com.draberen.smarthome.lib.smartdevicev2.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetAuthorityResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.GetOAuthTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response.OAuthUserInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response.PlatformXLinkResponse;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ChxAccount {

    /**
     * Both factories always store REGISTER_TYPE_PHONE, whatever the response contains.
     */
    public static final int REGISTER_TYPE_PHONE = 0;// 手机
    public static final int REGISTER_TYPE_EMAIL = 1;// 邮箱

    private int mRegisterType;
    private String mToken; // 用户认证的key，调用接口所需的凭证
    private String mOpenId;
    private String mSecret;
    private String mPhone = ""; // 用户注册时的帐号，可能是手机号码，可能是电子邮箱
    private String mUId; // 用户的id

    private String mNickname = ""; // 用户在服务端的昵称
    private String mPhotoMd5 = ""; // 用户在服务端的头像key

    private String mVerificationCode = ""; // 校验码
    private String mPassword; // 登录密码
    private String mVerifyCodeURL; // 验证码
    private String mPhotoURL; // 服务器头像图片地址

    /**
     * Defaults to 1, so IMEI checking is on until a caller sets it to 0.
     */
    private int mImeiCheck = 1; // IMEI校验，1 - 校验imei， 0 - 不校验imei
    private String mImeiBindCellphone; // IMEI绑定的手机号

    private int mExpireIn = 0;      // token的超时时间
    private long mTokenTimestamp = 0;// token的获取时间，也就是创建时间
    private int mActivity = 0;     // mActivity=0, 表示没有Activity, mActivity=1,表示用户有Activity

    private String mPKey = "";

    //userinfo的一些信息
    private int mXLink_user_id = 0;
    /**
     * The XLink fields keep these defaults (0 or empty) when a factory receives a null userVO.
     */
    private String mXLink_access_token = "";
    private String mXlink_refresh_token = "";
    private int mXLink_expire_in = 0;
    private String mXLink_authorize = "";

    // 扩展字段
    private ExtraProperty mExtraProperty = new ExtraProperty();
    // 是否有修改数据
    private boolean mHasChange = false;

    /* ------------------- get/set ------------------- */
    public String getSecret() {
        return mSecret;
    }

    public void setSecret(String secret) {
        this.mSecret = secret;
        mHasChange = true;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
        mHasChange = true;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
        mHasChange = true;
    }

    public String getUId() {
        return mUId;
    }

    public void setUId(String UId) {
        this.mUId = UId;
        mHasChange = true;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
        mHasChange = true;
    }

    public String getPhotoMd5() {
        return mPhotoMd5;
    }

    public void setPhotoMd5(String photoMd5) {
        this.mPhotoMd5 = photoMd5;
        mHasChange = true;
    }

    public String getVerificationCode() {
        return mVerificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.mVerificationCode = verificationCode;
        mHasChange = true;
    }

    public int getRegisterType() {
        return mRegisterType;
    }

    public void setRegisterType(int mRegisterType) {
        this.mRegisterType = mRegisterType;
        mHasChange = true;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
        mHasChange = true;
    }

    public String getPhotoURL() {
        // Never returns null or empty: if no URL is stored, it returns the fixed "ChangHuXi" value
        // instead.
        return TextUtils.isEmpty(mPhotoURL) ? "ChangHuXi" : mPhotoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.mPhotoURL = photoURL;
        mHasChange = true;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
        mHasChange = true;
    }

    public String getVerifyCodeURL() {
        return mVerifyCodeURL;
    }

    public void setVerifyCodeURL(String verifyCodeURL) {
        this.mVerifyCodeURL = verifyCodeURL;
        mHasChange = true;
    }

    public int getImeiCheck() {
        return mImeiCheck;
    }

    public void setImeiCheck(int imeiCheck) {
        this.mImeiCheck = imeiCheck;
        mHasChange = true;
    }

    public String getImeiBindCellphone() {
        return mImeiBindCellphone;
    }

    public void setImeiBindCellphone(String imeiBindCellphone) {
        this.mImeiBindCellphone = imeiBindCellphone;
        mHasChange = true;
    }

    /**
     * 将账户信息打印到debug日志
     */
    public void log() {
        // Only the token and the verification code are masked; the other fields here are printed
        // as they are. The secret, the password and the XLink tokens are left out of the log
        // entirely.
        String logStr = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n" +
                String.format("mToken = %s\n", mask(mToken)) +
                String.format("mOpenId = %s\n", mOpenId) +
                String.format("mRegisterType = %s\n", mRegisterType) +
                String.format("mPhone = %s\n", mPhone) +
                String.format("mUId = %s\n", mUId) +
                String.format("mNickname = %s\n", mNickname) +
                String.format("mPhotoMd5 = %s\n", mPhotoMd5) +
                String.format("mVerificationCode = %s\n", mask(mVerificationCode)) +
                String.format("mPhotoURL = %s\n", mPhotoURL) +
                "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";
        LogUtil.d(logStr);
    }

    // 日志中隐藏敏感信息
    private static String mask(String value) {
        // A null or empty value is returned unchanged, so the log shows "null" or a blank. Any
        // other value becomes six asterisks, which also hides its length.
        return TextUtils.isEmpty(value) ? value : "******";
    }

    // 以下解析数据
    public static ChxAccount valuesOfV3(GetAuthorityResponse oAuthTokenVO, OAuthUserInfoResponse userInfoVO, PlatformXLinkResponse userVO) {
        // oAuthTokenVO is read without a null check, so it must be non-null. userInfoVO and userVO
        // may be null, and then their fields keep the defaults.
        ChxAccount account = new ChxAccount();
        account.setToken(oAuthTokenVO.getAccess_token());
        account.setOpenId(oAuthTokenVO.getOpenid());
        account.setRegisterType(REGISTER_TYPE_PHONE);
        // The timestamp is taken when the account is built, not when the server issued the token.
        account.setTokenTimestamp(System.currentTimeMillis());

        if (userInfoVO != null) {
            account.setPhone(userInfoVO.getCellphone());
            account.setUId(userInfoVO.getUid());
            account.setNickname(userInfoVO.getNick_name());
            account.setPhotoMd5(userInfoVO.getAvatar_key());
            account.setPhotoURL(userInfoVO.getAvatar_url());
        }

        if (userVO != null) {
            account.setXLink_user_id(userVO.getUser_id());
            account.setXLink_access_token(userVO.getAccess_token());
            account.setXlink_refresh_token(userVO.getRefresh_token());
            // expire_in is converted to an int and multiplied by 1000, so 7200 becomes 7200000.
            // Values above 2147483 overflow int arithmetic. A non-numeric string throws
            // NumberFormatException.
            account.setXLink_expire_in(Integer.valueOf(userVO.getExpire_in()) * 1000);
            account.setXLink_authorize(userVO.getAuthorize());
        }

        return account;
    }

    /**
     * Performs the same steps as valuesOfV3 but reads its token and open id from a
     * GetOAuthTokenResponse; it has the same non-null rule for oAuthTokenVO.
     */
    public static ChxAccount valuesOfV2(GetOAuthTokenResponse oAuthTokenVO, OAuthUserInfoResponse userInfoVO, PlatformXLinkResponse userVO) {
        ChxAccount account = new ChxAccount();
        account.setToken(oAuthTokenVO.getAccess_token());
        account.setOpenId(oAuthTokenVO.getOpenid());
        account.setRegisterType(REGISTER_TYPE_PHONE);
        account.setTokenTimestamp(System.currentTimeMillis());

        if (userInfoVO != null) {
            account.setPhone(userInfoVO.getCellphone());
            account.setUId(userInfoVO.getUid());
            account.setNickname(userInfoVO.getNick_name());
            account.setPhotoMd5(userInfoVO.getAvatar_key());
            account.setPhotoURL(userInfoVO.getAvatar_url());
        }

        if (userVO != null) {
            account.setXLink_user_id(userVO.getUser_id());
            account.setXLink_access_token(userVO.getAccess_token());
            account.setXlink_refresh_token(userVO.getRefresh_token());
            account.setXLink_expire_in(Integer.valueOf(userVO.getExpire_in()) * 1000);
            account.setXLink_authorize(userVO.getAuthorize());
        }

        return account;
    }

    public int getExpireIn() {
        return mExpireIn;
    }

    public void setExpireIn(int mExpireIn) {
        this.mExpireIn = mExpireIn;
        mHasChange = true;
    }

    public long getTokenTimestamp() {
        return mTokenTimestamp;
    }

    public void setTokenTimestamp(long mTokenTimestamp) {
        this.mTokenTimestamp = mTokenTimestamp;
        mHasChange = true;
    }

    public int getActivity() {
        return mActivity;
    }

    public void setActivity(int mActivity) {
        this.mActivity = mActivity;
        mHasChange = true;
    }

    public String getPKey() {
        return mPKey;
    }

    public void setPKey(String mPKey) {
        this.mPKey = mPKey;
        mHasChange = true;
    }

    public int getXLink_user_id() {
        return mXLink_user_id;
    }

    public void setXLink_user_id(int XLink_user_id) {
        this.mXLink_user_id = XLink_user_id;
        mHasChange = true;
    }

    public String getXLink_access_token() {
        return mXLink_access_token;
    }

    public void setXLink_access_token(String XLink_access_token) {
        this.mXLink_access_token = XLink_access_token;
        mHasChange = true;
    }

    public String getXlink_refresh_token() {
        return mXlink_refresh_token;
    }

    public void setXlink_refresh_token(String xlink_refresh_token) {
        this.mXlink_refresh_token = xlink_refresh_token;
        mHasChange = true;
    }

    public int getXLink_expire_in() {
        return mXLink_expire_in;
    }

    public void setXLink_expire_in(int XLink_expire_in) {
        this.mXLink_expire_in = XLink_expire_in;
        mHasChange = true;
    }

    public String getXLink_authorize() {
        return mXLink_authorize;
    }

    public void setXLink_authorize(String XLink_authorize) {
        this.mXLink_authorize = XLink_authorize;
        mHasChange = true;
    }

    public ExtraProperty getExtraProperty() {
        return mExtraProperty;
    }

    public void parserExtraProperty(String extraPropertyString) {
        // Replaces the whole extension record but does not raise mHasChange, unlike the field
        // setters.
        mExtraProperty = ExtraProperty.parserWizardRecordString(extraPropertyString);
    }

    /**
     * 通过ChxRestful刷新并返回AccessToken
     */
    public synchronized String getNewAccessTokenIfNeed() {
        ChxRestful chxRestful = ChxRestful.getInstance();
        return chxRestful.refreshToken(this);
    }

    public boolean hasChange() {
        return mHasChange;
    }

    /**
     * The next call to any field setter raises the flag again.
     */
    public void setChangeToFalse() {
        this.mHasChange = false;
    }

    /**
     * 扩展字段
     */
    public static class ExtraProperty {
        /**
         * The JSON key for the wizard record. It is the same as the field name below, which lets
         * Gson fill that field when parsing.
         */
        public static final String KEY_WIZARD_RECORD = "wizard_record";
        public Wizard wizard_record = new Wizard();

        public static class Wizard {
            public static final String UNREAD = "0";
            public static final String READ = "1";

            /**
             * Map key under which smart_plan is written in the record string.
             */
            public static final String MAP_KEY_WIZARD_SP = "smart_plan";

            // 就是{"smart_plan":"0","key":"value"}
            public String smart_plan = UNREAD;   // 新手引导智能场景视频, 0:尚未阅读新手引导视频，1:已阅读过新手引导视频

            public Wizard() {
            }

            // 根据实例获取wizardrecord对应的map
            private Map<String, String> getWizardRecordMap() {
                // The map holds a single entry, so the record string below contains exactly one
                // pair.
                Map<String, String> map = new HashMap<>();
                map.put(MAP_KEY_WIZARD_SP, smart_plan);
                return map;
            }

            /**
             * 将wizardRecord实例内容转化为存储字符
             */
            public String getWizardRecordString() {
                // Each entry is written as a quoted "key":"value" pair and the result is wrapped
                // in braces. With smart_plan "1" this gives {"smart_plan":"1"}. Values are
                // inserted as they are, with no escaping.
                Map<String, String> map = getWizardRecordMap();
                StringBuilder sb = new StringBuilder();
                for (String key : map.keySet()) {
                    // Adds a comma before every pair except the first, using the builder's current
                    // contents as the test.
                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.append(",");
                    }
                    sb.append(String.format("\"%s\":\"%s\"", key, map.get(key)));
                }
                return String.format("{%s}", sb.toString());
            }


        }

        /**
         * With default values this gives {"wizard_record":{"smart_plan":"0"}}.
         * parserWizardRecordString reads this format back.
         */
        public String string() {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("\"%s\":%s", KEY_WIZARD_RECORD, wizard_record.getWizardRecordString()));
            return String.format("{%s}", sb.toString());
        }


        /**
         * 转化扩展字段字符串为ExtraProperty实例，字符串为空时返回默认实例
         */
        public static ExtraProperty parserWizardRecordString(String extraPropertyString) {
            ExtraProperty extraProperty = new ExtraProperty();
            // A null or empty string returns a default instance whose smart_plan is UNREAD.
            if (TextUtils.isEmpty(extraPropertyString)) {
                return extraProperty;
            }
            Gson gson = new Gson();
            // Gson builds the result through ExtraProperty's no-argument constructor, so a key
            // missing from the string keeps its field default. Malformed JSON makes Gson throw. On
            // this path, the instance created above is discarded.
            return gson.fromJson(extraPropertyString, ExtraProperty.class);
        }
    }

}
