package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response;

/**
 * Reply of v2/homes/inviter_list. No caller reads it yet.
 */
public class HomeInviterListResponse {
}
