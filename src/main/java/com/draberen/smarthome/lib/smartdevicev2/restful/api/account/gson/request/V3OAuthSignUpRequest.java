/*
 * Gson turns the two nested parts into the user and ext objects. It uses this class's own UserBean
 * and ExtBean, not those of SMRegisterRequest, which also carry captcha, durable and login.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of v2/oauth/signup: {"user":{"cellphone","password"},"ext":{"cellphone_code"}}. Both parts
 * exist from the start so callers can fill them directly.
 */
public class V3OAuthSignUpRequest {

    /**
     * There is no setter for either part, so callers reach them only through the getters and fill
     * them in place.
     */
    private UserBean user = new UserBean();
    private ExtBean ext = new ExtBean();

    public UserBean getUser() { return user; }

    public ExtBean getExt() { return ext; }

    public static class UserBean {
        private String cellphone;
        private String password;

        public void setCellphone(String cellphone) { this.cellphone = cellphone; }

        public void setPassword(String password) { this.password = password; }
    }

    public static class ExtBean {
        private String cellphone_code;

        public void setCellphone_code(String cellphone_code) { this.cellphone_code = cellphone_code; }
    }
}
