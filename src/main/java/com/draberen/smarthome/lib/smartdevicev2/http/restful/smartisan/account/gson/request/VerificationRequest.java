/*
 * Mutable request bean with an action, a phone number and a phone code; GetSmsVerification and
 * CheckSmsVerification both send it as their body.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request;

public class VerificationRequest {

    private String action;
    private String cellphone;
    /**
     * Stays null until setCellphone_code is called, so a request built without calling it carries
     * no code.
     */
    private String cellphone_code;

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
}
