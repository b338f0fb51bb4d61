/*
 * Handles the result of a cloud session close request for the device whose tag was set with
 * setDevTag. Both callbacks look the device up again by tag and do nothing if it is no longer
 * registered. On success the device drops its reference to this callback, its cloud side is marked
 * disconnected and the session change is reported as closed; on error only the session change is
 * reported.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;

class CloudCloseSessionCallback extends TaskListenerAdapter<XLinkCoreDevice> {
    final static String TAG = "CloudCloseSessionCallback";
    /**
     * Must be set before the task finishes, because it is the only link back to the device.
     */
    String devTag;

    void setDevTag(String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice xDev) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "close cloud session success and changed to DISCONNECTED:" + devTag);

            // Clears the device's field, so the next initCloudCloseSessionCallback creates a new
            // instance.
            innerDevice.releaseCloudCloseSessionCallback();

            // 更新设备云端状态为未连接
            XLinkDeviceManager.getInstance().updateCloudDisconnected(innerDevice);
            XLinkDeviceManager.getInstance().onCloudSessionChanged(devTag, false);
        }
    }

    @Override
    public void onError(Task<XLinkCoreDevice> task, Throwable tr) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLinkDeviceManager.getInstance().onCloudSessionChanged(devTag, false);
        }
    }
}
