package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.response;

/**
 * Reply of the timer add call: the id of the timer task.
 */
public class PurifierTimerAddResponseJson {

    private String id;

    @Override
    public String toString() {
        return "PurifierTimerAddResponseJson{id=" + id + "}";
    }
}
