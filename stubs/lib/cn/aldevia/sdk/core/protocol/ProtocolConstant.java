// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.protocol;

public class ProtocolConstant {
    public static final int MAX_PROTOCOL_VERSION = 6;

    public static boolean isSupportedProtocolVersion(int version) {
        return version >= 1 && version <= MAX_PROTOCOL_VERSION;
    }
}
