package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of v2/oauth/signup; errno 0 means the account was created.
 */
public class V3OAuthSignUpResponse {

    private int errno;

    public int getErrno() { return errno; }
}
