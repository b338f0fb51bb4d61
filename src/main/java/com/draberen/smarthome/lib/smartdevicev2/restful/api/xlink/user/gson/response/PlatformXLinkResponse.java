package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response;

/**
 * Reply of v2/user_auth_third: the cloud user id, its tokens, token lifetime in seconds and the
 * authorize string.
 */
public class PlatformXLinkResponse {

    private int user_id;
    private String access_token;
    private String refresh_token;
    private int expire_in;
    private String authorize;

    public int getUser_id() { return user_id; }

    public String getAccess_token() { return access_token; }

    public String getRefresh_token() { return refresh_token; }

    public int getExpire_in() { return expire_in; }

    public String getAuthorize() { return authorize; }
}
