/*
 * Nests a user part and an ext part. Both are created with the request, so the getters never
 * return null and callers fill them in place. createRequest only wraps the constructor.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of v2/users/ and the input of the phone login:
 * {"user":{"cellphone","password","captcha"},"ext":{"durable","login","cellphone_code"}}.
 */
public class SMRegisterRequest {

    private UserBean user = new UserBean();
    private ExtBean ext = new ExtBean();

    public static SMRegisterRequest createRequest() {
        return new SMRegisterRequest();
    }

    public UserBean getUser() { return user; }

    public ExtBean getExt() { return ext; }

    public static class UserBean {
        private String cellphone;
        private String password;
        /**
         * captcha stays null until a caller sets it, and Gson by default leaves a null field out
         * of the JSON.
         */
        private String captcha;

        public String getCellphone() { return cellphone; }

        public void setCellphone(String cellphone) { this.cellphone = cellphone; }

        public String getPassword() { return password; }

        public void setPassword(String password) { this.password = password; }

        public String getCaptcha() { return captcha; }

        public void setCaptcha(String captcha) { this.captcha = captcha; }
    }

    public static class ExtBean {
        /**
         * Primitive booleans are always serialized, as false when never set, unlike the String
         * fields, which are left out while null.
         */
        private boolean durable;
        private boolean login;
        private String cellphone_code;

        public void setDurable(boolean durable) { this.durable = durable; }

        public void setLogin(boolean login) { this.login = login; }

        public String getCellphone_code() { return cellphone_code; }

        public void setCellphone_code(String cellphone_code) { this.cellphone_code = cellphone_code; }
    }
}
