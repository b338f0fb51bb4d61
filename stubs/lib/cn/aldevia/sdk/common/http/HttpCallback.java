// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.http;

public interface HttpCallback<T> {
    void onSuccess(HttpRunnable<T> httpRunnable, HttpResponse<T> response);

    void onError(HttpRunnable<T> httpRunnable, HttpResponse<T> response, Throwable tr);

    void onCancel(HttpRunnable<T> httpRunnable, HttpRequest request);
}
