// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.listener;

public interface XLinkUserListener {
    enum LogoutReason { USER_LOGOUT, SINGLE_SIGN_KICK_OFF, TOKEN_EXPIRED }

    void onUserLogout(LogoutReason reason);
}
