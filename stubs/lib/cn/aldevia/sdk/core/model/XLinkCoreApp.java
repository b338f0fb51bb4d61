// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

/** An app registered with the cloud message service (owner of an MQTT client). */
public class XLinkCoreApp implements java.io.Serializable {
}
