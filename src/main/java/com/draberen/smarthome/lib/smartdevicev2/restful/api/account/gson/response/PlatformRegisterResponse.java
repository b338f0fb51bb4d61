package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of the platform v2/oauth/signup: {"errno":0,...}.
 */
public class PlatformRegisterResponse {
    private int errno;

    public int getErrno() { return errno; }
}
