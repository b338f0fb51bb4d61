/*
 * Keeps both versions as strings. A caller ordering them must parse them as numbers, since as text
 * "10" sorts before "9".
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

/**
 * Reply of newest_version: {"current":"3","newest":"4","description":...}; versions are decimal
 * strings.
 */
public class GetDeviceNewVersionResponse {

    private String current;
    private String newest;
    private String description;

    public String getCurrent() { return current; }

    public String getNewest() { return newest; }

    public String getDescription() { return description; }
}
