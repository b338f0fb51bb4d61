package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of v2/oauth/ticket/. No caller reads it yet.
 */
public class GetTicketResponseV2 {
}
