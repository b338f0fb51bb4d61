/*
 * Request body for DenyHomeInvite carrying the invite_id being refused plus a reason string; both
 * are plain properties with getters and setters.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request;

public class DenyHomeInviteRequest {
    private String invite_id;
    private String reason;


    public String getInvite_id() {
        return invite_id;
    }

    public void setInvite_id(String invite_id) {
        this.invite_id = invite_id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
