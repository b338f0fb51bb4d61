/*
 * Contract for a network link: set address, open, send text, receive bytes, close.
 */
package com.draberen.smarthome.app.linkmodules.ap.net;

public interface INetworkTransmission {
    void setParameters(String ip, int port);

    boolean open();

    boolean send(String data);

    void onReceive(byte[] bytes, int length);

    void close();
}
