/*
 * Maps the per-device totals. @SerializedName binds the snake_case keys to camelCase fields, and
 * DpAggregateBean binds the numeric keys 15 to 20 to fields, since a Java name cannot be a bare
 * number.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.device.gson.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of v2/product/{product_id}/v_device/{device_id}: run totals of the device and, in
 * dp_aggregate, the summed values of the gear data points 15..20 ({"15":{"sum":n},...}).
 */
public class GetVDeviceResponse {

    @SerializedName("running_hour")
    private int runningHour;
    @SerializedName("filter_air_cube")
    private int filterAirCube;
    /**
     * Keeps its JSON name, so it needs no annotation.
     */
    private int running_count;
    private DpAggregateBean dp_aggregate;

    public int getRunningHour() { return runningHour; }

    public int getFilterAirCube() { return filterAirCube; }

    public int getRunning_count() { return running_count; }

    public DpAggregateBean getDp_aggregate() { return dp_aggregate; }

    public static class DpAggregateBean {
        /**
         * A data point missing from dp_aggregate leaves its getter returning null, so callers
         * check before calling getSum.
         */
        @SerializedName("15")
        private SumBean _$15;
        @SerializedName("16")
        private SumBean _$16;
        @SerializedName("17")
        private SumBean _$17;
        @SerializedName("18")
        private SumBean _$18;
        @SerializedName("19")
        private SumBean _$19;
        @SerializedName("20")
        private SumBean _$20;

        public SumBean get_$15() { return _$15; }

        public SumBean get_$16() { return _$16; }

        public SumBean get_$17() { return _$17; }

        public SumBean get_$18() { return _$18; }

        public SumBean get_$19() { return _$19; }

        public SumBean get_$20() { return _$20; }
    }

    public static class SumBean {
        /**
         * Read as a double, so a fractional sum such as 2.5 is kept.
         */
        private double sum;

        public double getSum() { return sum; }
    }
}
