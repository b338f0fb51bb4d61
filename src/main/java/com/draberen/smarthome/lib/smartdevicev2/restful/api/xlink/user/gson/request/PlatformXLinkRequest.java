package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request;

/**
 * Body of v2/user_auth_third: signs a third-party account in to the IoT cloud.
 */
public class PlatformXLinkRequest {

    private String corp_id;
    private String open_id;
    private String access_token;
    private String source;

    public void setCorp_id(String corp_id) { this.corp_id = corp_id; }

    public void setOpen_id(String open_id) { this.open_id = open_id; }

    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public void setSource(String source) { this.source = source; }
}
