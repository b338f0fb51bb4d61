package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response;

/**
 * Reply of v2/homes/invitee_list. Callers only pass it on.
 */
public class HomeInviteeListResponse {
}
