package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of v2/oauth/{platform}/ticket: {"errno":0,"data":{"state_code":...}}. A state code means
 * the platform user still has to bind a phone number.
 */
public class PlatformResponse {

    private int errno;
    private DataBean data;

    public int getErrno() { return errno; }

    public DataBean getData() { return data; }

    public static class DataBean {
        private String state_code;

        public String getState_code() { return state_code; }
    }
}
