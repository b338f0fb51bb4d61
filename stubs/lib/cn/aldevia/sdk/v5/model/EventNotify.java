// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.model;

import java.io.Serializable;

/** A notification from the cloud: messageType 3 = device share, 4 = push message; payload is JSON. */
public class EventNotify implements Serializable {
    public int messageType;
    public byte[] payload;

    public EventNotify(int messageType, byte[] payload) {
        this.messageType = messageType;
        this.payload = payload;
    }
}
