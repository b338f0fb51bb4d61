// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.core.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.List;

public interface XLinkDataListener {
    void onDataPointUpdate(XDevice device, List<XLinkDataPoint> dataPoints);
}
