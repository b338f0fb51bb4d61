// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.sdk.v5.internal.convert;

import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.ArrayList;
import java.util.List;

public class DataPointConverter {
    /** Copies of core data points (index, type, value, name) as SDK data points. */
    public static List<XLinkDataPoint> fromCoreDataPoints(List<XLinkCoreDataPoint> coreDataPoints) {
        List<XLinkDataPoint> out = new ArrayList<>();
        if (coreDataPoints == null) return out;
        for (XLinkCoreDataPoint c : coreDataPoints) {
            XLinkDataPoint dp = new XLinkDataPoint(c.getIndex(), c.getType());
            if (c.getValue() != null) dp.setValue(c.getValue());
            dp.setName(c.getName());
            out.add(dp);
        }
        return out;
    }

    public static List<XLinkDataPoint> toXLinkDataPoints(List<XLinkCoreDataPoint> coreDataPoints) {
        return fromCoreDataPoints(coreDataPoints);
    }
}
