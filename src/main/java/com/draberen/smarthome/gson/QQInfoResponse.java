/*
 * Holds the openid and access token of a sign-in answer, each returned by a plain getter.
 */
package com.draberen.smarthome.gson;

/**
 * The QQ sign-in answer: {"ret":0,"openid":...,"access_token":...,"expires_in":...}.
 */
public class QQInfoResponse {
    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
