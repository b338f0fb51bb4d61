/*
 * One element of the share-device list reply, with public fields that Gson fills by matching JSON
 * key names.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response;

public class ShareDeviceListResponse {
    public String id;
    public int from_id;
    public String from_user;
    public String from_name;
    public String to_user;
    public String to_name;
    public int device_id;
    public String device_name;
    public int user_id;
    public String nickname;
    public String avatar;
    public String share_mode;
    public String state;
    /**
     * Held as numbers, while accept_date and cancel_date below are strings.
     */
    public long gen_date;
    public long expire_date;
    public String accept_date;
    public String cancel_date;
    public String invite_code;
    /**
     * An int flag taken as sent, with no meaning applied here.
     */
    public int visible;
    public String extend;
}
