/*
 * Plain mutable holder for a device's bound flag, protocol version, MAC bytes and pid. Its
 * toString renders the MAC as hex through ByteUtil.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;

public class XLinkCoreDeviceInfo {

    private boolean bound;
    private int protocolVersion;
    /**
     * The array reference is stored and returned as given, so a caller that changes the array
     * after setMac or getMac changes what this object holds.
     */
    private byte[] mac;
    private String pid;

    public byte[] getMac() {
        return mac;
    }

    public String getPid() {
        return pid;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    @Override
    public String toString() {
        return "XLinkCoreDeviceInfo{" +
                "bound=" + bound +
                ", protocolVersion=" + protocolVersion +
                ", mac=" + ByteUtil.bytesToHex(mac) +
                ", pid='" + pid + '\'' +
                '}';
    }
}
