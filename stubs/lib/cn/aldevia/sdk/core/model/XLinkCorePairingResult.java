// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

public class XLinkCorePairingResult {
    private final short pairingId;
    private final byte[] pairingSignature;

    public XLinkCorePairingResult(short pairingId, byte[] pairingSignature) {
        this.pairingId = pairingId;
        this.pairingSignature = pairingSignature;
    }

    public short getPairingId() {
        return pairingId;
    }

    public byte[] getPairingSignature() {
        return pairingSignature;
    }
}
