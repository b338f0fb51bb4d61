// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.java.inner.CoreDeviceHelper;

import java.io.Serializable;

/** What the core knows of a device. Field names are those of the cloud's device JSON. */
public class XLinkCoreDevice implements Serializable {
    protected String macAddress;
    protected String productId;
    protected String deviceIp;
    protected int devicePort;
    protected int protocolVersion;
    protected boolean online;

    public byte[] getMac() {
        return ByteUtil.hexToBytes(macAddress);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public String getDeviceTag() {
        return CoreDeviceHelper.generateDeviceTag(macAddress, productId);
    }

    public boolean isOnline() {
        return online;
    }

    public XLinkCoreDevice setIsOnline(boolean online) {
        this.online = online;
        return this;
    }

    public void mergeWithCoreDevice(XLinkCoreDevice d) {
        if (d == null) return;
        if (d.macAddress != null) macAddress = d.macAddress;
        if (d.productId != null) productId = d.productId;
        if (d.deviceIp != null) deviceIp = d.deviceIp;
        if (d.devicePort != 0) devicePort = d.devicePort;
        if (d.protocolVersion != 0) protocolVersion = d.protocolVersion;
        setIsOnline(d.online);
    }

    /** Devices are the same when their MAC addresses are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof XLinkCoreDevice && macAddress != null
                && macAddress.equalsIgnoreCase(((XLinkCoreDevice) o).macAddress);
    }

    @Override
    public int hashCode() {
        return macAddress == null ? 0 : macAddress.toUpperCase().hashCode();
    }
}
