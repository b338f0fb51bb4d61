package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of v2/oauth/{platform}/ticket. WeChat sends client_id and code, QQ sends client_id,
 * open_id and access_token; unset fields are left out by Gson.
 */
public class PlatformRequest {

    private String client_id;
    private String code;
    private String open_id;
    private String access_token;

    public void setClient_id(String client_id) { this.client_id = client_id; }

    public void setCode(String code) { this.code = code; }

    public void setOpen_id(String open_id) { this.open_id = open_id; }

    public void setAccess_token(String access_token) { this.access_token = access_token; }
}
