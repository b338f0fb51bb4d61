/*
 * Holds an access token plus a client id fixed by its initializer; the class has no setter, so
 * every instance carries that id.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

public class SMCookieRequest {

    private String client_id = "10000006";

    private String accessToken;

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
