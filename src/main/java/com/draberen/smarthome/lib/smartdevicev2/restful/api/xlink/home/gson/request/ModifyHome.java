/*
 * Carries only the new home name, written under the key name.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.request;

/**
 * Body of PUT v2/home/{home_id}.
 */
public class ModifyHome {

    private String name;

    public void setName(String name) { this.name = name; }
}
