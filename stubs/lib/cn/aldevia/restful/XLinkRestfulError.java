// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;

/** The cloud's error body: {"error":{"code":4031003,"msg":"..."}}. */
public class XLinkRestfulError {
    public static class ErrorWrapper {
        public static class Error extends Throwable {
            public final int code;

            public Error(int code, String msg) {
                super(msg);
                this.code = code;
            }

            @Override
            public String toString() {
                return "Error{code=" + code + ", msg=" + getMessage() + "}";
            }
        }
    }

    public static <T> ErrorWrapper.Error parseError(Response<T> response) {
        try {
            JsonObject e = JsonParser.parseString(response.errorBody().string()).getAsJsonObject().getAsJsonObject("error");
            return new ErrorWrapper.Error(e.get("code").getAsInt(), e.has("msg") ? e.get("msg").getAsString() : response.message());
        } catch (Exception ignored) {
            return new ErrorWrapper.Error(response.code(), response.message());
        }
    }
}
