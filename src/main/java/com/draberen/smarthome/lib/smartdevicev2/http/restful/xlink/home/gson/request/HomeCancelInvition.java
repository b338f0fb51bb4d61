/*
 * Request body for CancelInvition that names the invitation to cancel by its invite_id string.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request;

public class HomeCancelInvition {
    private String invite_id;

    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }
}
