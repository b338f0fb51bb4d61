/*
 * Mutable holder pairing a short id with a signature byte array; setters store the array reference
 * as given and getters return it unchanged.
 */
package cn.aldevia.sdk.core.model;

public class XLinkCoreLocalOpenSessionOpt {

    private byte[] pairingSignature;
    private short pairingId;

    public short getPairingId() {
        return pairingId;
    }

    public byte[] getPairingSignature() {
        return pairingSignature;
    }

    public void setPairingId(short pairingId) {
        this.pairingId = pairingId;
    }

    public void setPairingSignature(byte[] pairingSignature) {
        this.pairingSignature = pairingSignature;
    }


}
