package com.draberen.smarthome.app.linkmodules.ic.hf.ap.model;

/**
 * A module found by the assist broadcast; its reply reads "ip,mac,module id".
 */
public class Module {
    private String ip;
    private String mac;
    private String moduleID;

    public Module(String ip, String mac, String moduleID) {
        this.ip = ip;
        this.mac = mac;
        this.moduleID = moduleID;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return ip + "," + mac + "," + moduleID;
    }
}
