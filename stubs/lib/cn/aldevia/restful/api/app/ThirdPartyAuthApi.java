// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful.api.app;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyAuthApi {
    public static class AuthResponse {
        @SerializedName("user_id")
        public int userId;
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
        @SerializedName("expire_in")
        public int expireIn;
        public String authorize;
    }
}
