/*
 * Holds core settings as a mutable bean: a callback, an int log level and an SSL factory provider.
 * Values are stored as given, and unset fields read back as null or 0.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.core.XLinkCoreCallback;
import cn.aldevia.sdk.core.java.SSLFactoryProviderable;

public class XLinkCoreConfig {
    private XLinkCoreCallback mCallback;
    private int mLogLevel;
    private SSLFactoryProviderable mSSLProvider;

    public XLinkCoreCallback getCallback() {
        return this.mCallback;
    }

    public int getLogLevel() {
        return this.mLogLevel;
    }

    public SSLFactoryProviderable getSSLFactoryProvider() {
        return this.mSSLProvider;
    }

    public void setCallback(XLinkCoreCallback callback) {
        this.mCallback = callback;
    }

    public void setLogLevel(int logLevel) {
        this.mLogLevel = logLevel;
    }

    public void setSSLFactoryProvider(SSLFactoryProviderable sslProvider) {
        this.mSSLProvider = sslProvider;
    }
}
