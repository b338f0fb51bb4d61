// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

/** A system event pushed by the cloud message service. */
public class XLinkCoreSysEvent implements java.io.Serializable {
    /** The cloud ended the user's session: the account signed in on another phone. */
    public static final int TYPE_SINGLE_SIGN_KICK_OFF = 1;
    public int type;

    @Override
    public String toString() {
        return "XLinkCoreSysEvent{type=" + type + "}";
    }
}
