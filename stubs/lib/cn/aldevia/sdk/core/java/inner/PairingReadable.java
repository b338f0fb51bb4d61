// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.java.inner;

/** A local pairing session of a device, as the core reports it. */
public interface PairingReadable {
    short getPairingId();

    byte[] getPairingSignature();

    boolean isPairingSessionValid();
}
