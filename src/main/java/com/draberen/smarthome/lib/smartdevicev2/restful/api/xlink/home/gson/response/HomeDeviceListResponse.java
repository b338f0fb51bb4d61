/*
 * Maps the device list, which is null if the key is missing. Each HostDevice implements
 * Serializable, so it can go through Java serialization.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of v2/home/{home_id}/devices: {"list":[{"id":device id,"mac":...}]}.
 */
public class HomeDeviceListResponse {

    private List<HostDevice> list;

    public List<HostDevice> getList() { return list; }

    public static class HostDevice implements Serializable {
        private int id;
        private String mac;

        public int getId() { return id; }

        public String getMac() { return mac; }
    }
}
