/*
 * One entry of the list from getDeviceShareList, filled field by field from matching JSON keys.
 * gen_date and expire_date are longs, while accept_date and cancel_date are kept as strings.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

public class ShareDeviceListResponse {
    public String id;
    public int visible;
    public int from_id;
    public String from_user;
    public String from_name;
    public int user_id;
    public String nickname;
    public String state;
    public long gen_date;
    public long expire_date;
    public String share_mode;
    public String accept_date;
    public String cancel_date;
    public String invite_code;
    public String avatar;
    public int device_id;
    public String device_name;
    public String extend;
    public String to_user;
    public String to_name;
}
