/*
 * Fixed values for building purifier timer requests: integer type and schedule codes, a constant
 * last-execute time string, execute times formatted through TimeUtil, and paging bounds for
 * listing all timers.
 */
package com.draberen.smarthome.lib.smartdevicev2.restful.api.xlink.timer;

import com.draberen.smarthome.libcommonutil.utils.TimeUtil;

public class PurifierTimerDefaultValue {

    public final static int TIMER_TYPE = 2;
    public final static int ACTION_TYPE = 1;
    public final static int ACTIONS_TYPE = 1;
    public final static int TIMER_SCHEDULE_UNIT = 1;
    public final static int TIMER_SCHEDULE_INTERVAL = 1;
    public final static String TIMER_LAST_EXECUTE_TIME = "2020-09-25T08:00:00.000Z";

    public static final String TIMER_EXECUTE_TIME(long time) {
        // The quoted 'Z' is literal text, so every result ends in Z, shaped like
        // 2020-09-25T08:00:00.000Z, whatever zone TimeUtil formats in.
        return TimeUtil.getDateFormatForTimePlan("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", time, 0, 15);
    }

    /**
     * Same as TIMER_EXECUTE_TIME, applied to the current clock time.
     */
    public static final String TIMER_FIRST_EXECUTE_TIME() {
        return TimeUtil.getDateFormatForTimePlan("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", System.currentTimeMillis(), 0, 15);
    }

    public static class QueryAll {
        public final static int offset = 0;
        public final static int limit = 10000;
    }
}
