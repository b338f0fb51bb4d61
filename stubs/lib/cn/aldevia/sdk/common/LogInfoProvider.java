// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common;

public interface LogInfoProvider {
    String provideLogFilesStoragePath();

    String provideLogFileName(String defaultLogFileName);

    String provideLogZipFileName(String defaultArchiveLogFileName);
}
