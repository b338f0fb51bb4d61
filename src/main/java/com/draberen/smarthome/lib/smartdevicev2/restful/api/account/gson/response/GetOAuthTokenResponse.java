/*
 * One class covers both reply shapes. On success, code stays 0 and errorInfo null; on failure, the
 * token fields stay null, so callers tell the two apart by these fields.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of oauth/token: {"access_token","openid"} on success, {"code":n,"error":text} on failure.
 */
public class GetOAuthTokenResponse {

    private String access_token;
    private String openid;
    /**
     * 0 when the reply has no code key.
     */
    private int code;
    @SerializedName("error")
    private String errorInfo;

    public String getAccess_token() { return access_token; }

    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public String getOpenid() { return openid; }

    public void setOpenid(String openid) { this.openid = openid; }

    public int getCode() { return code; }

    public String getErrorInfo() { return errorInfo; }
}
