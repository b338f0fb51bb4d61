/*
 * Request body holding the single invite_id value sent when accepting a home invitation through
 * AcceptHomeInvite.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request;

public class AcceptHomeInviteRequest {
    private String invite_id;

    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }
}
