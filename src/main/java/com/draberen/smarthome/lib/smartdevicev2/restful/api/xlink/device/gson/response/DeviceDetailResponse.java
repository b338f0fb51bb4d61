package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

/**
 * Reply of GET v2/product/{product_id}/device/{device_id}. No caller reads its fields yet.
 */
public class DeviceDetailResponse {
}
