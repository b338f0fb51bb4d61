/*
 * Default values for timer tasks: fixed type and schedule numbers, a fixed last-execute timestamp
 * string, execute times formatted through TimeUtil, and paging bounds for listing timers.
 */
package com.draberen.smarthome.lib.smartdevicev2.http.restful.xlink.timer;

import com.draberen.smarthome.libcommonutil.utils.TimeUtil;

public class PurifierTimerDefaultValue {
    public static final int ACTIONS_TYPE = 1;
    public static final int ACTION_TYPE = 1;
    public static final int TIMER_TYPE = 2;
    public static final int TIMER_SCHEDULE_UNIT = 1;
    public static final int TIMER_SCHEDULE_INTERVAL = 1;
    public static final String TIMER_LAST_EXECUTE_TIME = "2020-09-25T08:00:00.000Z";

    public static final String TIMER_EXECUTE_TIME(long time) {
        return TimeUtil.getDateFormatForTimePlan("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", time, 0, 0 + 15);
    }

    /**
     * Same result as TIMER_EXECUTE_TIME applied to the current clock time.
     */
    public static final String TIMER_FIRST_EXECUTE_TIME() {
        long time = System.currentTimeMillis();

        return TimeUtil.getDateFormatForTimePlan("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", time, 0, 0 + 15);
    }

    /**
     * An offset of 0 with a limit of 10000 asks for up to 10000 timers in one page.
     */
    public static class QueryAll {
        public static final int offset = 0;
        public static final int limit = 10000;
    }
}
