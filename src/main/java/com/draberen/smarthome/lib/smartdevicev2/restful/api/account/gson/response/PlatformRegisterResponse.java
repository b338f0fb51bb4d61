package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of the platform v2/oauth/signup. Callers only pass it on.
 */
public class PlatformRegisterResponse {
}
