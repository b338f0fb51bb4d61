// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

public enum XLinkCoreCloudConnectionState {
    CLOUD_STATE_CONNECTING, CLOUD_STATE_CONNECT, CLOUD_STATE_CONNECT_FAILURE, CLOUD_STATE_CONNECT_LOST, CLOUD_STATE_DISCONNECT
}
