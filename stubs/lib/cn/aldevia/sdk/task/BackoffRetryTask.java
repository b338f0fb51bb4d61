// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task;

/**
 * Retries a failed attempt a few times, doubling the wait each time (1 s, 2 s, 4 s).
 */
public abstract class BackoffRetryTask<T> extends Task<T> {
    private static final int MAX_RETRY = 3;

    protected BackoffRetryTask(Builder builder) {
        super(builder);
    }

    @Override
    public boolean onRetry(Result<T> result) {
        return !isCanceled() && getCurrentRetryCount() < MAX_RETRY;
    }

    @Override
    protected int onNextRetryInterval(int currentInterval) {
        return 1000 << getCurrentRetryCount();
    }

    public static abstract class Builder<T extends BackoffRetryTask<V>, B extends Builder, V> extends Task.Builder<T, B, V> {
    }
}
