/*
 * Wraps the XLinkSDK lifecycle for Android and builds a default logging setup. init installs this
 * module's handler helper and then initializes the SDK once. start and stop forward to the SDK
 * only after it reports itself initialized, so init must run first; otherwise they return false
 * and do nothing. The log configuration plugs in a nested provider that places log files under
 * external storage, in a folder named after the app package.
 */
package cn.aldevia.wrapper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.aldevia.sdk.common.BaseLog;
import cn.aldevia.sdk.common.LogInfoProvider;
import cn.aldevia.sdk.common.handler.XLinkHandlerHelper;
import cn.aldevia.sdk.v5.module.main.XLinkConfig;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.wrapper.handler.XLinkXHMLHelperImp;
import cn.aldevia.wrapper.util.AndroidLogger;

public class XLinkAndroidSDK {

    /**
     * 获取默认的手机日志平台配置，见{@link BaseLog.Config}
     *
     * @param context 上下文
     * @return 日志配置项
     */
    public static BaseLog.Config defaultLogConfig(Context context) {
        // Buffer and debug levels are both Log.DEBUG, file logging is on, and output goes through
        // AndroidLogger; the context is only used for its package name, which picks the log
        // folder.
        BaseLog.Config config = new BaseLog.Config()
                .setBufferLevel(Log.DEBUG)
                .setDebugLevel(Log.DEBUG)
                .setEnableLogFile(true)
                .setLogInfoProvider(new LogInfoProviderImpl(context.getPackageName()))
                .setLoggable(new AndroidLogger());
        return config;
    }

    /**
     * 初始化XLinkSDK，见{@link XLinkSDK#init(XLinkConfig)}
     *
     * @param sdkConfig SDK配置
     * @return true：本次完成初始化；false：已经初始化过
     */
    public static boolean init(XLinkConfig sdkConfig) {
        if (!XLinkSDK.isInitialized()) {
            // The handler helper is set before XLinkSDK.init so it is already in place during
            // initialization; a second call to this method skips both steps and returns false.
            XLinkHandlerHelper.getInstance().setHandlerHelperable(XLinkXHMLHelperImp.getInstance());
            XLinkSDK.init(sdkConfig);
            return true;
        }
        return false;
    }

    /**
     * 启动XLinkSDK，见{@link XLinkSDK#start()}
     */
    public static boolean start() {
        if (XLinkSDK.isInitialized()) {
            XLinkSDK.start();
            return true;
        }
        return false;
    }

    /**
     * 停止XLinkSDK，见{@link XLinkSDK#stop()}
     */
    public static boolean stop() {
        if (XLinkSDK.isInitialized()) {
            XLinkSDK.stop();
            return true;
        }
        return false;
    }

    private static class LogInfoProviderImpl implements LogInfoProvider {

        String packName;

        LogInfoProviderImpl(String packName) {
            this.packName = packName;
        }

        @Override
        public String provideLogFilesStoragePath() {
            // For a package "com.example.app" this yields the external storage root path followed
            // by "/xlink/com.example.app"; the file names below only get a fixed prefix added to
            // the SDK's default names.
            return Environment.getExternalStorageDirectory().getPath().concat("/xlink/").concat(packName);
        }

        @Override
        public String provideLogFileName(String defaultLogFileName) {
            return "log_" + defaultLogFileName;
        }

        @Override
        public String provideLogZipFileName(String defaultArchiveLogFileName) {
            return "archive_" + defaultArchiveLogFileName;
        }
    }
}
