package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.request;

/**
 * Body of v2/upgrade/firmware/report. No caller sends it yet.
 */
public class UpgradeReportRequest {
}
