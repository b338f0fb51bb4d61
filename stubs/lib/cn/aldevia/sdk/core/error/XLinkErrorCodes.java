// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.error;

/** Error code type of the older SDK API; only named by the app's string conversion. */
public class XLinkErrorCodes {
}
