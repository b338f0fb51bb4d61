package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of the platform overload of v2/oauth/signup: binds the platform user of state_code to a
 * phone, {"state_code":..,"user":{"cellphone","password"},"ext":{"cellphone_code"}}.
 */
public class PlatformRegisterRequest {
    private String state_code;
    private SMRegisterRequest.UserBean user = new SMRegisterRequest.UserBean();
    private SMRegisterRequest.ExtBean ext = new SMRegisterRequest.ExtBean();

    public void setState_code(String state_code) { this.state_code = state_code; }

    public SMRegisterRequest.UserBean getUser() { return user; }

    public SMRegisterRequest.ExtBean getExt() { return ext; }
}
