// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.model;

import cn.aldevia.sdk.core.model.DataPointValueType;

/** A data point inside the SDK's connection layer. */
public class XLinkDataPoint extends cn.aldevia.sdk.core.model.XLinkDataPoint {
    public XLinkDataPoint(int index, DataPointValueType type) {
        super(index, type);
    }
}
