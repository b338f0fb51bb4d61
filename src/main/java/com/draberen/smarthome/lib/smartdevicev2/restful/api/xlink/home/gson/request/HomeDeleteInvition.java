package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

/**
 * Body of DELETE v2/homes/invitation/delete. No caller sends it yet.
 */
public class HomeDeleteInvition {
}
