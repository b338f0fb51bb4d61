/*
 * Parses a data-point status reply and derives a PM reading from it. The current object maps only
 * key "3", a hex string. getPmValue reads that string in base 16, and isInvalidPm compares the
 * result with a fixed threshold of 35. getGetDataPointPmResponse is the entry point from a raw
 * JSON string, and it yields null on empty or unparsable input.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.device.gson.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetDataPointPmResponse {
    /**
     * current : {"8":4,"3":"00012C"}
     * target_list : []
     */

    private CurrentBean current;
    /**
     * Declared as List<?>, so Gson fills it with generic JSON values, not typed objects.
     */
    private List<?> target_list;

    private static final int PM_CRITICAL_VALUE = 35;

    public CurrentBean getCurrent() {
        return current;
    }

    public void setCurrent(CurrentBean current) {
        this.current = current;
    }

    public List<?> getTarget_list() {
        return target_list;
    }

    public void setTarget_list(List<?> target_list) {
        this.target_list = target_list;
    }

    /**
     * Returns 0 when current or its "3" value is missing or empty; otherwise parses hex, for
     * example "00012C" gives 0x12C = 300, and a non-hex string throws NumberFormatException.
     */
    public int getPmValue() {
        if (current == null || TextUtils.isEmpty(current.getPm25())) {
            return 0;
        } else {
            return Integer.parseInt(current.getPm25(), 16);
        }
    }

    /**
     * True at 35 or above: "00012C" (300) is true, "000022" (34) is false, and a missing value (0)
     * is false.
     */
    public boolean isInvalidPm(){
        return getPmValue() >= PM_CRITICAL_VALUE;
    }

    /**
     * Returns null for a null or empty string, or when Gson throws (the exception is swallowed),
     * or when Gson yields null, as it does for the JSON literal null.
     */
    public static GetDataPointPmResponse getGetDataPointPmResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        GetDataPointPmResponse getDataPointPmResponse = null;
        try {
            Gson gson = new Gson();
            getDataPointPmResponse = gson.fromJson(
                    response,
                    GetDataPointPmResponse.class);
        } catch (Exception e) {
        }

        if (getDataPointPmResponse == null) {
            return null;
        }
        return getDataPointPmResponse;
    }

    /**
     * Only key "3" is bound; other keys in current, such as "8" in the sample, are ignored by
     * Gson.
     */
    public static class CurrentBean {

        /**
         * 3 : 00012C
         */

        @SerializedName("3")
        private String pm25;

        public String getPm25() {
            return pm25;
        }
    }
}
