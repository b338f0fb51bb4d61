// A small replacement of the HF SmartLink library (com.hiflying.smartlink), written from its callers.
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private final String mac;
    private final String ip;

    public SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "mac: " + mac + "; ip: " + ip;
    }
}
