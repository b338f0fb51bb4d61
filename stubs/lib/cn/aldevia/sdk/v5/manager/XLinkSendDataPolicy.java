// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.manager;

/** Which link a device command takes: the local network, the cloud, or either first. */
public enum XLinkSendDataPolicy {
    AUTO, LOCAL_FIRST, LOCAL_ONLY, CLOUD_FIRST, CLOUD_ONLY
}
