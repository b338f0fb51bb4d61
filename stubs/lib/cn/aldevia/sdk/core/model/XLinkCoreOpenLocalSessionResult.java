// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

/** Outcome of opening or closing a local session. */
public class XLinkCoreOpenLocalSessionResult implements java.io.Serializable {
}
