package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

/**
 * Body of PUT v2/home/{home_id}/device_permission. No caller sends it yet.
 */
public class HomeUpdateMemberPermissionRequest {
}
