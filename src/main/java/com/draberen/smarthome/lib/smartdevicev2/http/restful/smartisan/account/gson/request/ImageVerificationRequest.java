/*
 * Mutable request bean holding an action and a captcha answer, sent as the body of
 * CheckImageVerification; both fields stay null until set.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.smartisan.account.gson.request;

public class ImageVerificationRequest {
    private String action;
    private String captcha;


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
