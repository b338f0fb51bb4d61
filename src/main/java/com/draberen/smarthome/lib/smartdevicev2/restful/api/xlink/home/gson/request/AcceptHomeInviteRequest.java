/*
 * Body for the user_accept overload of ChxHomeAPI.accept, naming by invite_id the invitation being
 * accepted.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

public class AcceptHomeInviteRequest {

    /**
     * invite_id : 邀请id
     */

    private String invite_id;

    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }
}
