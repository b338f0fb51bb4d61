// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

/** A system event pushed by the cloud message service. */
public class XLinkCoreSysEvent implements java.io.Serializable {
}
