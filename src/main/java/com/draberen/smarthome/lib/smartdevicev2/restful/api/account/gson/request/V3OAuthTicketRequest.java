package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of the login call (v2/oauth/ticket). captcha is sent only after the server asked for one.
 */
public class V3OAuthTicketRequest {

    private String cellphone;
    private String password;
    private String captcha;

    public void setCellphone(String cellphone) { this.cellphone = cellphone; }

    public void setPassword(String password) { this.password = password; }

    public void setCaptcha(String captcha) { this.captcha = captcha; }
}
