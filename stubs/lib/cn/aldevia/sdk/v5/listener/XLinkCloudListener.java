// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.manager.CloudConnectionState;
import cn.aldevia.sdk.v5.model.EventNotify;

public interface XLinkCloudListener {
    void onCloudStateChanged(CloudConnectionState state);

    void onEventNotify(EventNotify eventNotify);
}
