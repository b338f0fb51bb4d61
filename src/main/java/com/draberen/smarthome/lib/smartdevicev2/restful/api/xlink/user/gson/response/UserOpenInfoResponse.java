/*
 * Holds the public nickname and avatar; each is null when the server leaves it out.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.response;

/**
 * Reply of v2/user/{user_id}/open_info.
 */
public class UserOpenInfoResponse {

    private String nickname;
    private String avatar;

    public String getNickname() { return nickname; }

    public String getAvatar() { return avatar; }
}
