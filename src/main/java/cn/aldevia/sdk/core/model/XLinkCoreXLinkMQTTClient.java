/*
 * Mutable record describing one MQTT client: its owning app, client id, host URL, credentials,
 * keep-alive, instance id, a type code and a dealloced flag. Accessors store and return values
 * without checks, so nothing here ties mType to the three CLIENT_TYPE constants.
 */
package cn.aldevia.sdk.core.model;

public class XLinkCoreXLinkMQTTClient {
    /**
     * Type codes for mType: app 0, device 1, plain MQTT 2; setType accepts any int, including
     * values outside these three.
     */
    public static final int CLIENT_TYPE_APP = 0;
    public static final int CLIENT_TYPE_DEVICE = 1;
    public static final int CLIENT_TYPE_MQTT = 2;

    private XLinkCoreApp mApp;
    private String              mClientId;
    /**
     * Starts false; only setDealloced changes it and isDealloced reads it, and no other method in
     * this class acts on it.
     */
    private boolean             mDealloced;
    private String              mHostUrl;
    private int                 mInstanceId;
    /**
     * Held as a short, the same type as the keep-alive in XLinkCoreStartOpt and ProtocolConfig.
     */
    private short               mKeepAlive;
    private String              mPassword;
    private int                 mType;
    private String              mUsername;

    public XLinkCoreApp getApp() {
        return mApp;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getHostUrl() {
        return mHostUrl;
    }

    public int getInstanceId() {
        return mInstanceId;
    }

    public short getKeepAlive() {
        return mKeepAlive;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getType() {
        return mType;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean isDealloced() {
        return mDealloced;
    }

    public void setApp(XLinkCoreApp mApp) {
        this.mApp = mApp;
    }

    public void setClientId(String mClientId) {
        this.mClientId = mClientId;
    }

    public void setDealloced(boolean mDealloced) {
        this.mDealloced = mDealloced;
    }

    public void setHostUrl(String mHostUrl) {
        this.mHostUrl = mHostUrl;
    }

    public void setInstanceId(int mInstanceId) {
        this.mInstanceId = mInstanceId;
    }

    public void setKeepAlive(short mKeepAlive) {
        this.mKeepAlive = mKeepAlive;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }
}
