/*
 * Home property model for getProperty and the property update; it declares no fields.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

public class HomeExtra {
}
