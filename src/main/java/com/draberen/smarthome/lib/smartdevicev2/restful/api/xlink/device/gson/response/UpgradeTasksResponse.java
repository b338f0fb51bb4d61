package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

/**
 * Reply of v2/upgrade/firmware/tasks. No caller reads it yet.
 */
public class UpgradeTasksResponse {
}
