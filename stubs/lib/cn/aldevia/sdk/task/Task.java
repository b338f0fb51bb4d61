// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.task;

import android.os.SystemClock;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.task.exception.CancellationException;
import cn.aldevia.sdk.task.exception.DependenceTimeoutException;
import cn.aldevia.sdk.task.exception.TimeoutException;

import java.util.concurrent.ScheduledFuture;

/**
 * A unit of SDK work. Each attempt runs execute(), which ends it with setResult or setError;
 * onRetry then decides on another attempt, otherwise the listener gets onComplete or onError.
 * An attempt may first wait for a dependence (provideDependenceTag) that another task, tagged
 * alike, reports through notifyDependence.
 */
public abstract class Task<T> {
    public enum State { IDLE, RUNNING, STOPPED }

    public static class Result<T> {
        public T result;
        public Throwable error;

        public Result() {
        }

        public Result(T result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "Result{result=" + result + ", error=" + error + "}";
        }
    }

    private final TaskListener<T> listener;
    private final int timeout;
    private final int dependenceTimeout;
    private String tag = getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    private volatile State state = State.IDLE;
    private volatile boolean canceled;
    private volatile Result<T> attempt;
    private int retryCount;
    private long startTime;
    private ScheduledFuture<?> timer;
    private Runnable waiting;
    private String dependenceTag;
    private TaskExecutor executor;

    @SuppressWarnings("unchecked")
    protected Task(Builder builder) {
        listener = builder.listener;
        timeout = builder.timeout;
        dependenceTimeout = builder.dependenceTimeout;
    }

    public abstract void execute();

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    public void onStart(Task<T> task) {
    }

    public void onStop(Task<T> task, Result<T> result) {
    }

    public boolean onRetry(Result<T> result) {
        return false;
    }

    protected int onNextRetryInterval(int currentInterval) {
        return 0;
    }

    public String provideDependenceTag() {
        return null;
    }

    public boolean handleDependenceTaskNotify(String dependenceTag, Result<?> result) {
        return false;
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public State getState() {
        return state;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getCurrentRetryCount() {
        return retryCount;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    /** Time since the start on the phone's clock (SystemClock.elapsedRealtime). */
    protected long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public T getResult() {
        Result<T> r = attempt;
        return r == null ? null : r.result;
    }

    protected void setResult(T result) {
        end(new Result<>(result));
    }

    protected void setError(Throwable error) {
        end(error(error));
    }

    protected void notifyDependence(Result<?> result) {
        if (executor != null) executor.notifyDependence(tag, result);
    }

    /** Ends the wait before the next retry, so it starts at once. */
    protected synchronized void cancelWaiting() {
        if (waiting != null && executor != null) {
            cancelTimer();
            executor.post(this::resumeWaiting);
        }
    }

    public void cancel() {
        canceled = true;
        if (executor != null) executor.post(() -> finish(error(new CancellationException(getTaskName() + " canceled"))));
    }

    void start(TaskExecutor ex) {
        executor = ex;
        startTime = SystemClock.elapsedRealtime();
        state = State.RUNNING;
        XLog.d("Task", "start " + getTaskName());
        onStart(this);
        if (listener != null) TaskExecutor.runOnMain(() -> listener.onStart(this));
        if (canceled) {
            finish(error(new CancellationException(getTaskName() + " canceled")));
        } else {
            nextAttempt();
        }
    }

    boolean onDependence(String notifierTag, Result<?> result) {
        synchronized (this) {
            if (state != State.RUNNING || attempt != null || dependenceTag == null || !dependenceTag.equals(notifierTag)) return false;
        }
        if (!handleDependenceTaskNotify(notifierTag, result)) return false;
        synchronized (this) {
            dependenceTag = null;
            cancelTimer();
        }
        runAttempt();
        return true;
    }

    private void nextAttempt() {
        synchronized (this) {
            if (state != State.RUNNING) return;
            attempt = null;
            dependenceTag = provideDependenceTag();
            if (dependenceTag != null) {
                int wait = dependenceTimeout > 0 ? dependenceTimeout : timeout > 0 ? timeout : 30000;
                timer = executor.schedule(() -> setError(new DependenceTimeoutException(getTaskName() + " waited too long for " + dependenceTag)), wait);
                return;
            }
        }
        runAttempt();
    }

    private void runAttempt() {
        if (timeout > 0) {
            synchronized (this) {
                timer = executor.schedule(() -> setError(new TimeoutException(getTaskName() + " timeout")), timeout);
            }
        }
        try {
            execute();
        } catch (Exception e) {
            setError(e);
        }
    }

    private void end(Result<T> r) {
        synchronized (this) {
            if (state != State.RUNNING || attempt != null) return;
            attempt = r;
            dependenceTag = null;
            cancelTimer();
        }
        executor.post(() -> afterAttempt(r));
    }

    private void afterAttempt(Result<T> r) {
        if (state != State.RUNNING) return;
        if (!canceled && onRetry(r)) {
            int wait = Math.max(0, onNextRetryInterval(retryCount));
            retryCount++;
            T value = r.result;
            if (listener != null) TaskExecutor.runOnMain(() -> listener.onRetry(this, value));
            synchronized (this) {
                waiting = this::nextAttempt;
                timer = executor.schedule(this::resumeWaiting, wait);
            }
        } else {
            finish(r);
        }
    }

    private void resumeWaiting() {
        Runnable w;
        synchronized (this) {
            w = waiting;
            waiting = null;
        }
        if (w != null) w.run();
    }

    private void finish(Result<T> r) {
        synchronized (this) {
            if (state != State.RUNNING) return;
            state = State.STOPPED;
            waiting = null;
            cancelTimer();
        }
        executor.remove(this);
        XLog.d("Task", "stop " + getTaskName() + " " + r);
        onStop(this, r);
        if (listener != null) TaskExecutor.runOnMain(() -> {
            if (r.error != null) listener.onError(this, r.error);
            else listener.onComplete(this, r.result);
        });
    }

    private void cancelTimer() {
        if (timer != null) timer.cancel(false);
        timer = null;
    }

    private Result<T> error(Throwable e) {
        Result<T> r = new Result<>();
        r.error = e;
        return r;
    }

    @SuppressWarnings("unchecked")
    public static abstract class Builder<T extends Task<V>, B extends Builder, V> {
        TaskListener<V> listener;
        int timeout;
        int dependenceTimeout;

        public B setListener(TaskListener<V> listener) {
            this.listener = listener;
            return (B) this;
        }

        public B setTimeout(int timeout) {
            this.timeout = timeout;
            return (B) this;
        }

        public B setDependenceTimeout(int dependenceTimeout) {
            this.dependenceTimeout = dependenceTimeout;
            return (B) this;
        }

        public abstract T build();
    }
}
