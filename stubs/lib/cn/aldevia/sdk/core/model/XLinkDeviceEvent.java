// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

/** An event a device reports. */
public class XLinkDeviceEvent implements java.io.Serializable {
}
