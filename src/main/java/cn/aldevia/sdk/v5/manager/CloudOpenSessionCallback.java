/*
 * Handles the result of a cloud session open request for one device, found again through the tag
 * set by setDevTag. On success the device drops this callback, its cloud side is marked connected,
 * and a local connection is started if one was requested and is not already up. On failure the
 * error is wrapped and logged, and unless its return code is 400203 the cloud side is marked
 * disconnected and the session change is reported as closed.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskListenerAdapter;

class CloudOpenSessionCallback extends TaskListenerAdapter<XLinkCoreDevice> {

    final static String TAG = "CloudOpenSessionCallback";
    String devTag;

    protected void setDevTag(String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onComplete(Task<XLinkCoreDevice> task, XLinkCoreDevice coreDev) {
        XLinkInnerDevice innerDev = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDev != null) {
            XLog.d(TAG, "open cloud session success and changed to CONNECTED:" + devTag);

            innerDev.releaseCloudOpenSessionCallback();
            // 更新设备云端状态为已连接
            XLinkDeviceManager.getInstance().updateCloudConnected(innerDev);
            
            // The local connect is chained here, after the cloud succeeds, only when policy bit 1
            // is set and the local state is not CONNECTED; a device that is already connected
            // locally is left alone.
            if (innerDev.isRequestLocalConnection() && !innerDev.isLocalConnected()) {
                XLinkDeviceManager.getInstance().connectDeviceLocal(innerDev.getDeviceTag());
            }
        }
    }

    @Override
    public void onError(Task<XLinkCoreDevice> task, Throwable tr) {
        XLinkCoreException ex = XLinkErrorCodeHelper.wrapXLinkCoreException(tr);
        XLog.d(TAG, "device " + devTag + " open cloud session for connection fail:" + ex);
        // A failure with return code 400203 changes no state at all: the device keeps whatever
        // cloud state it had, and no session change is reported.
        if (ex.getRetCode() == 400203) {
            // 忽略该错误
        } else {
            // The lookup happens only on the non-ignored path, so an unregistered device is
            // skipped without error.
            XLinkInnerDevice innerDev = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
            if (innerDev != null) {
                XLinkDeviceManager.getInstance().updateCloudDisconnected(innerDev);
                XLinkDeviceManager.getInstance().onCloudSessionChanged(devTag, false);
            }
        }
    }
}
