/*
 * Wraps an int value and a data point index into an xlink data point of type BYTE_ARRAY, turning
 * the int into bytes with NumUtil.intToByteArray.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.draberen.smarthome.libcommonutil.utils.NumUtil;

public class XLinkUtils {

    /**
     * 通过int类型的dpid和value来构造XLinkDataPoint，type为BYTE_ARRAY
     *
     * @param dpIndex
     * @param dpValue
     * @return
     */
    public static XLinkDataPoint buildDataPoints(int dpIndex, int dpValue) {
        XLinkDataPoint dp = null;
        final byte[] value = NumUtil.intToByteArray(dpValue);
        dp = new XLinkDataPoint(dpIndex, DataPointValueType.BYTE_ARRAY, value);
        return dp;
    }
}
