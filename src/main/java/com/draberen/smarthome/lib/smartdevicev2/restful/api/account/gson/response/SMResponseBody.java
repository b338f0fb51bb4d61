package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Common account reply {"errno":0,"data":{"captcha":url}}. errno 1502 asks for a captcha, whose
 * image address comes in data.captcha.
 */
public class SMResponseBody {

    private int errno;
    private DataBean data;

    public int getErrno() { return errno; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String captcha;

        public String getCaptcha() { return captcha; }
    }
}
