package com.draberen.smarthome.lib.smartdevicev2.eventbus;

import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.lib.smartdevicev2.device.original.ChxDevice;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus payload: the data point indexes of one device that changed. A null list means the whole
 * device changed (connection state, full fetch), so every index the device holds is listed.
 */
public class DataPointUpdateEvent {

    private final String mMacAddress;

    private final List<Integer> mDPList = new ArrayList<>();

    public DataPointUpdateEvent(String macAddress, List<XLinkDataPoint> dataPoints) {
        mMacAddress = macAddress;
        if (dataPoints == null) {
            ChxDevice device = ChxDeviceManager.getInstance().getDevice(macAddress);
            dataPoints = device != null ? device.getDataPoints() : new ArrayList<XLinkDataPoint>();
        }
        for (XLinkDataPoint dp : dataPoints) {
            mDPList.add(dp.getIndex());
        }
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public List<Integer> getDPList() {
        return mDPList;
    }
}
