package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response;

/**
 * Reply of the timer modify call: the id of the timer task.
 */
public class PurifierTimerModifyResponseJson {

    private String id;

    @Override
    public String toString() {
        return "PurifierTimerModifyResponseJson{id=" + id + "}";
    }
}
