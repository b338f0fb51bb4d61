/*
 * Sends nickname and avatar. A field never set stays null and Gson leaves it out, so one can
 * change without the other.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.user.gson.request;

/**
 * Body of PUT v2/user/{user_id}.
 */
public class ModifyUserBaseInfoRequest {

    private String nickname;
    private String avatar;

    public void setNickname(String nickname) { this.nickname = nickname; }

    public void setAvatar(String avatar) { this.avatar = avatar; }
}
