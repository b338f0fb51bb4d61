package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response;

/**
 * Reply of v2/user/token/refresh. No caller reads it yet.
 */
public class RefreshTokenResponse {
}
