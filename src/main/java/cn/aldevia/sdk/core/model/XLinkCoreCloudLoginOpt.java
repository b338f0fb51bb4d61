/*
 * Holds cloud login options as a mutable bean: an auth string and auth resource, a token, a user
 * id, an optional SSL factory provider and an HTTP tunnel flag. Setters store values as given,
 * with no checks. Until set, the strings and the provider stay null, the user id stays 0 and the
 * tunnel flag stays false.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

public class XLinkCoreCloudLoginOpt {
    private String mAuth;
    private String mAuthResource;
    private boolean mEnableHTTPTunnel = false;
    private SSLFactoryProviderable mSSLFactoryProvider;
    private String mToken;
    private int mUserId;

    public String getAuth() {
        return this.mAuth;
    }

    public String getAuthResource() {
        return this.mAuthResource;
    }

    public SSLFactoryProviderable getSSLFactoryProvider() {
        return this.mSSLFactoryProvider;
    }

    public String getToken() {
        return this.mToken;
    }

    public int getUserId() {
        return this.mUserId;
    }

    public boolean isEnableHTTPTunnel() {
        return this.mEnableHTTPTunnel;
    }

    public void setAuth(String auth) {
        this.mAuth = auth;
    }

    public void setAuthResource(String authResource) {
        this.mAuthResource = authResource;
    }

    public void setEnableHTTPTunnel(boolean enableHTTPTunnel) {
        this.mEnableHTTPTunnel = enableHTTPTunnel;
    }

    public void setSSLFactoryProvider(SSLFactoryProviderable SSLFactoryProvider) {
        this.mSSLFactoryProvider = SSLFactoryProvider;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }
}
