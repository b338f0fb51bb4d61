/*
 * Holds a device's MAC, as bytes and as a hex string, together with its product ID. The derived
 * device tag is rebuilt whenever either one is set. Equality and hashing use only that tag.
 */
package cn.aldevia.sdk.core.model;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.java.inner.CoreDeviceHelper;

import java.io.Serializable;

public final class MacPidHelper implements Serializable {

    /**
     * Empty defaults let a tag be generated even when only one of MAC or product ID has been set.
     */
    protected String mProductId = "";
    protected byte[] mMac;
    protected String mMacAddress = "";
    protected String mDeviceTag = "";

    public byte[] getMac() {
        return mMac;
    }

    /**
     * mac
     */
    public void setMac(byte[] mac) {
        // The hex address must be refreshed before the tag, because updateDeviceTag reads
        // mMacAddress.
        mMac = mac;
        updateMacAddress();
        updateDeviceTag();
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        // A null or empty string leaves the current MAC unchanged.
        if (!StringUtil.isEmpty(macAddress)) {
            setMac(ByteUtil.hexToBytes(macAddress));
        }
    }

    public String getProductId() {
        return mProductId;
    }

    /**
     * Product ID
     */
    public void setProductId(String productId) {
        // A null or empty ID is ignored, keeping the previous product ID and tag.
        if (StringUtil.isEmpty(productId)) {
            return;
        }

        mProductId = productId;
        updateDeviceTag();
    }

    public String getDeviceTag() {
        return mDeviceTag;
    }

    protected void updateMacAddress() {
        mMacAddress = ByteUtil.bytesToHex(mMac);
    }

    protected void updateDeviceTag() {
        mDeviceTag = CoreDeviceHelper.generateDeviceTag(mMacAddress, mProductId);
    }

    @Override
    public int hashCode() {
        // Setting the MAC or product ID changes the hash, so an instance must not be mutated while
        // it is a key in a hashed collection.
        return getDeviceTag().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Returns true only when o passes CommonUtil.isClassEquals against this class and has an
        // equal device tag.
        if (CommonUtil.isClassEquals(getClass(), o)) {
            @SuppressWarnings("ConstantConditions")
            MacPidHelper state = (MacPidHelper) o;
            return StringUtil.equals(getDeviceTag(), state.getDeviceTag());
        }
        else {
            return false;
        }
    }

}
