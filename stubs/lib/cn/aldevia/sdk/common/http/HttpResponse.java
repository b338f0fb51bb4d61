// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.common.http;

public class HttpResponse<T> {
    public final int code;
    public final T body;

    public HttpResponse(int code, T body) {
        this.code = code;
        this.body = body;
    }
}
