// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.task.TaskExecutor;
import cn.aldevia.sdk.v5.listener.XLinkDataListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import java.util.ArrayList;
import java.util.List;

/** Hands data point changes of a device to the app's data listener, on the main thread. */
public class XLinkDataPointManager {
    private static final XLinkDataPointManager sInstance = new XLinkDataPointManager();

    public static XLinkDataPointManager getInstance() {
        return sInstance;
    }

    public void updateDataPoints(XDevice device, List<XLinkDataPoint> dataPoints) {
        XLinkDataListener listener = XLinkSDK.getConfig() == null ? null : XLinkSDK.getConfig().getDataListener();
        if (device == null || dataPoints == null || dataPoints.isEmpty() || listener == null) return;
        List<cn.aldevia.sdk.core.model.XLinkDataPoint> list = new ArrayList<>(dataPoints);
        TaskExecutor.runOnMain(() -> listener.onDataPointUpdate(device, list));
    }
}
