/*
 * Names a device by product id and numeric device id. device_id is a primitive int, so it is sent
 * as 0 when never set.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request;

/**
 * Body of v2/upgrade/device/newest_version and v2/upgrade/device.
 */
public class GetDeviceNewVersionRequest {

    private String product_id;
    private int device_id;

    public void setProduct_id(String product_id) { this.product_id = product_id; }

    public void setDevice_id(int device_id) { this.device_id = device_id; }
}
