/*
 * Result of InviteHomeUserService, exposing an invite_id string, the same kind of id that the
 * accept, deny and cancel bodies hold.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response;

public class InviteUserResponse {
    private String invite_id;

    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }
}
