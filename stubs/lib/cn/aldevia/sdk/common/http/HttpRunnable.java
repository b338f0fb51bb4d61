// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** One HTTP exchange with a text body, run on OkHttp's threads. */
public class HttpRunnable<T> {
    private final OkHttpClient client;
    private final Request okRequest;
    private final HttpRequest request;

    public HttpRunnable(OkHttpClient client, Request okRequest) {
        this.client = client;
        this.okRequest = okRequest;
        this.request = new HttpRequest(okRequest.method(), okRequest.url().toString());
    }

    @SuppressWarnings("unchecked")
    public void enqueue(HttpCallback<T> callback) {
        client.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) callback.onCancel(HttpRunnable.this, request);
                else callback.onError(HttpRunnable.this, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpResponse<T> r = new HttpResponse<>(response.code(), (T) response.body().string());
                if (response.isSuccessful()) callback.onSuccess(HttpRunnable.this, r);
                else callback.onError(HttpRunnable.this, r, null);
            }
        });
    }
}
