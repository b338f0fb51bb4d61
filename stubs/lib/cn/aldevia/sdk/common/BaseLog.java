// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common;

import android.util.Log;

import cn.aldevia.sdk.task.Logger;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/** Log level and sinks of the SDK: the Logger facade and, when enabled, a log file. */
public class BaseLog {
    private static Config sConfig = new Config();

    public static void setConfig(Config config) {
        if (config == null) return;
        sConfig = config;
        if (config.loggable != null) Logger.setLoggerImpl(config.loggable);
    }

    static void log(int level, String tag, String msg) {
        Config c = sConfig;
        if (level < c.debugLevel) return;
        if (level >= Log.ERROR) Logger.e(tag, msg);
        else if (level >= Log.WARN) Logger.w(tag, msg);
        else Logger.d(tag, msg);
        if (c.enableLogFile && c.provider != null && level >= c.bufferLevel) {
            try {
                File dir = new File(c.provider.provideLogFilesStoragePath());
                dir.mkdirs();
                try (FileWriter w = new FileWriter(new File(dir, c.provider.provideLogFileName("xlink.log")), true)) {
                    w.write(new Date() + " " + tag + ": " + msg + "\n");
                }
            } catch (Exception ignored) {
                // no writable storage: the file sink is skipped
            }
        }
    }

    public static class Config {
        int bufferLevel = Log.DEBUG;
        int debugLevel = Log.DEBUG;
        boolean enableLogFile;
        LogInfoProvider provider;
        Logger.ILogger loggable;

        public Config setBufferLevel(int level) {
            bufferLevel = level;
            return this;
        }

        public Config setDebugLevel(int level) {
            debugLevel = level;
            return this;
        }

        public Config setEnableLogFile(boolean enable) {
            enableLogFile = enable;
            return this;
        }

        public Config setLogInfoProvider(LogInfoProvider provider) {
            this.provider = provider;
            return this;
        }

        public Config setLoggable(Logger.ILogger loggable) {
            this.loggable = loggable;
            return this;
        }
    }
}
