/*
 * Models a signed-in user: profile fields, the OAuth token and open ID from the account service,
 * and a second set of XLink platform credentials with their lifetime. The static valuesOfV2 and
 * valuesOfV3 factories fill a new instance from login responses. Each setter raises a change flag
 * that callers read with hasChange and clear with setChangeToFalse. getNewAccessTokenIfNeed checks
 * the stored XLink token and its age against the SDK's current token, and asks SmartHomeAgent for
 * a refresh when either check fails. The nested ExtraProperty holds a small wizard record that is
 * written and read as JSON text.
 */
package com.draberen.smarthome.lib.smartdevicev2.account;

import android.text.TextUtils;

import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.google.gson.Gson;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetAuthorityResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.GetOAuthTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.response.OAuthUserInfoResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.PlatformXLinkResponse;
import com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.user.gson.response.RefreshTokenResponse;
import com.draberen.smarthome.lib.smartdevicev2.manager.SmartHomeAgent;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartisanAccount {
    /**
     * Codes kept in mRegisterType; both factories store REGISTER_TYPE_PHONE.
     */
    public static final int REGISTER_TYPE_PHONE = 0;
    public static final int REGISTER_TYPE_EMAIL = 1;

    public String getSecret() {
        return mSecret;
    }

    public void setSecret(String secret) {
        mSecret = secret;
        mHasChange = true;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
        mHasChange = true;
    }

    /**
     * 手机号字符串，用户拥有的手机号
     *
     * @return 手机号码
     */
    public String getPhone() {
        return mPhone;
    }

    /**
     * 手机号字符串，用户拥有的手机号
     *
     * @param phone 手机号码
     */
    public void setPhone(String phone) {
        mPhone = phone;
        mHasChange = true;
    }

    /**
     * uid，用户ID
     *
     * @return uid
     */
    public int getUId() {
        return mUId;
    }

    /**
     * uid，用户ID
     *
     * @param UId uid
     */
    public void setUId(int UId) {
        mUId = UId;
        mHasChange = true;
    }

    /**
     * 昵称
     *
     * @return 昵称
     */
    public String getNickname() {
        return mNickname;
    }

    /**
     * 昵称
     *
     * @param nickname 昵称
     */
    public void setNickname(String nickname) {
        mNickname = nickname;
        mHasChange = true;
    }

    /**
     * 头像名称
     *
     * @return MD5
     */
    public String getPhotoMd5() {
        return mPhotoMd5;
    }

    /**
     * 头像名称
     *
     * @param photoMd5 MD5
     */
    public void setPhotoMd5(String photoMd5) {
        mPhotoMd5 = photoMd5;
        mHasChange = true;
    }

    /**
     * 验证码
     *
     * @return 验证码
     */
    public String getVerificationCode() {
        return mVerificationCode;
    }

    /**
     * 验证码
     *
     * @param verificationCode 验证码
     */
    public void setVerificationCode(String verificationCode) {
        mVerificationCode = verificationCode;
        mHasChange = true;
    }

    /**
     * 注册类型 {@link #REGISTER_TYPE_PHONE}:0-手机号注册, {@link #REGISTER_TYPE_EMAIL}:1-邮箱注册
     *
     * @return 注册类型
     */
    public int getRegisterType() {
        return mRegisterType;
    }

    /**
     * 注册类型 {@link #REGISTER_TYPE_PHONE}:0-手机号注册, {@link #REGISTER_TYPE_EMAIL}:1-邮箱注册
     *
     * @param registerType 注册类型
     */
    public void setRegisterType(int registerType) {
        mRegisterType = registerType;
        mHasChange = true;
    }

    /**
     * 密码
     *
     * @return 密码
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * 密码
     *
     * @param password 密码
     */
    public void setPassword(String password) {
        mPassword = password;
        mHasChange = true;
    }

    /**
     * 头像地址，为空时返回默认值
     *
     * @return URL
     */
    public String getPhotoURL() {
        // Null and empty both fall back to the non-empty CHANGHUXI constant, so callers never
        // receive null or an empty string even though the field may hold either.
        if (TextUtils.isEmpty(mPhotoURL)) return CHANGHUXI;
        return mPhotoURL;
    }

    /**
     * 头像地址
     *
     * @param photoURL URL
     */
    public void setPhotoURL(String photoURL) {
        mPhotoURL = photoURL;
        mHasChange = true;
    }

    /**
     * 请求鉴权时用的 token
     *
     * @return token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * 请求鉴权时用的 token
     *
     * @param token token
     */
    public void setToken(String token) {
        mToken = token;
        mHasChange = true;
    }

    /**
     * 验证码地址
     *
     * @return 存储地址
     */
    public String getVerifyCodeURL() {
        return mVerifyCodeURL;
    }

    /**
     * 验证码地址
     *
     * @param verifyCodeURL 存储地址
     */
    public void setVerifyCodeURL(String verifyCodeURL) {
        mVerifyCodeURL = verifyCodeURL;
        mHasChange = true;
    }

    /**
     * imei的绑定状态
     *
     * @return 绑定状态
     */
    public int getImeiCheck() {
        return mImeiCheck;
    }

    /**
     * imei的绑定状态
     *
     * @param imeiCheck 绑定状态
     */
    public void setImeiCheck(int imeiCheck) {
        mImeiCheck = imeiCheck;
        mHasChange = true;
    }

    /**
     * imei绑定的手机号
     *
     * @return 手机号
     */
    public String getImeiBindCellphone() {
        return mImeiBindCellphone;
    }

    /**
     * imei绑定的手机号
     *
     * @param imeiBindCellphone 手机号
     */
    public void setImeiBindCellphone(String imeiBindCellphone) {
        mImeiBindCellphone = imeiBindCellphone;
        mHasChange = true;
    }

    /**
     * Token and verification code print as "***" when set and as null otherwise; password, secret
     * and XLink fields are left out of the dump entirely.
     */
    public void log() {
        String s = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
        s += String.format("mToken = %s\n", mToken == null ? null : "***");
        s += String.format("mOpenId = %s\n", mOpenId);
        s += String.format("mRegisterType = %s\n", mRegisterType);
        s += String.format("mPhone = %s\n", mPhone);
        s += String.format("mUId = %s\n", mUId);
        s += String.format("mNickname = %s\n", mNickname);
        s += String.format("mPhotoMd5 = %s\n", mPhotoMd5);
        s += String.format("mVerificationCode = %s\n", mVerificationCode == null ? null : "***");
        s += String.format("mPhotoURL = %s\n", mPhotoURL);
        s += "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";
        LogUtil.d(s);
    }

    private String mSecret;
    private String mToken;
    private String mOpenId;
    /**
     * Phone, nickname, photo MD5 and verification code start as empty strings, while token, open
     * ID, secret and password start as null, so checks on them must handle both forms.
     */
    private String mPhone = "";
    private int mRegisterType;
    private int mUId;
    private String mNickname = "";
    private String mPhotoMd5 = "";
    private String mVerificationCode = "";
    private String mPassword;
    // mPhotoURL 为空时使用默认值
    private String mPhotoURL;
    private String mVerifyCodeURL;
    private int mImeiCheck = 1;
    private String mImeiBindCellphone;
    /**
     * mExpireIn keeps the XLink lifetime as received, in seconds, while mXLink_expire_in keeps the
     * same lifetime in milliseconds; only the millisecond value enters the refresh check.
     */
    private int mExpireIn = 0;
    /**
     * Milliseconds since the epoch when a factory built this object; the refresh check measures
     * token age from here.
     */
    private long mTokenTimestamp = 0L;
    private int mActivity = 0;
    private String mPKey = "";
    private int mXLink_user_id = 0;
    private String mXLink_access_token = "";
    private String mXlink_refresh_token = "";
    private int mXLink_expire_in = 0;
    private String mXLink_authorize = "";
    private List<String> mProductIds = new ArrayList<>();
    /**
     * Only setChangeToFalse clears this; the constructor and parserExtraProperty leave it
     * untouched.
     */
    private boolean mHasChange = false;
    private ExtraProperty mExtraProperty = new ExtraProperty();

    /**
     * With defaults, string() yields {"wizard_record":{"smart_plan":"0"}}. The public field names
     * match those JSON keys, so parserWizardRecordString can read the same text back through Gson.
     */
    public static class ExtraProperty {
        public static final String KEY_WIZARD_RECORD = "wizard_record";
        public Wizard wizard_record = new Wizard();

        public static class Wizard {
            public static final String MAP_KEY_WIZARD_SP = "smart_plan";
            public static final String READ = "1";
            public static final String UNREAD = "0";
            /**
             * Starts as UNREAD's value "0"; READ and UNREAD are the two values defined for it.
             */
            public String smart_plan = "0";

            private Map<String, String> getWizardRecordMap() {
                Map<String, String> map = new HashMap<>();
                map.put(MAP_KEY_WIZARD_SP, smart_plan);
                return map;
            }

            /**
             * A comma goes before every entry except the first, detected by the builder still
             * being empty; with the one default entry the result is {"smart_plan":"0"}.
             */
            public String getWizardRecordString() {
                Map<String, String> map = getWizardRecordMap();
                StringBuilder builder = new StringBuilder();
                for (String key : map.keySet()) {
                    if (!TextUtils.isEmpty(builder.toString())) {
                        builder.append(",");
                    }
                    builder.append(String.format("\"%s\":\"%s\"", key, map.get(key)));
                }
                return String.format("{%s}", builder.toString());
            }
        }

        public String string() {
            String content = "";
            // Nests the wizard object under the wizard_record key, then wraps it in the outer
            // braces.
            content += String.format("\"%s\":%s", KEY_WIZARD_RECORD, wizard_record.getWizardRecordString());
            content = String.format("{%s}", content);
            return content;
        }

        public static ExtraProperty parserWizardRecordString(String wizardRecord) {
            ExtraProperty ep = new ExtraProperty();
            // Null or empty input returns a fresh default instance. Other text goes to Gson, which
            // throws on malformed JSON. Because ExtraProperty has a no-argument constructor, keys
            // absent from the JSON keep their field initializers.
            if (!TextUtils.isEmpty(wizardRecord)) {
                Gson gson = new Gson();
                ep = gson.fromJson(wizardRecord, ExtraProperty.class);
            }
            return ep;
        }
    }

    public SmartisanAccount() {
        // Both factories go through this constructor, so every account they build starts with this
        // one product ID.
        mProductIds.add("160fa6b1b95b03e9160fa6b1b95b2401");
    }

    private static final String CHANGHUXI = "ChangHuXi";

    /**
     * 由 GetAuthorityResponse 获取 SmartisanAccount 对象
     */
    public static SmartisanAccount valuesOfV3(GetAuthorityResponse loginResponse,
                                              OAuthUserInfoResponse response, PlatformXLinkResponse xlinkResponse) {
        // loginResponse is dereferenced at once and must be non-null. The user-info and XLink
        // responses may each be null, which leaves the defaults: empty profile strings, XLink user
        // ID 0 and empty XLink tokens.
        SmartisanAccount sLoginResponse = new SmartisanAccount();
        sLoginResponse.setToken(loginResponse.getAccess_token());
        sLoginResponse.setOpenId(loginResponse.getOpenid());
        sLoginResponse.setRegisterType(SmartisanAccount.REGISTER_TYPE_PHONE);
        // The timestamp is taken when the object is built, so the expiry window counts from this
        // moment, not from when the server issued the token.
        sLoginResponse.setTokenTimestamp(System.currentTimeMillis());
        if (response != null) {
            sLoginResponse.setPhone(response.getCellphone());
            sLoginResponse.setUId(response.getUid());
            sLoginResponse.setNickname(response.getNick_name());
            sLoginResponse.setPhotoMd5(response.getAvatar_key());
            sLoginResponse.setPhotoURL(response.getAvatar_url());
        }
        if (xlinkResponse != null) {
            sLoginResponse.setXLink_user_id(xlinkResponse.getUser_id());
            sLoginResponse.setXLink_access_token(xlinkResponse.getAccess_token());
            sLoginResponse.setXlink_refresh_token(xlinkResponse.getRefresh_token());
            sLoginResponse.setExpireIn(Integer.valueOf(xlinkResponse.getExpire_in()));
            // Example: an expire_in of 7200 stores 7200 in mExpireIn and 7,200,000 in
            // mXLink_expire_in, so the refresh check fires after two hours.
            sLoginResponse.setXLink_expire_in(Integer.valueOf(xlinkResponse.getExpire_in()) * 1000);
            sLoginResponse.setXLink_authorize(xlinkResponse.getAuthorize());
        }
        return sLoginResponse;
    }

    /**
     * 由 GetOAuthTokenResponse 获取 SmartisanAccount 对象
     */
    public static SmartisanAccount valuesOfV2(GetOAuthTokenResponse getOAuthTokenResponse, OAuthUserInfoResponse response, PlatformXLinkResponse
            platformXLinkResponse) {
        // Maps fields exactly as valuesOfV3 does; only the source of the access token and open ID
        // differs. The same null rules and timestamp timing apply.
        SmartisanAccount sLoginResponse = new SmartisanAccount();
        sLoginResponse.setToken(getOAuthTokenResponse.getAccess_token());
        sLoginResponse.setOpenId(getOAuthTokenResponse.getOpenid());
        sLoginResponse.setRegisterType(SmartisanAccount.REGISTER_TYPE_PHONE);
        sLoginResponse.setTokenTimestamp(System.currentTimeMillis());
        if (response != null) {
            sLoginResponse.setPhone(response.getCellphone());
            sLoginResponse.setUId(response.getUid());
            sLoginResponse.setNickname(response.getNick_name());
            sLoginResponse.setPhotoMd5(response.getAvatar_key());
            sLoginResponse.setPhotoURL(response.getAvatar_url());
        }
        if (platformXLinkResponse != null) {
            sLoginResponse.setXLink_user_id(platformXLinkResponse.getUser_id());
            sLoginResponse.setXLink_access_token(platformXLinkResponse.getAccess_token());
            sLoginResponse.setXlink_refresh_token(platformXLinkResponse.getRefresh_token());
            sLoginResponse.setExpireIn(Integer.valueOf(platformXLinkResponse.getExpire_in()));
            sLoginResponse.setXLink_expire_in(Integer.valueOf(platformXLinkResponse.getExpire_in()) * 1000);
            sLoginResponse.setXLink_authorize(platformXLinkResponse.getAuthorize());
        }
        return sLoginResponse;
    }

    /**
     * xlink token 过期时间
     */
    public int getExpireIn() {
        return mExpireIn;
    }

    /**
     * xlink token 过期时间
     */
    public void setExpireIn(int expireIn) {
        mExpireIn = expireIn;
        mHasChange = true;
    }

    /**
     * token 时间戳
     */
    public long getTokenTimestamp() {
        return mTokenTimestamp;
    }

    /**
     * token 时间戳
     */
    public void setTokenTimestamp(long tokenTimestamp) {
        mTokenTimestamp = tokenTimestamp;
        mHasChange = true;
    }

    /**
     * 激活状态
     */
    public int getActivity() {
        return mActivity;
    }

    /**
     * 激活状态
     */
    public void setActivity(int activity) {
        mActivity = activity;
        mHasChange = true;
    }

    public String getPKey() {
        return mPKey;
    }

    public void setPKey(String PKey) {
        mPKey = PKey;
        mHasChange = true;
    }

    /**
     * 用户id
     */
    public int getXLink_user_id() {
        return mXLink_user_id;
    }

    /**
     * 用户id
     */
    public void setXLink_user_id(int XLink_user_id) {
        mXLink_user_id = XLink_user_id;
        mHasChange = true;
    }

    /**
     * 访问令牌
     */
    public String getXLink_access_token() {
        return mXLink_access_token;
    }

    /**
     * 访问令牌
     */
    public void setXLink_access_token(String XLink_access_token) {
        mXLink_access_token = XLink_access_token;
        mHasChange = true;
    }

    /**
     * 刷新 xlink token 用的令牌
     */
    public String getXlink_refresh_token() {
        return mXlink_refresh_token;
    }

    /**
     * 刷新 xlink token 用的令牌
     */
    public void setXlink_refresh_token(String xlink_refresh_token) {
        mXlink_refresh_token = xlink_refresh_token;
        mHasChange = true;
    }

    /**
     * 过期时间
     */
    public int getXLink_expire_in() {
        return mXLink_expire_in;
    }

    /**
     * 过期时间
     */
    public void setXLink_expire_in(int XLink_expire_in) {
        mXLink_expire_in = XLink_expire_in;
        mHasChange = true;
    }

    /**
     * 平台授权码
     */
    public String getXLink_authorize() {
        return mXLink_authorize;
    }

    /**
     * 平台授权码
     */
    public void setXLink_authorize(String XLink_authorize) {
        mXLink_authorize = XLink_authorize;
        mHasChange = true;
    }

    /**
     * 产品ID列表
     */
    public List<String> getProductIds() {
        return mProductIds;
    }

    /**
     * 获取附加属性
     */
    public ExtraProperty getExtraProperty() {
        return mExtraProperty;
    }

    /**
     * 解析附加属性
     */
    public void parserExtraProperty(String extraProperty) {
        // Replaces the whole ExtraProperty, so any earlier wizard values are dropped. The change
        // flag stays as it was.
        mExtraProperty = ExtraProperty.parserWizardRecordString(extraProperty);
    }

    /**
     * 内部检验，是否需要更新 AccessToken
     */
    public synchronized String getNewAccessTokenIfNeed() {
        // The method is synchronized on this account, so concurrent callers on the same instance
        // cannot run the check and refresh at the same time.
        String xLinkAccessToken = getXLink_access_token();
        String curAccessToken = XLinkSDK.getUserManager().getAccessToken();
        String newAccessToken = xLinkAccessToken;
        long now = System.currentTimeMillis();
        // Refresh when the SDK holds a different token or the token is past its lifetime. Example:
        // timestamp T with 7,200,000 ms refreshes once now exceeds T + 7,200,000. A null stored
        // token equals a null SDK token under TextUtils.equals.
        if (!TextUtils.equals(xLinkAccessToken, curAccessToken) || now > mTokenTimestamp + (mXLink_expire_in)) {
            LogUtil.d("The access token need to refresh.");
            RefreshTokenResponse response = SmartHomeAgent.getInstance().refreshToken(this);
            // A null response leaves the stored token as the result, even if it has expired.
            if (null != response) {
                // The new token is only returned; this method sets no field of this account.
                newAccessToken = response.getAccess_token();
            }
        }
        return newAccessToken;
    }

    /**
     * 判断当前用户信息有没有修改
     */
    public boolean hasChange() {
        return mHasChange;
    }

    /**
     * 标识当前的用户信息是没有修改的
     */
    public void setChangeToFalse() {
        // This is the only method that clears the flag; any later setter call raises it again.
        mHasChange = false;
    }
}
