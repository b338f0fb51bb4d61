/*
 * Runs one Retrofit call per attempt under backoff retries. execute asks the subclass for a call
 * and enqueues it. A successful response passes through handleResult and then becomes the result,
 * while an unsuccessful one is parsed into a server error. A transport failure becomes the error
 * unless the call was cancelled. onRetry never retries null-pointer, server or interrupt errors,
 * and onStop cancels the call still pending.
 */
package cn.aldevia.sdk.v5.module.http;

import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.task.BackoffRetryTask;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.exception.InterruptTaskException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class XLinkHttpTask<T> extends BackoffRetryTask<T> {

    /**
     * Replaced on every execute and dropped in onStop after cancelling, so it refers to the latest
     * attempt only.
     */
    private Call<T> call;
    /**
     * Volatile because it is written in the enqueue callback and read from onRetry through
     * isRequestSuccessful.
     */
    private volatile boolean requestSuccessful = false;

    protected abstract Call<T> createCall();
    protected abstract void handleResult(T result);

    protected XLinkHttpTask(Builder builder) {
        super(builder);
    }

    @Override
    public void execute() {
        call = createCall();
        // A null call means the subclass declined to send, usually after setting its own error, so
        // nothing is enqueued.
        if (call != null) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // A response arriving after a result is already set is logged and ignored, so
                    // the first result is never overwritten.
                    if (getResult() != null) {
                        XLog.w("XLinkHttpTask", "result is not null when get response:" + response.code());
                        return;
                    }
                    requestSuccessful = response.isSuccessful();
                    if (!requestSuccessful) {
                        XLinkRestfulError.ErrorWrapper.Error error = XLinkRestfulError.parseError(response);
                        XLinkHttpTask.this.setError(error);
                    } else {
                        T result = response.body();
                        // handleResult sees the body before setResult publishes it.
                        handleResult(result);
                        XLinkHttpTask.this.setResult(result);
                    }

                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    // Calls cancelled by onStop end here without reporting an error.
                    if (call.isCanceled()) {
                        return;
                    }
                    XLinkHttpTask.this.setError(t);
                }
            });
        }
    }

    @Override
    public boolean onRetry(Task.Result<T> stop) {
        boolean retry = false;
        if (stop.error != null) {
            // 空指针、服务器返回的错误和中断都不重试
            if (stop.error instanceof NullPointerException
                    || stop.error instanceof XLinkRestfulError.ErrorWrapper.Error
                    || stop.error instanceof InterruptTaskException
                    ) {
                retry = false;
            } else {
                retry = super.onRetry(stop);
            }
        } else {
            // With no error, the base backoff retries only when the last response was not
            // successful.
            retry = !isRequestSuccessful() ? super.onRetry(stop) : false;
        }
        return retry;
    }

    public Call<T> getHttpCall() {
        return call;
    }

    public boolean isRequestSuccessful() {
        return requestSuccessful;
    }

    @Override
    public void onStop(Task<T> task, Task.Result<T> result) {
        // The call is cancelled before super.onStop runs, and it is nulled only when this method
        // did the cancelling.
        if (call != null && !call.isCanceled()) {
            call.cancel();
            call = null;
        }
        super.onStop(task, result);
    }

    public static abstract class Builder<T extends XLinkHttpTask<V>, B extends Builder, V> extends BackoffRetryTask.Builder<T, B, V> {
        protected Builder() {
        }
    }
}
