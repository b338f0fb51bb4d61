/*
 * Carries only the name of the home to create.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

/**
 * Body of POST v2/home.
 */
public class NewHome {

    private String name;

    public void setName(String name) { this.name = name; }
}
