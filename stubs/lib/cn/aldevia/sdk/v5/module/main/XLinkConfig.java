// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.restful.api.plugin.PluginTypeEnum;
import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.v5.listener.XLinkCloudListener;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceEventListener;
import cn.aldevia.sdk.v5.listener.XLinkDeviceStateListener;
import cn.aldevia.sdk.v5.listener.XLinkUserListener;
import cn.aldevia.sdk.v5.manager.XLinkSendDataPolicy;
import cn.aldevia.sdk.v5.manager.XLinkUser;

import java.util.HashMap;
import java.util.Map;

public class XLinkConfig {
    private String apiServer;
    private int apiPort;
    private String cloudServer;
    private int cloudPort;
    private int mqttClientVersion;
    private int protocolVersionSupportedFlags;
    private boolean localNetworkAutoConnection = true;
    private boolean enableSSL;
    private boolean debug;
    private boolean debugMqtt;
    private boolean debugGateway;
    private boolean useJavaHttp;
    private XLinkSendDataPolicy sendDataPolicy = XLinkSendDataPolicy.AUTO;
    private XLinkCloudListener cloudListener;
    private XLinkUserListener userListener;
    private XLinkDataListener dataListener;
    private XLinkDeviceStateListener deviceStateListener;
    private XLinkDeviceEventListener eventListener;
    private XLinkUser user;
    private BaseLog.Config logConfig;
    private final ApiConfig apiConfig = new ApiConfig();

    /** Plugin ids of the cloud API (one per plugin the app uses). */
    public static class ApiConfig {
        private final Map<PluginTypeEnum, String> pluginIds = new HashMap<>();

        public String getPluginId(PluginTypeEnum type) {
            return pluginIds.get(type);
        }
    }

    /** The REST API's base URL from the API server given to the builder. */
    public String getApiUrl() {
        return apiPort > 0 ? apiServer + ":" + apiPort : apiServer;
    }

    public String getCloudServer() {
        return cloudServer;
    }

    public int getCloudPort() {
        return cloudPort;
    }

    public boolean isEnableSSL() {
        return enableSSL;
    }

    public boolean isLocalNetworkAutoConnection() {
        return localNetworkAutoConnection;
    }

    public XLinkSendDataPolicy getSendDataPolicy() {
        return sendDataPolicy;
    }

    public ApiConfig getXLinkApiConfig() {
        return apiConfig;
    }

    public XLinkCloudListener getCloudListener() {
        return cloudListener;
    }

    public XLinkUserListener getUserListener() {
        return userListener;
    }

    public XLinkDataListener getDataListener() {
        return dataListener;
    }

    public XLinkDeviceStateListener getDeviceStateListener() {
        return deviceStateListener;
    }

    public XLinkDeviceEventListener getEventListener() {
        return eventListener;
    }

    public XLinkUser getXLinkUser() {
        return user;
    }

    public BaseLog.Config getLogConfig() {
        return logConfig;
    }

    public static class Builder {
        private final XLinkConfig c = new XLinkConfig();

        public Builder setApiServer(String host, int port) {
            c.apiServer = host;
            c.apiPort = port;
            return this;
        }

        public Builder setCloudServer(String host, int port) {
            c.cloudServer = host;
            c.cloudPort = port;
            return this;
        }

        public Builder setMQTTClientVersion(int version) {
            c.mqttClientVersion = version;
            return this;
        }

        public Builder setProtocolVersionSupportedFlags(int flags) {
            c.protocolVersionSupportedFlags = flags;
            return this;
        }

        public Builder setLocalNetworkAutoConnection(boolean auto) {
            c.localNetworkAutoConnection = auto;
            return this;
        }

        public Builder setEnableSSL(boolean enableSSL) {
            c.enableSSL = enableSSL;
            return this;
        }

        public Builder setSendDataPolicy(XLinkSendDataPolicy policy) {
            c.sendDataPolicy = policy;
            return this;
        }

        public Builder setDebug(boolean debug) {
            c.debug = debug;
            return this;
        }

        public Builder setDebugMqtt(boolean debugMqtt) {
            c.debugMqtt = debugMqtt;
            return this;
        }

        public Builder setDebugGateway(boolean debugGateway) {
            c.debugGateway = debugGateway;
            return this;
        }

        public Builder setIsUseJavaHttp(boolean useJavaHttp) {
            c.useJavaHttp = useJavaHttp;
            return this;
        }

        public Builder setXLinkCloudListener(XLinkCloudListener l) {
            c.cloudListener = l;
            return this;
        }

        public Builder setUserListener(XLinkUserListener l) {
            c.userListener = l;
            return this;
        }

        public Builder setDataListener(XLinkDataListener l) {
            c.dataListener = l;
            return this;
        }

        public Builder setDeviceStateListener(XLinkDeviceStateListener l) {
            c.deviceStateListener = l;
            return this;
        }

        public Builder setEventListener(XLinkDeviceEventListener l) {
            c.eventListener = l;
            return this;
        }

        public Builder setXLinkUser(XLinkUser user) {
            c.user = user;
            return this;
        }

        public Builder setLogConfig(BaseLog.Config logConfig) {
            c.logConfig = logConfig;
            return this;
        }

        public XLinkConfig build() {
            return c;
        }
    }
}
