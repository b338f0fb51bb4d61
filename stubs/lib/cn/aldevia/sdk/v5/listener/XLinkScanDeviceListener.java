// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.listener;

import cn.aldevia.sdk.v5.model.XDevice;

public abstract class XLinkScanDeviceListener extends XLinkTaskListener<Void> {
    public abstract void onScanResult(XDevice device);
}
