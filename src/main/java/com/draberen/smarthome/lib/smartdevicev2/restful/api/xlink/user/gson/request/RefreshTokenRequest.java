package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request;

/**
 * Body of v2/user/token/refresh. No caller sends it yet.
 */
public class RefreshTokenRequest {
}
