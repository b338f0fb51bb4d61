package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of the login call: {"errno":0,"data":{"ticket","secret"}}, or errno 1502 with
 * data.captcha holding the captcha image address.
 */
public class V3OAuthTicketResponse {

    private int errno;
    private DataBean data;

    public int getErrno() { return errno; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String ticket;
        private String secret;
        private String captcha;

        public String getTicket() { return ticket; }

        public String getSecret() { return secret; }

        public String getCaptcha() { return captcha; }
    }
}
