package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.home.gson.response;

/**
 * Reply of POST v2/home: the new home, of which callers read the id.
 */
public class Home {

    private String id;

    public String getId() { return id; }
}
