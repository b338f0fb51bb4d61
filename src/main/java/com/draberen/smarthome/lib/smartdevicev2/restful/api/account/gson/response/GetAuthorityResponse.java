/*
 * Holds the six fragment values as strings. There are setters for all six, so a caller parsing the
 * redirect can fill it. Only the access token and openid have getters, so the other four are
 * stored but not read back through this class.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Token data of oauth/authorize, read from the fragment of its 302 redirect location.
 */
public class GetAuthorityResponse {

    private String access_token;
    private String openid;
    /**
     * expires_in is kept as the raw text, not converted to a number.
     */
    private String expires_in;
    private String scope;
    private String state;
    private String token_type;

    public String getAccess_token() { return access_token; }

    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public String getOpenid() { return openid; }

    public void setOpenid(String openid) { this.openid = openid; }

    public void setExpires_in(String expires_in) { this.expires_in = expires_in; }

    public void setScope(String scope) { this.scope = scope; }

    public void setState(String state) { this.state = state; }

    public void setToken_type(String token_type) { this.token_type = token_type; }
}
