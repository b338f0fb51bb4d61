/*
 * Request bean whose access token is set by the caller; client_id has a default and no setter, so
 * it keeps that value.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request;

public class SMCookieRequest {

    private String accessToken;
    private String client_id = "10000006";

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getClient_id() {
        return client_id;
    }

}
