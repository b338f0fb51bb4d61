// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;
import cn.aldevia.sdk.v5.model.XDevice;

/** Ends of the per-device ticket, pairing and local session steps (see XLinkInnerDevice). */
class GetTicketCloudCallback extends TaskListenerAdapter<byte[]> {
    String devTag;

    void setDevTag(String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onComplete(Task<byte[]> task, byte[] ticket) {
        XLinkInnerDevice dev = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (dev != null) {
            dev.releaseGetTicketCloudCallback();
            dev.mTicketForPairing = ticket;
        }
    }
}

class PairDeviceCallback extends TaskListenerAdapter<XDevice> {
    String devTag;

    void setDevTag(String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onComplete(Task<XDevice> task, XDevice device) {
        XLinkInnerDevice dev = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (dev != null) {
            dev.releasePairDeviceCallback();
            XLinkDeviceManager.getInstance().connectDeviceLocal(devTag);
        }
    }
}

class LocalOpenSessionCallback extends TaskListenerAdapter<XDevice> {
    String devTag;

    void setDevTag(String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onComplete(Task<XDevice> task, XDevice device) {
        XLinkDeviceManager.getInstance().updateLocalState(devTag, XDevice.State.CONNECTED);
    }

    @Override
    public void onError(Task<XDevice> task, Throwable error) {
        XLinkDeviceManager.getInstance().updateLocalState(devTag, XDevice.State.DISCONNECTED);
    }
}

class LocalCloseSessionCallback extends TaskListenerAdapter<XDevice> {
    String devTag;

    void setDevTag(String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onComplete(Task<XDevice> task, XDevice device) {
        XLinkDeviceManager.getInstance().updateLocalState(devTag, XDevice.State.DISCONNECTED);
    }
}
