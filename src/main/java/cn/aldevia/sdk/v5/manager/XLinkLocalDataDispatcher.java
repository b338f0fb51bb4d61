/*
 * Passes data points received over the local link to the data point manager, attached to the
 * device record that the device manager holds.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

public class XLinkLocalDataDispatcher {

    public void handleSyncFromLocal(XDevice xDevice, List<XLinkDataPoint> xLocalDataPoints) {
        // An empty list skips both the lookup and the update, and a null list throws
        // NullPointerException.
        if (xLocalDataPoints.size() != 0) {

            xDevice = XLinkDeviceManager.getInstance().getItem(xDevice.getMacAddress());

            XLinkDataPointManager.getInstance().updateDataPoints(xDevice, xLocalDataPoints);

        }

    }

}
