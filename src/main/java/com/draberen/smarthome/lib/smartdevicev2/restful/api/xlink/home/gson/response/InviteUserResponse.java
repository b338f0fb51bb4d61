/*
 * Reply to ChxHomeAPI.inviteHomeUser, carrying the invite_id that names the new invitation.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response;

public class InviteUserResponse {

    private String invite_id;

    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }
}
