// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

/** A notification pushed by the cloud: its type and JSON payload. */
public class XLinkCoreEventNotify {
    public int messageType;
    public byte[] payload;
}
