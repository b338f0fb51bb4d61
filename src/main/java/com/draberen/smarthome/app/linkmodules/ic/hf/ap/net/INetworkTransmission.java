/*
 * Transport contract: set host and port, open, send text, close and receive raw bytes.
 */
package com.draberen.smarthome.app.linkmodules.ic.hf.ap.net;

public interface INetworkTransmission {
    void setParameters(String host, int port);
    boolean open();
    void close();
    boolean send(String msg);
    void onReceive(byte[] dat, int size);
}
