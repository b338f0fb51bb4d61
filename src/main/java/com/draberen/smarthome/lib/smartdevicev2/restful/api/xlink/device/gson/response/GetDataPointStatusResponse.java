/*
 * Gson-parsed snapshot of a device's latest datapoint values, where current maps numbered JSON
 * keys onto dpN fields. getPmValue reads dp3 as hex, and isInvalidPm compares that value with 35.
 * deviceIsOpen reads dp31 as a decimal flag, and getDataPointStatusResponse builds an instance
 * from a JSON body.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.List;

public class GetDataPointStatusResponse {

    /**
     * current : {"3":"0"}
     * target_list : []
     */

    private CurrentBean current;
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

    public int getPmValue() {
        int pmValue = 0;
        if (current != null) {
            if(!TextUtils.isEmpty(current.dp3)) {
                // Hex parse: "24" gives 36, so isInvalidPm returns true. Missing or empty dp3
                // leaves 0.
                pmValue = Integer.parseInt(current.dp3,16);
            }
        }
        return pmValue;
    }

    public boolean isInvalidPm() {
        return (getPmValue() >= PM_CRITICAL_VALUE);
    }

    public boolean deviceIsOpen(){

        if (current != null) {
            if( !TextUtils.isEmpty(current.dp31)) {
                // Unlike dp3, dp31 is parsed in base 10; any number other than 1 gives false, and
                // non-numeric text throws NumberFormatException.
                return (Integer.parseInt(current.dp31) == 1);   //dp31等于0即机器开关为0，此时关掉开关，等于1即机器开关为1，此时打开开关
            }
        }
        // Reached when current is null or dp31 is missing or empty, so an absent value reads as
        // off.
        LogUtil.d(" ths current device status value is null");
        return false;
    }

    /**
     * Returns null for a null or empty body or for any exception Gson throws while parsing.
     */
    public static GetDataPointStatusResponse getDataPointStatusResponse(String jsonBody) {

        if (TextUtils.isEmpty(jsonBody)) {
            return null;
        }

        try {
            GetDataPointStatusResponse getDeviceDataPointResponse =
                    new Gson().fromJson(jsonBody,GetDataPointStatusResponse.class);

            return getDeviceDataPointResponse;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each public field dpN takes JSON key "N" and stays null when that key is absent; only dp3
     * and dp31 are read in this class.
     */
    public static class CurrentBean {
        /**
         * 3 : 0
         */

        @SerializedName("3")
        public String dp3;
        @SerializedName("25")
        public String dp25;
        @SerializedName("30")
        public String dp30;
        @SerializedName("31")
        public String dp31;
        @SerializedName("32")
        public String dp32;
        @SerializedName("33")
        public String dp33;
        @SerializedName("34")
        public String dp34;
        @SerializedName("35")
        public String dp35;
        @SerializedName("36")
        public String dp36;
        @SerializedName("37")
        public String dp37;
        @SerializedName("38")
        public String dp38;
        @SerializedName("39")
        public String dp39;
    }
}
