package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of v2/oauth/sendPhoneCode. Callers only pass it on.
 */
public class V3OAuthSendPhoneCodeResponse {
}
