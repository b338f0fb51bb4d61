/*
 * Carries only the phone number, which Gson writes under the key cellphone.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of v2/oauth/sendPhoneCode.
 */
public class V3OAuthSendPhoneCodeRequest {

    private String cellphone;

    public void setCellphone(String cellphone) { this.cellphone = cellphone; }
}
