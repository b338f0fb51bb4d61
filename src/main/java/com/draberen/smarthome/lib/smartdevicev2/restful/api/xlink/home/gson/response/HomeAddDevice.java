/*
 * Body posted by ChxHomeAPI.add to a home's device_add endpoint. device_id is an int, as in the
 * device delete path, and authority and sub_role are sent as strings.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response;

public class HomeAddDevice {

    private int device_id;
    private String authority;
    private String sub_role;

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getSub_role() {
        return sub_role;
    }

    public void setSub_role(String sub_role) {
        this.sub_role = sub_role;
    }
}
