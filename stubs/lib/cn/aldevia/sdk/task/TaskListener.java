// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task;

public interface TaskListener<T> {
    void onStart(Task<T> task);

    void onComplete(Task<T> task, T result);

    void onError(Task<T> task, Throwable error);

    void onRetry(Task<T> task, T result);
}
