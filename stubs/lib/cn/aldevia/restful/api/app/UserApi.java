// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful.api.app;

import com.google.gson.annotations.SerializedName;

public class UserApi {
    public static class UserInfoResponse {
        public int id;
        public String nickname;
        @SerializedName("corp_id")
        public String corpId;
    }
}
