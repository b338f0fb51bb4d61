// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListener;

/**
 * Task listener without the task argument; errors arrive as XLinkCoreException. It stands for a
 * listener of any result type, so a task hands it its own result as it is.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class XLinkTaskListener<T> implements TaskListener {
    public void onStart() {
    }

    public abstract void onComplete(T result);

    public abstract void onError(XLinkCoreException e);

    @Override
    public void onStart(Task task) {
        onStart();
    }

    @Override
    public void onComplete(Task task, Object result) {
        onComplete((T) result);
    }

    @Override
    public void onError(Task task, Throwable error) {
        onError(XLinkErrorCodeHelper.wrapXLinkCoreException(error));
    }

    @Override
    public void onRetry(Task task, Object result) {
    }
}
