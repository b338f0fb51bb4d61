/*
 * Log entry for a device error: it adds an int array of error details to the base log fields and
 * includes that array in the text form.
 */
package com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean;

import java.util.Arrays;

public class DeviceErrLogItem extends LogItem {
    private int[] mDeviceErrInfo;

    public DeviceErrLogItem(String content, long date, int[] deviceErrInfo, int logTime) {
        // Every instance passes the fixed value 1 as the parent's third argument.
        super(content, date, 1, logTime);
        this.mDeviceErrInfo = deviceErrInfo;
    }

    public int[] getDeviceErrInfo() {
        return mDeviceErrInfo;
    }

    @Override
    public String toString() {
        return "DeviceErrLogItem{" +
                "mDeviceErrInfo=" + Arrays.toString(mDeviceErrInfo) +
                "content : " + this.getContent() +
                "date : " + this.getDate() +
                "time : " + this.getLogTime() +
                "}";
    }
}
