// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.v5.internal.ProtocolConfig;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.manager.XLinkDeviceManager;
import cn.aldevia.sdk.v5.manager.XLinkUserManager;

/** Entry of the SDK: init with a config, start/stop the cloud link, run tasks. */
public class XLinkSDK {
    private static final String TAG = "XLinkSDK";
    private static final String VERSION = "5.0-replacement";
    private static volatile XLinkConfig sConfig;
    private static volatile boolean sStarted;

    public static synchronized void init(XLinkConfig config) {
        sConfig = config;
        BaseLog.setConfig(config.getLogConfig());
        if (config.getCloudServer() != null) {
            ProtocolConfig.getInstance().setServerAddress(config.getCloudServer());
            ProtocolConfig.getInstance().setServerPort(config.getCloudPort());
        }
        ProtocolConfig.getInstance().setEnableSSL(config.isEnableSSL());
        XLinkUserManager.getInstance().setUserManagerListener(config.getUserListener());
        if (config.getXLinkUser() != null) XLinkUserManager.getInstance().setUser(config.getXLinkUser());
        XLog.d(TAG, "init, api " + config.getApiUrl());
    }

    public static boolean isInitialized() {
        return sConfig != null;
    }

    public static XLinkConfig getConfig() {
        return sConfig;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static XLinkUserManager getUserManager() {
        return XLinkUserManager.getInstance();
    }

    public static synchronized void start() {
        if (sConfig == null) throw new IllegalStateException("XLinkSDK.init first");
        if (sStarted) return;
        sStarted = true;
        XLinkCoreSDK.getInstance().start();
        XLinkCloudConnectionManager.getInstance().connect();
    }

    public static synchronized void stop() {
        if (!sStarted) return;
        sStarted = false;
        XLinkCloudConnectionManager.getInstance().disconnect();
        XLinkCoreSDK.getInstance().stop();
        TaskExecutor.getDefault().cancelAll();
    }

    public static boolean isStarted() {
        return sStarted;
    }

    /** Signs the user out, forgets the user's devices and stops. */
    public static void logoutAndStop() {
        XLinkUserManager.getInstance().logout();
        XLinkDeviceManager.getInstance().clear();
        stop();
    }

    public static void disconnectCloud() {
        XLinkCloudConnectionManager.getInstance().disconnect();
    }

    /** Connects the cloud again with the current user (after sign-in or a new token). */
    public static void reconnectCloud() {
        if (sStarted) XLinkCloudConnectionManager.getInstance().reconnect();
    }

    public static void tryRestart() {
        if (isInitialized() && !sStarted) start();
    }

    public static void tryStop() {
        stop();
    }

    public static void startTask(Task task) {
        TaskExecutor.getDefault().submit(task);
    }

    public static void stopTask(Task task) {
        if (task != null) task.cancel();
    }
}
