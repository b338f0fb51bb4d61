/*
 * Field-less model shared by GetHomeExtra's response and UpdateHomeExtra's body.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.home.gson.request;

public class HomeExtra {
}
