/*
 * Mutable bag of connection settings: SSL flag, host, port, username, password, a short keep-alive
 * and an auth resource string. Each field has a matching getter and setter that store and return
 * values as given, with no range or null checks.
 */
package cn.aldevia.sdk.core.model;

public class XLinkCoreStartOpt {
    /**
     * No field is initialised, so until the setters run the flag is false, the strings are null,
     * and port and keep-alive are 0.
     */
    private boolean         mEnableSSL;
    private String          mHost;
    private int             mPort;
    private String          mUsername;
    private String          mPassword;
    /**
     * Held as a short, so values above 32767 cannot be stored and a caller holding an int must
     * cast.
     */
    private short           mKeepAlive;
    private String          mAuthResouce;

    public String getAuthResouce() {
        return mAuthResouce;
    }

    public String getHost() {
        return mHost;
    }

    public short getKeepAlive() {
        return mKeepAlive;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getPort() {
        return mPort;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean isEnableSSL() {
        return mEnableSSL;
    }

    public void setAuthResouce(String mAuthResouce) {
        this.mAuthResouce = mAuthResouce;
    }

    public void setEnableSSL(boolean mEnableSSL) {
        this.mEnableSSL = mEnableSSL;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public void setKeepAlive(short mKeepAlive) {
        this.mKeepAlive = mKeepAlive;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setPort(int mPort) {
        this.mPort = mPort;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }
}
