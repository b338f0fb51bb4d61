// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.protocol;

public class ProtocolManager {
    private static final ProtocolManager sInstance = new ProtocolManager();

    public static ProtocolManager getInstance() {
        return sInstance;
    }

    /** Local protocol version the core speaks. */
    public int getProtocolVersion() {
        return ProtocolConstant.MAX_PROTOCOL_VERSION;
    }
}
