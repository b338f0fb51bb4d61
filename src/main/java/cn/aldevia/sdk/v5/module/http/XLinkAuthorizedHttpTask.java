/*
 * Runs HTTP tasks only once the cloud connection is up. provideDependenceTag returns a
 * cloud-connected tag while the cloud is not CONNECTED, so the task waits on that dependence.
 * handleDependenceTaskNotify accepts the notification whose result is the CONNECTED ordinal. If
 * that wait times out, onRetry replaces the error with a cloud-connect-failure ProtocolException
 * and does not retry.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.exception.DependenceTimeoutException;
import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.manager.XLinkCloudConnectionManager;
import cn.aldevia.sdk.v5.module.main.ProtocolException;
import cn.aldevia.sdk.v5.module.main.XLinkErrorCode;

public abstract class XLinkAuthorizedHttpTask<T> extends XLinkHttpTask<T> {

    @Override
    public String getTaskName() {
        return "XLinkAuthorizedHttpTask";
    }

    @Override
    public String provideDependenceTag() {
        String dependenceTag = null;
        // check dependence
        if (XLinkCloudConnectionManager.getInstance().getConnectionState() != CloudConnectionState.CONNECTED) {
            XLog.d("XLinkAuthorizedHttpTask", "cloud not connected:" + XLinkCloudConnectionManager.getInstance().getConnectionState() + " , now waiting dependence: DEPENDENCE_TAG_CLOUD_CONNECTED");
            dependenceTag = "DEPENDENCE_TAG_CLOUD_CONNECTED";

            // While this task waits, a scheduled cloud connection task has its retry waiting
            // cancelled.
            if (XLinkCloudConnectionManager.getInstance().isConnectionTaskScheduled()) {
                XLinkCloudConnectionManager.getInstance().getConnectionTask().cancelRetryWaiting();
            }
        } else {
            dependenceTag = super.provideDependenceTag();
        }
        return dependenceTag;
    }

    @Override
    public boolean handleDependenceTaskNotify(String dependenceTag, Task.Result<?> result) {
        boolean handled = false;
        // The notify result is cast to Integer and compared with the enum ordinal. For example, a
        // payload equal to CloudConnectionState.CONNECTED.ordinal() marks the dependence handled,
        // and any other state or tag goes to the parent.
        if (dependenceTag.equals("DEPENDENCE_TAG_CLOUD_CONNECTED")
                && ((Integer) result.result).intValue() == CloudConnectionState.CONNECTED.ordinal()) {
            XLog.d("XLinkAuthorizedHttpTask", "cloud connected, now start http task");
            handled = true;
        } else {
            handled = super.handleDependenceTaskNotify(dependenceTag, result);
        }
        return handled;
    }

    protected XLinkAuthorizedHttpTask(Builder builder) {
        super(builder);
    }

    @Override
    public boolean onRetry(Result<T> stop) {
        boolean retry = false;
        // The dependence timeout is kept as the cause. retry stays false, so the task ends with
        // ERROR_CLOUD_CONNECT_CLOUD_FAIL instead of backing off.
        if (stop.error != null && stop.error instanceof DependenceTimeoutException) {
            stop.error = new ProtocolException("connect cloud timeout", XLinkErrorCode.ERROR_CLOUD_CONNECT_CLOUD_FAIL, stop.error);
        } else {
            retry = super.onRetry(stop);
        }
        return retry;
    }

    public static abstract class Builder<T extends XLinkAuthorizedHttpTask<V>, B extends Builder, V> extends XLinkHttpTask.Builder<T, B, V> {
        protected Builder() {
        }
    }
}
