// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

public enum XLinkCoreLocalSessionState {
    SESSION_STATE_OPENED, SESSION_STATE_CLOSED
}
