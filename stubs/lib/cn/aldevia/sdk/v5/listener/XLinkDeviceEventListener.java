// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.core.model.XLinkDeviceEvent;
import cn.aldevia.sdk.v5.model.XDevice;

import java.util.List;

public interface XLinkDeviceEventListener {
    void onDeviceEventNotify(XDevice device, List<XLinkDeviceEvent> events, int source);
}
