/*
 * Gson-parsed datapoint snapshot in which JSON key "3" under current is read as a PM value.
 * getGetDataPointPmResponse builds the object from a body string. getPmValue parses that value as
 * hex, and isInvalidPm compares it with a fixed threshold.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetDataPointPmResponse {

    /**
     * current : {"3":"0"}
     * target_list : []
     */

    private static final int PM_CRITICAL_VALUE = 35;

    private CurrentBean current;
    private List<?> target_list;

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

    public int getPmValue() {
        int pmValue = 0;
        if (current != null) {
            if( !TextUtils.isEmpty(current.getPm25())) {
                // Radix 16: "0" gives 0 and "2a" gives 42. Non-hex text throws
                // NumberFormatException, which is not caught here.
                pmValue = Integer.parseInt(current.getPm25(),16);
            }
        }
        return pmValue;
    }

    public boolean isInvalidPm() {
        return (getPmValue() >= PM_CRITICAL_VALUE);
    }


    /**
     * Returns null for a null or empty body or for any exception from Gson. A body of "{}" gives
     * an object whose current is null, so getPmValue returns 0.
     */
    public static GetDataPointPmResponse getGetDataPointPmResponse(String jsonBody){

        if (TextUtils.isEmpty(jsonBody)) {
            return null;
        }

        try {
            GetDataPointPmResponse getDataPointPmResponse =
                    new Gson().fromJson(jsonBody,GetDataPointPmResponse.class);

            return getDataPointPmResponse;
        } catch (Exception e) {
            return null;
        }
    }

    public static class CurrentBean {
        /**
         * 3 : 0
         */

        @SerializedName("3")
        private String pm25;

        public String getPm25() {
            return pm25;
        }
    }
}
