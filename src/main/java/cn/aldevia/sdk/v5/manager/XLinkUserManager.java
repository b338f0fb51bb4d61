/*
 * Process-wide singleton that holds the current user's credentials and gives them to the REST
 * layer as both the account and the plugin auth provider. Setters that change a field of an
 * existing user push the auth string and uid into the core SDK's authorizer; setUser and setUid
 * push even with no user. Plugin access tokens are kept apart in a concurrent map keyed by plugin
 * type. Logout, single-sign kick-off and token expiry all first blank the credentials and then
 * notify the registered listener with a different reason; only logout keeps the SDK running and
 * just disconnects the cloud.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.restful.XLinkAuthProvider;
import cn.aldevia.restful.XLinkPluginAuthProvider;
import cn.aldevia.restful.api.plugin.PluginTypeEnum;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.common.http.HttpCallback;
import cn.aldevia.sdk.common.http.HttpRequest;
import cn.aldevia.sdk.common.http.HttpResponse;
import cn.aldevia.sdk.common.http.HttpRunnable;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XLinkUserManager implements XLinkAuthProvider, XLinkPluginAuthProvider {

    private static final String TAG = "XLinkUserManager";

    /**
     * Created by init in the constructor and replaced rather than nulled on logout, but
     * setUser(null) can still clear it, so every getter checks for null.
     */
    private XLinkUser mUser;

    private XLinkUserListener mListener;

    /**
     * 插件授权用户的 ACCESS TOKEN，应该和 {@link PluginTypeEnum} 一一对应。
     */
    private Map<PluginTypeEnum, String> mPluginAccessTokens = new ConcurrentHashMap<>();

    /**
     * Calling init here means mUser is non-null right after construction.
     */
    private XLinkUserManager() {
        init();
    }

    private static class LazyHolder {
        /**
         * The holder class is only initialized on the first getInstance call, and class
         * initialization makes that creation happen once across threads.
         */
        private static final XLinkUserManager instance = new XLinkUserManager();
    }

    /**
     * 判断用户id是否失效，如果参数值为0，返回当前用户id
     *
     * @param uid
     * @return
     */
    public static int getCurrentUserIdIfUserInvalid(int uid) {
        // For example, uid 0 becomes the current user's uid (itself 0 without a user), while uid
        // 42 is returned unchanged.
        if (isInvalidUserId(uid)) {
            uid = XLinkUserManager.getInstance().getUid();
        }
        return uid;
    }

    public XLinkUser getUser() {
        return mUser;
    }

    public void setUser(XLinkUser user) {
        // Sync runs even for null; the getters then push a null auth string and uid 0 to the core.
        this.mUser = user;
        // 同步用户数据到内核
        updateUserInstance();
    }

    public void setExpiredTime(int expiredTime) {
        if (mUser != null) {
            mUser.setExpiredTime(expiredTime);
            // 同步用户数据到内核
            updateUserInstance();
        }
    }

    public void setCloudAuthString(String authString) {
        if (mUser != null) {
            mUser.setAuthString(authString);
            // 同步用户数据到内核
            updateUserInstance();
        }
    }

    @Override
    public void setAccessToken(String accessToken) {
        if (mUser != null) {
            mUser.setAccessToken(accessToken);
            // 同步用户数据到内核
            updateUserInstance();
        }
    }

    public void setUid(int uid) {
        // Unlike the other setters, sync runs even without a user, pushing the existing values.
        if (mUser != null) {
            mUser.setUid(uid);
        }
        // 同步用户数据到内核
        updateUserInstance();
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        if (mUser != null) {
            mUser.setRefreshToken(refreshToken);
            // 同步用户数据到内核
            updateUserInstance();
        }
    }

    @Override
    public void onReauthorization() {
        // A reauthorization request is treated as an expired token: credentials are blanked, the
        // SDK is stopped and listeners get TOKEN_EXPIRED.
        tokenExpired();
    }

    @Override
    public String getPluginAppId(PluginTypeEnum accountType) {
        return XLinkSDK.getConfig().getXLinkApiConfig().getPluginId(accountType);
    }

    @Override
    public String getPluginAccessToken(PluginTypeEnum accountType) {
        // ConcurrentHashMap rejects null keys, so a null type is answered with null instead of
        // reaching get.
        if(accountType == null) {
            return null;
        }
        return mPluginAccessTokens.get(accountType);
    }

    @Override
    public void setPluginAccessToken(PluginTypeEnum accountType, String accessToken) {
        if(accountType == null) {
            return;
        }

        mPluginAccessTokens.put(accountType, accessToken);
    }

    @Override
    public String getAccessToken() {
        return mUser != null ? mUser.getAccessToken() : null;
    }

    @Override
    public String getRefreshToken() {
        return mUser != null ? mUser.getRefreshToken() : null;
    }

    public int getExpiredTime() {
        // With no user the numeric getters fall back to 0, the same value isInvalidUserId treats
        // as invalid.
        return mUser != null ? mUser.getExpiredTime() : 0;
    }

    public int getAppId() {
        return mUser != null ? mUser.getAppId() : 0;
    }

    public int getUid() {
        return mUser != null ? mUser.getUid() : 0;
    }

    public String getAuthString() {
        return mUser != null ? mUser.getAuthString() : null;
    }

    public void removeDeviceSubscribedInfo(int uid, int deviceId, final String devTag,
                                           final HttpCallback callback) {
        XLog.d(TAG, "remove pairing info:" + devTag);
        // The pairing session is looked up by device tag in the core device manager.
        PairingReadable pairingSession = XLinkCoreDeviceManager.getInstance().getReadablePairingSession(devTag);
        // The request is sent only with a valid pairing session, a positive device id and protocol
        // version 6 or newer; otherwise nothing is sent and the caller's callback is never called.
        if ((pairingSession != null && pairingSession.isPairingSessionValid())
                && deviceId > 0
                && ProtocolManager.getInstance().getProtocolVersion() >= 6) {
            XLinkHttpProxy.getInstance().deleteDeviceSubscribedInfo(uid, deviceId)
                    .enqueue(new HttpCallback<String>() {
                        @Override
                        public void onSuccess(HttpRunnable<String> httpRunnable, HttpResponse<String> response) {
                            XLog.d(TAG, "remove device pairing info success:" + devTag);
                            if (callback != null) {
                                callback.onSuccess(httpRunnable, response);
                            }
                        }

                        @Override
                        public void onError(HttpRunnable<String> httpRunnable, HttpResponse<String> response, Throwable tr) {
                            XLog.d(TAG, "remove device pairing info fail:" + devTag);
                            if (callback != null) {
                                callback.onError(httpRunnable, response, tr);
                            }
                        }

                        @Override
                        public void onCancel(HttpRunnable<String> httpRunnable, HttpRequest req) {
                            if (callback != null) {
                                callback.onCancel(httpRunnable, req);
                            }
                        }
                    });
        }
    }

    public static XLinkUserManager getInstance() {
        return LazyHolder.instance;
    }

    public static boolean isInvalidUserId(int uid) {
        // Only 0 is invalid; negative ids pass this check.
        return uid == 0;
    }

    public void setUserManagerListener(XLinkUserListener listener) {
        this.mListener = listener;
    }

    public void init() {
        initUser();
    }

    public boolean isUserAuthorized() {
        // Requires a positive app id and a non-empty auth string; uid and tokens are not checked,
        // so after cleanBeforeLogout this returns false.
        return mUser != null && mUser.getAppId() > 0 && !StringUtil.isEmpty(mUser.getAuthString());
    }

    /**
     * Unlike the other two paths, only the cloud link is dropped here and the SDK keeps running.
     */
    public void logout() {
        // 恢复用户信息
        cleanBeforeLogout();
        // 断开云端连接
        XLinkSDK.disconnectCloud();
        // 调用外部注册的监听器
        if (mListener != null) {
            // The listener is called after the credentials are cleared, so a callback that reads
            // them sees blank values.
            mListener.onUserLogout(XLinkUserListener.LogoutReason.USER_LOGOUT);
        }
    }

    void singleSignKickOff() {
        // 恢复用户信息
        cleanBeforeLogout();
        // 停止 SDK
        XLinkSDK.stop();
        // 调用外部注册的监听器
        if (mListener != null) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.SINGLE_SIGN_KICK_OFF);
        }
    }

    /**
     * 登出之前的所有恢复操作，会清除账号相关信息。
     */
    public void cleanBeforeLogout() {
        XLog.d(TAG, "clean user info");
        if (mUser != null) {
            // Credentials become empty strings and uid 0, while app id and expiry time are kept.
            mUser.setRefreshToken("");
            mUser.setAccessToken("");
            mUser.setAuthString("");
            mUser.setUid(0);
        }
        else {
            // 使用空对象代替 null, 以免出现空指针
            mUser = new XLinkUser();
        }
        // 同步用户数据到内核
        updateUserInstance();
    }

    private void initUser() {
        if (mUser == null) {
            mUser = new XLinkUser();
        }
    }

    /**
     * 更新内核用户信息
     */
    private void updateUserInstance() {
        // Only the auth string and uid reach the core; access and refresh tokens stay in this
        // manager.
        XLinkCoreSDK.getInstance().getXLinkCoreUserAuthorize()
                .setAuthString(getAuthString())
                .setUid(getUid());
    }

    private void tokenExpired() {
        // 恢复用户信息
        cleanBeforeLogout();
        // 停止 SDK
        XLinkSDK.stop();
        // 调用外部注册的监听器
        if (mListener != null) {
            mListener.onUserLogout(XLinkUserListener.LogoutReason.TOKEN_EXPIRED);
        }

    }
}
