// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task;

public abstract class TaskListenerAdapter<T> implements TaskListener<T> {
    @Override
    public void onStart(Task<T> task) {
    }

    @Override
    public void onComplete(Task<T> task, T result) {
    }

    @Override
    public void onError(Task<T> task, Throwable error) {
    }

    @Override
    public void onRetry(Task<T> task, T result) {
    }
}
