/*
 * Carries the AP link wizard's settings: the device's own access point (SSID, BSSID, signal
 * level), the target Wi-Fi network (SSID, BSSID, password, 5 GHz flag) and a link type. It is
 * Parcelable so one instance can be passed between Android components. Both BSSIDs are stored
 * without ":" separators, and getDeviceFormatBSSID adds them back. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.draberen.smarthome.libcommonutil.utils.StringUtils;

public class LinkModuleInfo implements Parcelable{

    // 设备AP信息
    private String mDeviceSSID;
    private String mDeviceBSSID; // 不被格式化的MAC, 不含":"
    private int mDeviceLevel;

    // 目标Wifi信息
    private String mTargetSSID;
    private String mTargetBSSID; // 不被格式化的MAC, 不含":"
    private String mTargetPwd;
    private boolean mTargetIs5GWifi;

    private int mLinkType;

    public LinkModuleInfo() {

    }

    public int getDeviceLevel() {
        return mDeviceLevel;
    }

    public void setDeviceLevel(int deviceLevel) {
        mDeviceLevel = deviceLevel;
    }

    public int getLinkType() {
        return mLinkType;
    }

    public void setLinkType(int linkType) {
        mLinkType = linkType;
    }

    public boolean isTargetIs5GWifi() {
        return mTargetIs5GWifi;
    }

    public void setTargetIs5GWifi(boolean targetIs5GWifi) {
        mTargetIs5GWifi = targetIs5GWifi;
    }

    public String getDeviceSSID() {
        return mDeviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        mDeviceSSID = deviceSSID;
    }

    public String getDeviceBSSID() {
        return mDeviceBSSID;
    }

    /**
     * Rebuilds a separated MAC from the stored bare form through StringUtils.formatMac, so the
     * exact output depends on that helper.
     */
    public String getDeviceFormatBSSID() {
        return StringUtils.formatMac(mDeviceBSSID, ":");
    }

    /**
     * @param deviceBSSID 有":"分割的bssid
     */
    public void setDeviceBSSID(String deviceBSSID) {
        // Strips every ":", so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF". A null argument
        // throws NullPointerException because replaceAll is called on it.
        mDeviceBSSID = deviceBSSID.replaceAll(":","");
    }

    public String getTargetSSID() {
        return mTargetSSID;
    }

    public void setTargetSSID(String targetSSID) {
        mTargetSSID = targetSSID;
    }


    public String getTargetBSSID() {
        return mTargetBSSID;
    }

    /**
     * @param targetMac bssid或者wifi物理网卡MAC地址
     */
    public void setTargetBSSID(String targetMac) {
        // Same normalisation as the device BSSID. Input that already has no colons is stored
        // unchanged, and null throws NullPointerException.
        mTargetBSSID = targetMac.replaceAll(":", "");
    }


    public String getTargetPwd() {
        return mTargetPwd;
    }

    public void setTargetPwd(String targetPwd) {
        mTargetPwd = targetPwd;
    }

    /**
     * Reads the fields in writeToParcel's order, since Parcel values carry no names. A new field
     * must go at the same position in both methods, or every later field is read wrongly.
     */
    protected LinkModuleInfo(Parcel in) {
        mDeviceSSID = in.readString();
        mDeviceBSSID = in.readString();
        mDeviceLevel = in.readInt();
        mTargetSSID = in.readString();
        mTargetBSSID = in.readString();
        mTargetPwd = in.readString();
        // The boolean travels as an int, because writeToParcel writes 1 for true and 0 for false.
        mTargetIs5GWifi = in.readInt() == 1;
        mLinkType = in.readInt();
    }

    public static final Creator<LinkModuleInfo> CREATOR = new Creator<LinkModuleInfo>() {
        @Override
        public LinkModuleInfo createFromParcel(Parcel in) {
            return new LinkModuleInfo(in);
        }

        @Override
        public LinkModuleInfo[] newArray(int size) {
            return new LinkModuleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceSSID);
        dest.writeString(mDeviceBSSID);
        dest.writeInt(mDeviceLevel);
        dest.writeString(mTargetSSID);
        dest.writeString(mTargetBSSID);
        dest.writeString(mTargetPwd);
        dest.writeInt(mTargetIs5GWifi ? 1 : 0);
        dest.writeInt(mLinkType);
    }
}
