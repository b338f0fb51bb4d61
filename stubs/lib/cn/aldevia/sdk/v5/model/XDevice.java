// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.model;

import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

/**
 * A device of the user. Field names are those of the cloud's device JSON; the connection states
 * are kept up to date by the SDK's device manager.
 */
public class XDevice extends XLinkCoreDevice {
    public enum State { DISCONNECTED, CONNECTING, CONNECTED, DETACHED }

    public enum Event { SUBSCRIBE, UNSUBSCRIBE }

    protected int deviceId;
    protected String deviceName;
    protected String subscribedDate;
    protected int subscriptionSource;
    private byte[] pendingShareTicket;
    private State connectionState = State.DISCONNECTED;
    private State cloudConnectionState = State.DISCONNECTED;
    private State localConnectionState = State.DISCONNECTED;

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSubscribedDate() {
        return subscribedDate;
    }

    public int getSubscriptionSource() {
        return subscriptionSource;
    }

    public byte[] getPendingShareTicket() {
        return pendingShareTicket;
    }

    public void setPendingShareTicket(byte[] ticket) {
        pendingShareTicket = ticket;
    }

    public PairingReadable getPairingSession() {
        return XLinkCoreDeviceManager.getInstance().getReadablePairingSession(getDeviceTag());
    }

    public boolean isReadyForLocalConnection() {
        PairingReadable p = getPairingSession();
        return p != null && p.isPairingSessionValid();
    }

    public String getClientInfo() {
        return deviceIp + ":" + devicePort;
    }

    public State getConnectionState() {
        return connectionState;
    }

    public State getCloudConnectionState() {
        return cloudConnectionState;
    }

    public State getLocalConnectionState() {
        return localConnectionState;
    }

    public void setLocalConnectionState(State state) {
        localConnectionState = state;
    }

    /** Set by the device manager from the combined local and cloud states. */
    public void setConnectionStates(State state, State cloudState) {
        connectionState = state;
        cloudConnectionState = cloudState;
    }

    public void mergeXDevice(XDevice d) {
        if (d == null) return;
        if (d.deviceId != 0) deviceId = d.deviceId;
        if (d.deviceName != null) deviceName = d.deviceName;
        if (d.subscribedDate != null) subscribedDate = d.subscribedDate;
        if (d.subscriptionSource != 0) subscriptionSource = d.subscriptionSource;
    }

    @Override
    public String toString() {
        return "XDevice{mac=" + macAddress + ", pid=" + productId + ", id=" + deviceId + ", name=" + deviceName
                + ", online=" + online + ", state=" + connectionState + "}";
    }
}
