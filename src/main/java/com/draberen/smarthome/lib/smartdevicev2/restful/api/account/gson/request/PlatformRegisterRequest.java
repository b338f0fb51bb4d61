package com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request;

/**
 * Body of the platform overload of v2/oauth/signup. No caller fills it yet, so it sends {}.
 */
public class PlatformRegisterRequest {
}
