/*
 * A gson bean serialized into the JSON body of checkSmsVerification and getSmsVerification. Unless
 * the Gson instance sets a naming policy, the field names become the JSON keys, such as
 * cellphone_code.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

public class VerificationRequest {

    // publish
    private String action;

    private String cellphone;

    // 86
    private String cellphone_code;

    /**
     * Stays null until set, and Gson by default omits null fields from the JSON.
     */
    private String captcha;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCellphone_code() {
        return cellphone_code;
    }

    public void setCellphone_code(String cellphone_code) {
        this.cellphone_code = cellphone_code;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

}
