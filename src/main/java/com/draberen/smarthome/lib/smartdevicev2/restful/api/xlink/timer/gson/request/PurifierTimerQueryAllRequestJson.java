package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer.gson.request;

/**
 * Body of POST /v2/timer/tasks; an empty filter lists every timer of the user.
 */
public class PurifierTimerQueryAllRequestJson {
}
