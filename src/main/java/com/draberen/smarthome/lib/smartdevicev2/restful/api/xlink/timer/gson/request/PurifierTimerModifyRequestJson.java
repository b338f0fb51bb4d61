package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request;

/**
 * Body of PUT /v2/timer/task/{task_id}; like the add body plus status ("2" open, "1" closed).
 */
public class PurifierTimerModifyRequestJson extends PurifierTimerAddRequestJson {

    private String status;

    public void setStatus(String status) { this.status = status; }
}
