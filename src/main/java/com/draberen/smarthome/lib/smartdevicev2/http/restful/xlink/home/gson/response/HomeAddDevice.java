/*
 * Body sent by AddDevice, pairing one device's int id with authority and sub_role strings.
 * device_id is a primitive, so an unset id is 0, while the unset strings are null.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.response;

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
