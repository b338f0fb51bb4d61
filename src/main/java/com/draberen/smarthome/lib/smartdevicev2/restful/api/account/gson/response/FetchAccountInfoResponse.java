package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.response;

/**
 * Reply of v2/w/. No caller reads it yet.
 */
public class FetchAccountInfoResponse {
}
