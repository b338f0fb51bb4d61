// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.java.inner;

/** Local pairing sessions of the core. The stand-in core pairs no device, so none is held. */
public class XLinkCoreDeviceManager {
    private static final XLinkCoreDeviceManager sInstance = new XLinkCoreDeviceManager();

    public static XLinkCoreDeviceManager getInstance() {
        return sInstance;
    }

    public PairingReadable getReadablePairingSession(String devTag) {
        return null;
    }
}
