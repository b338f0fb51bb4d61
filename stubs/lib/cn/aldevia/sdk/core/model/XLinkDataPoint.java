// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.core.model;

/** A data point as the SDK hands it to the app. */
public class XLinkDataPoint extends XLinkCoreDataPoint {
    public XLinkDataPoint(int index, DataPointValueType type) {
        super(index, type);
    }

    public XLinkDataPoint(int index, DataPointValueType type, Object value) {
        super(index, type, value);
    }
}
