/*
 * Body for the accept overload in ChxHomeAPI that posts to user_deny, chosen by this parameter
 * type. It carries the invitation's invite_id and a reason for refusing.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

public class DenyHomeInviteRequest {


    /**
     * invite_id : 邀请id
     * reason : 拒绝原因
     */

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
