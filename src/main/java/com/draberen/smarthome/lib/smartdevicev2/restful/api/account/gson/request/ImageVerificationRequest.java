/*
 * A gson bean that the converter serializes into the JSON body of checkImageVerification, holding
 * an action string and the captcha value.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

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
