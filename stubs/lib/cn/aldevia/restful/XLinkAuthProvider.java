// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful;

public interface XLinkAuthProvider {
    String getAccessToken();

    String getRefreshToken();

    void setAccessToken(String accessToken);

    void setRefreshToken(String refreshToken);

    /** The cloud refused the token: the user has to sign in again. */
    void onReauthorization();
}
