// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.manager;

public enum CloudConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
