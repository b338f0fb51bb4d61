package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

/**
 * Body of v2/home/{home_id}/user_invite: how the invitee is reached (mode), the role and device
 * authority given, and when the invite expires.
 */
public class InviteUser {

    private String mode;
    private String role;
    private String authority;
    private String expire_time;

    public void setMode(String mode) { this.mode = mode; }

    public void setRole(String role) { this.role = role; }

    public void setAuthority(String authority) { this.authority = authority; }

    public void setExpire_time(String expire_time) { this.expire_time = expire_time; }
}
