/*
 * Process-wide connection settings kept in one lazily created instance: defaultConfig and
 * getInstance both return the object built in the nested holder class. Server host and the two
 * ports take defaults from system properties read once when the class loads, so those properties
 * must be set before first use. The other settings are plain fields whose setters apply no checks
 * or locking, and the instance is shared by every caller.
 */
package cn.aldevia.sdk.v5.internal;

import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

public class ProtocolConfig {
    /**
     * A value given with -Dxlink.mqtt.host at launch replaces the built-in host; it is read only
     * once, when the class loads.
     */
    public static final String DEFAULT_SERVER_ADDRESS = System.getProperty("xlink.mqtt.host", "mqtt.cloud.example");
    /**
     * Integer.getInteger returns 1883 when the property is absent or not a valid integer, so a
     * mistyped value falls back silently.
     */
    public static final int DEFAULT_SERVER_PORT = Integer.getInteger("xlink.mqtt.port", 1883);
    /**
     * mServerPort is seeded from the plain port only, and setEnableSSL only flips a flag, so
     * enabling SSL does not switch the port by itself.
     */
    public static final int DEFAULT_SERVER_SSL_PORT = Integer.getInteger("xlink.mqtt.ssl.port", 1884);
    public static final short DEFAULT_LOCAL_KEEP_ALIVE = 60;
    public static final short DEFAULT_CLOUD_KEEP_ALIVE = 60;
    public static final int DEFAULT_LOCAL_PING_INTERVAL = 10 * 1000;
    public static final int DEFAULT_CLOUD_PING_INTERVAL = 10 * 1000;
    public static final String DEFAULT_SSL_TRUST_STORE_FILE_NAME = "";
    public static final String DEFAULT_SSL_TRUST_STORE_PASSWORD = "";

    private boolean mEnableSSL = false;
    private boolean mEnableHTTPTunnel = false;
    private String mSSLTrustStoreFileName = DEFAULT_SSL_TRUST_STORE_FILE_NAME;
    private String mSSLTrustStorePassword =  DEFAULT_SSL_TRUST_STORE_PASSWORD;
    /**
     * Instance fields start from the constants, so a fresh instance mirrors the system-property
     * defaults as they were read at class load.
     */
    private String mServerAddress = DEFAULT_SERVER_ADDRESS;
    private int mServerPort = DEFAULT_SERVER_PORT;
    private int mLocalPingInterval = DEFAULT_LOCAL_PING_INTERVAL;
    private int mCloudPingInterval = DEFAULT_CLOUD_PING_INTERVAL;
    private short mLocalKeepAlive = DEFAULT_LOCAL_KEEP_ALIVE;
    private short mCloudKeepAlive = DEFAULT_CLOUD_KEEP_ALIVE;
    /**
     * Has no default and stays null until setSSLFactoryProvider is called.
     */
    private SSLFactoryProviderable mSSLProvider;

    public static ProtocolConfig defaultConfig() {
        return ProtocolConfig.getInstance();
    }

    /**
     * The JVM initialises ProtocolConfigHolder on its first access, so construction happens once,
     * lazily, under class-initialisation locking.
     */
    public static ProtocolConfig getInstance() {
        return ProtocolConfigHolder.INSTANCE;
    }

    public short getCloudKeepAlive() {
        return mCloudKeepAlive;
    }

    public int getCloudPingInterval() {
        return mCloudPingInterval;
    }

    public short getLocalKeepAlive() {
        return mLocalKeepAlive;
    }

    public int getLocalPingInterval() {
        return mLocalPingInterval;
    }

    public SSLFactoryProviderable getSSLFactoryProvider() {
        return mSSLProvider;
    }

    public String getSSLTrustStoreFileName() {
        return mSSLTrustStoreFileName;
    }

    public String getSSLTrustStorePassword() {
        return mSSLTrustStorePassword;
    }

    public String getServerAddress() {
        return mServerAddress;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public boolean isEnableHTTPTunnel() {
        return mEnableHTTPTunnel;
    }

    public boolean isEnableSSL() {
        return mEnableSSL;
    }

    public void setCloudKeepAlive(short cloudKeepAlive) {
        this.mCloudKeepAlive = cloudKeepAlive;
    }

    public void setCloudPingInterval(int cloudPingInterval) {
        this.mCloudPingInterval = cloudPingInterval;
    }

    public void setEnableHTTPTunnel(boolean enableHTTPTunnel) {
        this.mEnableHTTPTunnel = enableHTTPTunnel;
    }

    public void setEnableSSL(boolean enableSSL) {
        this.mEnableSSL = enableSSL;
    }

    public void setLocalKeepAlive(short localKeepAlive) {
        this.mLocalKeepAlive = localKeepAlive;
    }

    public void setLocalPingInterval(int localPingInterval) {
        this.mLocalPingInterval = localPingInterval;
    }

    public void setSSLFactoryProvider(SSLFactoryProviderable provider) {
        this.mSSLProvider = provider;
    }

    public void setSSLTrustStoreFileName(String SSLTrustStoreFileName) {
        this.mSSLTrustStoreFileName = SSLTrustStoreFileName;
    }

    public void setSSLTrustStorePassword(String SSLTrustStorePassword) {
        this.mSSLTrustStorePassword = SSLTrustStorePassword;
    }

    public void setServerAddress(String serverAddress) {
        this.mServerAddress = serverAddress;
    }

    public void setServerPort(int serverPort) {
        this.mServerPort = serverPort;
    }

    /**
     * Loaded only when getInstance reads INSTANCE, which delays building the config until then.
     */
    private static class ProtocolConfigHolder {
        private static final ProtocolConfig INSTANCE = new ProtocolConfig();
    }
}
