// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task;

/**
 * Retries a failed attempt every retry interval until the total timeout has passed (0 = forever).
 */
public abstract class RetryUntilTimeoutTask<T> extends Task<T> {
    private final int totalTimeout;
    private final int retryInterval;

    protected RetryUntilTimeoutTask(Builder builder) {
        super(builder);
        totalTimeout = builder.totalTimeout;
        retryInterval = builder.retryInterval;
    }

    @Override
    public boolean onRetry(Result<T> result) {
        return result.error != null && !isCanceled()
                && (totalTimeout <= 0 || getElapsedTime() + retryInterval < totalTimeout);
    }

    @Override
    protected int onNextRetryInterval(int currentInterval) {
        return retryInterval;
    }

    protected int getTotalTimeout() {
        return totalTimeout;
    }

    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends RetryUntilTimeoutTask<V>, B extends Builder, V> extends Task.Builder<T, B, V> {
        int totalTimeout;
        int retryInterval = 1000;

        public B setTotalTimeout(int totalTimeout) {
            this.totalTimeout = totalTimeout;
            return (B) this;
        }

        public B setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
            return (B) this;
        }
    }
}
