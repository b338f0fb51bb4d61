/*
 * Body for ChxHomeAPI.cancel, naming by invite_id the pending invitation to withdraw.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

public class HomeCancelInvition {

    private String invite_id;

    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }
}
