// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

public enum XLinkCoreLocalConnectionState {
    CONNECTED, DISCONNECTED
}
