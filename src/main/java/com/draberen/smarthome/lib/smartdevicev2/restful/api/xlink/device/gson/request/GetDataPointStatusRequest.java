package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request;

import java.util.List;

/**
 * Body of datapoint/status: {"filter":["3","31"]} names the data point indexes wanted.
 */
public class GetDataPointStatusRequest {

    private List<String> filter;

    public void setFilter(List<String> filter) { this.filter = filter; }
}
