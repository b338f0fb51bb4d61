/*
 * Gson writes the five fields under their own names. device_id, a primitive int, is always present
 * and 0 if unset, while each unset string is left out.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request;

/**
 * Body of v2/upgrade/firmware/check/{device_id}; type is the upgrade task type (MCU or Wi-Fi).
 */
public class UpgradeCheckRequest {

    private String product_id;
    private int device_id;
    private String type;
    private String current_version;
    private String identify;

    public void setProduct_id(String product_id) { this.product_id = product_id; }

    public void setDevice_id(int device_id) { this.device_id = device_id; }

    public void setType(String type) { this.type = type; }

    public void setCurrent_version(String current_version) { this.current_version = current_version; }

    public void setIdentify(String identify) { this.identify = identify; }
}
