/*
 * Read-only view of the user info reply. Each field is a string named after its JSON key and is
 * null when the server omits it.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of oauth/users/info.
 */
public class OAuthUserInfoResponse {

    private String uid;
    private String cellphone;
    private String nick_name;
    private String avatar_key;
    private String avatar_url;

    public String getUid() { return uid; }

    public String getCellphone() { return cellphone; }

    public String getNick_name() { return nick_name; }

    public String getAvatar_key() { return avatar_key; }

    public String getAvatar_url() { return avatar_url; }
}
