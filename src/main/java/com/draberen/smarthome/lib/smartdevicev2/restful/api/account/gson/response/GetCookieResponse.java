/*
 * Maps the cookie list reply. errno defaults to 0 when the key is missing, so such a body counts
 * as success for hasError, and data stays null when absent.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of v2/session/access-token/: {"errno":0,"data":[{"name","value","domain","expire"}]}, the
 * cookies the mall web view needs.
 */
public class GetCookieResponse {

    private int errno;
    private List<Cookie> data;

    public int getErrno() { return errno; }

    public boolean hasError() { return errno != 0; }

    public List<Cookie> getData() { return data; }

    public static class Cookie {
        @SerializedName("name")
        private String cookieName;
        private String value;
        private String domain;
        /**
         * Read as a long, so a value beyond the int range still parses.
         */
        private long expire;

        public String getCookieName() { return cookieName; }

        public String getValue() { return value; }

        public String getDomain() { return domain; }

        public long getExpire() { return expire; }
    }
}
