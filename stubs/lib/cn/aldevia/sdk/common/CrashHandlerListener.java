// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common;

public interface CrashHandlerListener {
    void onProcessedCrashInfo(Thread thread, Throwable throwable);
}
